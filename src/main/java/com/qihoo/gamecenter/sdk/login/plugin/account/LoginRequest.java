/*
 * Base for one login attempt that hands a JSON result to a ResultCallback. Subclasses implement
 * startLogin and cleanup. They report through notifyDelayed, which holds the result until at least
 * 3000 ms after startTime, or through notifyFail and notifyLogin directly.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.os.Handler;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对登录请求的包装, 提供了最小3秒的处理时间
 */
public abstract class LoginRequest {

	protected LoginParams config;

	private long startTime;

	protected ResultCallback callback;

	/**
	 * Bound to the Looper of the constructing thread, so delayed results run there; constructing
	 * on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();

	public LoginRequest(long startTime, LoginParams config,
			ResultCallback callback) {
		this.startTime = startTime;
		this.config = config;
		this.callback = callback;
	}

	/**
	 * isQt picks code 4005 with the qt message, otherwise 4003 with the token message.
	 */
	protected JSONObject buildErrorJson(boolean isQt) {
		int errno = isQt ? 4005 : 4003;
		String errmsg = isQt ? "login get qt failed!" : "login get token failed!";
		JSONObject retJson = null;
		try {
			retJson = new JSONObject();
			retJson.put("inner_errno", errno);
			retJson.put("inner_errmsg", errmsg);
		} catch (Exception e) {
		}
		return retJson;
	}

	public abstract void startLogin();

	protected void notifyDelayed(final JSONObject result) {
		if (startTime > 0) {
			long elapsedTime = System.currentTimeMillis() - startTime;
			LoginLog.logWithArgs("LoginReq", "pastedTime=" + elapsedTime);
			// E.g. a start 1200 ms ago leaves 1800 ms, so the result is posted 1800 ms later; at
			// 3000 ms or more, or with a non-positive elapsed time, it is delivered at once.
			long lefttime = 3000 - elapsedTime;

			if (elapsedTime > 0 && lefttime > 0) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						notifyLogin(result);
					}
				}, lefttime);

				LoginLog.logWithArgs("LoginReq", "lefttime=" + lefttime);
			} else {
				notifyLogin(result);
			}
		} else {
			notifyLogin(result);
		}
	}

	protected abstract void cleanup();

	protected void notifyFail(JSONObject result) {
		// errno -1 is added only when missing; a null result is passed on unchanged.
		if (result != null && !result.has("errno")) {
			try {
				result.put("errno", -1);
			} catch (JSONException e) {
				LoginLog.debugLogWithThrowable("LoginReq", "notifyLoginFail error!", e);
			}
		}

		notifyLogin(result);
	}

	protected void notifyLogin(JSONObject result) {
		if (null != callback && !callback.isCancelled()) {
			LoginLog.logWithArgs("LoginReq", "notifyLogin length="
					+ (result != null ? result.toString().length() : 0));
			callback.onResult(result);
		}

		// cleanup runs even when the callback is null or cancelled.
		cleanup();
	}

}
