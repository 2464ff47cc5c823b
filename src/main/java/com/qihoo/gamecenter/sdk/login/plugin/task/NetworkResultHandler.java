/*
 * A TaskCallback that keeps the latest raw result and its parsed JSON, shows a toast for a
 * non-zero error_code, and exposes the content object as a string afterward. onResult runs reset,
 * then parsing, then the error check, in that order, so subclasses can hook reset, showError or
 * checkErrorCode. An empty or unparseable result leaves the JSON from an earlier call in place.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResultHandler implements TaskCallback {
	/**
	 * Stays null until a result parses successfully, and is replaced only by a later successful
	 * parse.
	 */
	private JSONObject resultJson = null;
	private String networkResult;

	private JSONObject getContent(JSONObject resultJson) {
		JSONObject obj = null;
		try {
			// A missing content object is logged and returns null.
			obj = resultJson.getJSONObject("content");
		} catch (JSONException e) {
			LoginLog.debugLogWithThrowable("BaseTaskTermination", "", e);
		}

		return obj;
	}

	private void parseResult(String networkResult) {
		// Empty input skips parsing, and a parse failure is logged; neither clears resultJson.
		if (!TextUtils.isEmpty(networkResult)) {
			try {
				this.resultJson = new JSONObject(networkResult);
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable("BaseTaskTermination", "", e);
			}
		}
	}

	/**
	 * Returns content re-serialized, or null when there is no parsed result or no content object.
	 */
	public String getContentString() {
		if (this.resultJson != null) {
			JSONObject contentObj = getContent(this.resultJson);
			if (contentObj != null) {
				LoginLog.infoLog("BaseTaskTermination", "network content length = ",
						contentObj.toString().length());
				return contentObj.toString();
			}
		}
		return null;
	}

	public void showError(Context context, int errorCode, String msg,
			boolean isCustom) {
		Utils.showToastByCode(context, errorCode, msg, isCustom);
	}

	// 处理结果前调用，供子类重写
	public void reset() {

	}

	@Override
	public void onResult(String resultString, Context context) {
		// Called first so a subclass can clear its own state before the new result is read.
		reset();
		this.networkResult = resultString;
		parseResult(resultString);
		// Receives resultJson, which can still hold an earlier response if this one failed to
		// parse.
		checkErrorCode(resultJson, context);
		LoginLog.infoLog("BaseTaskTermination", "networkResult length = ",
				networkResult == null ? 0 : networkResult.length());
		LoginLog.infoLog("BaseTaskTermination", "json error_code = ",
				resultJson == null ? null : resultJson.opt("error_code"));

	}

	/**
	 * 检测返回错误码，当错误码不为0时，弹出错误提示
	 * 
	 * @param json
	 * @param context
	 */
	public void checkErrorCode(JSONObject json, Context context) {
		try {
			if (json != null) {
				// A missing error_code or error_msg throws, which is logged, and no toast is
				// shown.
				int errorCode = json.getInt("error_code");
				if (errorCode != 0) {
					showError(context, errorCode, json.getString("error_msg"),
							false);
				}
			}
		} catch (JSONException e) {
			LoginLog.debugLogWithThrowable("BaseTaskTermination", "", e);
		}
	}

}
