/*
 * Tries to log in again with a token stored locally for an account, and reports the outcome to a
 * listener. startLogin saves the context and the listener, then starts a plain thread that runs
 * tryLocalTokenLogin. That method reads the token, the stored user info and the qid from the
 * database, sets cookie values and calls SocialUserLoginTask.fetchLoginResult. It accepts the
 * reply only when errno is 0 and the new expiry is at least 7200. In that case it merges the
 * expiry and the full reply into the stored info's data object. Every result is posted through a
 * Handler to the thread that created the object.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;

import org.json.JSONObject;

public class LocalTokenLoginTask {

	public interface LocalTokenListener {
		void onLoginResult(boolean useLocalTokenStatus, JSONObject json);
	}

	private Context context;
	private LocalTokenListener listener;
	/**
	 * A Handler created without arguments binds to the Looper of the constructing thread, so this
	 * object must be built on a thread that has one, and listener calls run there.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs on the worker thread, and every exit path calls notifyResult exactly once: the early
	 * returns, the success return, and the final failure call that parse errors also reach.
	 */
	private void tryLocalTokenLogin(String account) {
		// read local user info and access token
		UserTokenDbHelper db = UserTokenDbHelper.getInstance(context);
		if (null == db) {
			notifyResult(false, null);
			return;
		}

		String token = db.getToken(account);
		String lastInfo = db.getUserInfo(account);
		String qid = db.getQtByAccount(account);

		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(qid)
				|| TextUtils.isEmpty(lastInfo)) {
			notifyResult(false, null);
			return;
		}
		// The cookie values are set before the request so that fetchLoginResult runs with this
		// account's session state.
		LoginCookieUtils.setSessionKey(qid);
		LoginCookieUtils.setAccount(token);

		Intent intent = new Intent();
		intent.putExtra("login_type", LoginParams.getDefaultType());
		ResponseHolder holder = SocialUserLoginTask.fetchLoginResult(context, intent, token);

		if (null == holder || null == holder.json) {
			notifyResult(false, null);
			return;
		}

		try {
			JSONObject result = holder.json;
			int errno = result.optInt("errno", -1);

			if (0 == errno) {
				JSONObject contentJson = result.optJSONObject("data");
				if (null != contentJson) {

					JSONObject accessInfo = contentJson.getJSONObject("accessinfo");

					JSONObject info = new JSONObject(lastInfo);
					JSONObject dataJson = info.getJSONObject("data");

					// getJSONObject, getString and parseLong throw when a key is missing or the
					// value is not numeric; the catch below turns that into a failure result.
					long expires_in = Long.parseLong(accessInfo.getJSONObject("token_info").getString("expires_in"));
					// For example, an expires_in of 3600 falls through to the failure result,
					// while 7200 or more is accepted.
					if (expires_in >= 7200L) {
						if (dataJson.has("expires_in")) {
							dataJson.remove("expires_in");
						}
						dataJson.put("expires_in", expires_in);
						if (dataJson.has("user_login_res")) {
							dataJson.remove("user_login_res");
						}
						// The whole server reply is kept under user_login_res, next to the
						// refreshed expiry, in the stored user info that is handed to the
						// listener.
						dataJson.put("user_login_res", result);
						notifyResult(true, info);
						return;
					}

				}
			}
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("Login.UseLocalTokenLogin4Social", "", e);
		}
		notifyResult(false, null);
	}

	/**
	 * Without a listener the result is dropped; otherwise it is delivered on the Handler thread,
	 * not on the worker.
	 */
	private void notifyResult(final boolean res, final JSONObject json) {
		if (null != listener) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoginResult(res, json);
				}
			});
		}
	}

	/**
	 * A second call replaces the context and the listener that a thread still running from an
	 * earlier call would read.
	 */
	public void startLogin(Context context, final String account, LocalTokenListener listener) {
		LoginLog.infoLog("Login.UseLocalTokenLogin4Social", "LocalTokenLogin Entry! account = ", account);
		this.context = context;
		this.listener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				tryLocalTokenLogin(account);
			}
		}).start();
	}
}
