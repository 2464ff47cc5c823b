/*
 * Login result receiver; after cancel, LoginRequest.notifyLogin stops passing results to onResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import org.json.JSONObject;

public abstract class ResultCallback {
	public abstract void onResult(JSONObject json);

	private boolean cancel = false;

	public void cancel() {
		cancel = true;
	}

	public boolean isCancelled() {
		return cancel;
	}
}
