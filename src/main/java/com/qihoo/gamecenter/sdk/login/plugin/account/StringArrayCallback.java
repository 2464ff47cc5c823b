/*
 * Callback interface that receives an array of strings as one result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

public interface StringArrayCallback {
	public void onResult(String[] result);
}
