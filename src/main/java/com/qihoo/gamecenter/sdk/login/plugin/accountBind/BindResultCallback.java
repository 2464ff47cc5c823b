/*
 * Receives the outcome of a bind attempt as a string map.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

public interface BindResultCallback {
	public void onResult(Map<String, String> result);
}
