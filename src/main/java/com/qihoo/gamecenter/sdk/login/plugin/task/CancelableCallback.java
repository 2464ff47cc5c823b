/*
 * Parses a raw response into error_code, error_msg and content, shows a toast for a non-zero code
 * that has a message, and forwards all three to the abstract onResult. A cancelled callback drops
 * the response without any call.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可取消的回调，已取消时不再处理请求结果
 */
public abstract class CancelableCallback implements TaskCallback {

	private boolean cancelled = false;

	/**
	 * 请求结果回调
	 * 
	 * @param errNo 错误码
	 * @param errMsg 错误信息
	 * @param data Json数据
	 */
	public abstract void onResult(int errNo, String errMsg, JSONObject data);

	/**
	 * Checked before parsing; when true, the result is ignored and the abstract onResult is never
	 * invoked.
	 */
	protected boolean isCancelled() {
		return cancelled;
	}

	protected void showErrorToast(Context context, int errorCode, String msg) {
		if (errorCode != 0 && !TextUtils.isEmpty(msg)) {
			Utils.showToastByCode(context, errorCode, msg, false);
		}
	}

	@Override
	public void onResult(String reqResult, Context context) {
		LoginLog.infoLog("CancelableCallback", "result=", reqResult);
		if (!isCancelled()) {
			try {
				if (!TextUtils.isEmpty(reqResult)) {
					JSONObject json = new JSONObject(reqResult);
					// A missing error_code makes getInt throw, which leads to the parse-error
					// result; a missing content object gives null data.
					int ret = json.getInt("error_code");
					String errmsg = json.optString("error_msg");

					showErrorToast(context, ret, errmsg);
					onResult(ret, errmsg, json.optJSONObject("content"));
					return;
				}
			} catch (JSONException e) {
				LoginLog.debugLogWithThrowable("CancelableCallback", "", e);
			}
			// Reached for a null or empty result and for any JSON failure, so subclasses receive
			// -1 with null data.
			onResult(-1, "JSON PARSE ERROR!!!", null);
		}

	}

}
