/*
 * Registers a user by having the device send an SMS to a fixed service number and then polling a
 * check URL until the server gives an outcome or 30 s pass. start records the context, intent and
 * callback, then runs pollRegisterResult on a new thread. The resulting map, whose only key is
 * "result" holding a JSON string, is posted to the callback through the handler.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户上行短信注册
 * 
 */
public class UpLineSmsRegister {

	Context context;
	SmsRegisterCallback callback;
	/**
	 * Created with the object, so callbacks run on the Looper of the thread that constructed it.
	 */
	Handler handler = new Handler();
	Intent intent;

	public void start(Context context, Intent intent, SmsRegisterCallback callback) {
		this.context = context;
		this.intent = intent;
		this.callback = callback;

		new Thread() {
			public void run() {
				final Map result = pollRegisterResult();
				LoginLog.logWithArgs("Plugin.UpLineSmsRegister", "result: " + result.toString());
				handler.postDelayed(new Runnable() {
					public void run() {
						if (UpLineSmsRegister.this.callback != null)
							UpLineSmsRegister.this.callback.onResult(result);
					}
				}, 0);
			};
		}.start();
	}

	/**
	 * Error codes used here are 9997 when sending fails and 9999 for a timeout or a server
	 * failure; returns null if building the JSON throws.
	 */
	private String buildFailedResponse(String randCode, int errCode) {
		String res = null;
		try {
			JSONObject responseJson = new JSONObject();
			responseJson.put("isregsucc", "no");// 失败
			responseJson.put("mobile", "");
			responseJson.put("randcode", randCode);
			responseJson.put("errno", errCode);

			res = responseJson.toString();
		} catch (JSONException e) {
			LoginLog.debugLogWithThrowable("Plugin.UpLineSmsRegister", "get failed resp error!", e);
		}
		return res;
	}

	/**
	 * Joins four fields with "##": for example, an empty captain, randCode "ab12" and tag "t" give
	 * "auto##ab12##t##no"; re-decoding the UTF-8 bytes as GB2312 leaves ASCII text unchanged.
	 */
	private String formatSmsContent(String captain, String randCode) {
		String tag = QucIntfUtil.getContextFromTag(context);
		String content = String.format("%s##%s##%s##no",
				TextUtils.isEmpty(captain) ? "auto" : Utils.hashToHex(captain).toLowerCase(),
				randCode, tag);
		// SDK转化编码为GB2312
		try {
			content = new String(content.getBytes("UTF-8"), "GB2312");
			LoginLog.logWithArgs("Plugin.UpLineSmsRegister", "转码 -> UTF-8 -> GB2312");
		} catch (UnsupportedEncodingException e) {
			LoginLog.debugLogWithThrowable("Plugin.UpLineSmsRegister", "get formated sms error!", e);
		}
		return content;
	}

	/**
	 * The sleep comes before each request: 5 s, then 2 s, 2 s, then 5 s each time, so requests go
	 * out at about 5, 7, 9, 14, 19, 24 and 29 s, and the check after the next sleep (34 s) ends
	 * the loop.
	 */
	private Map pollRegisterResult() {
		final long begin = System.currentTimeMillis();
		final Map resultMap = new HashMap();
		String randCode = RegisterUtils.generateRandomCode(context);
		String smsContent = formatSmsContent("", randCode);
		if (sendSms(smsContent)) {
			String insdkJsonString = LaunchParams.getInsdkVersion(intent);
			String url = RegisterUtils.buildSmsCheckUrl(context, randCode, null, insdkJsonString);
			LoginLog.logWithArgs("Plugin.UpLineSmsRegister", "check url: " + url);

			long startTime = System.currentTimeMillis();
			int poll_count = 0;
			String server_ret = "";
			while (true) {
				try {
					if (1 == poll_count || 2 == poll_count) {
						Thread.sleep(2 * 1000);
					} else {
						Thread.sleep(5 * 1000);
					}
				} catch (InterruptedException e) {
					LoginLog.debugLogWithThrowable("Plugin.UpLineSmsRegister", "send sms query error!", e);
				}

				if (System.currentTimeMillis() - startTime >= 30 * 1000) {
					resultMap.put("result", buildFailedResponse(randCode, 9999));
					LoginStatUtils.sendApiErrorStat(context, String.valueOf(1020302), url, server_ret, false); // 大于30秒还拿不到devicetoken
					break;
				}

				server_ret = HttpServerAgentWrap.fetchContent(context, url);
				LoginLog.logWithArgs("Plugin.UpLineSmsRegister", "server_ret: " + server_ret);
				// True means resultMap is filled and polling ends; a pending status or unparsable
				// JSON returns false and polling goes on.
				if (handleServerResponse(randCode, server_ret, resultMap, url)) {
					break;
				}
				poll_count++;
			}

			// Measured from begin, so the cost includes generating the code and sending the SMS.
			long reqTimeCost = System.currentTimeMillis() - begin;
			LoginStatUtils.saveRegisterTimeCost(context, reqTimeCost, "uplinesmsreg");
		} else {
			resultMap.put("result", buildFailedResponse(randCode, 9997));
		}
		return resultMap;
	}

	private boolean sendSms(String smsContent) {
		// Success means only that sendTextMessage did not throw; without sent or delivery intents,
		// actual delivery is not known.
		boolean sendSuccess = false;
		try {
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage("10690133603", null, smsContent, null, null);
			LoginLog.logWithArgs("Plugin.UpLineSmsRegister", "SMS: " + smsContent);
			sendSuccess = true;
		} catch (Exception e) {
			LoginLog.debugLog("Plugin.UpLineSmsRegister", "send sms error!");
		}
		return sendSuccess;
	}

	/**
	 * 解析服务器返回结果
	 * 
	 * @param respBuffer
	 * @return true client告知上层此次轮询已结束
	 */
	private boolean handleServerResponse(String randCode, String respBuffer, Map resultMap, String url) {
		// An empty reply or a nonzero outer errno ends polling with failure 9999. A JSONException,
		// including a missing "data" object, returns false so polling continues.
		boolean result = false;
		if (TextUtils.isEmpty(respBuffer)) {
			resultMap.put("result", buildFailedResponse(randCode, 9999));
			result = true;
			LoginStatUtils.sendApiErrorStat(context, "-1", url, "", false);
		} else {
			try {
				JSONObject responseJson = new JSONObject(respBuffer);
				int result_errno = responseJson.optInt("errno", -1);// 只要不是0即失败
				if (result_errno != 0) {
					resultMap.put("result", buildFailedResponse(randCode, 9999));
					LoginStatUtils.sendApiErrorStat(context, String.valueOf(result_errno), url, respBuffer, false);
					return true;
				}

				JSONObject dataJson = responseJson.getJSONObject("data");
				int data_errno = dataJson.optInt("errno", -1);
				// 1020302 means the result is still pending; any other data errno is final, and
				// its data JSON is passed through as the result.
				if (data_errno != 1020302) {
					resultMap.put("result", dataJson.toString());
					LoginLog.logWithArgs("Plugin.UpLineSmsRegister", "轮询返回：" + dataJson.toString());
					result = true;
					if (TextUtils.isEmpty(dataJson.optString("devicetoken", ""))) {
						LoginStatUtils.sendApiErrorStat(context, String.valueOf(data_errno), url, respBuffer, false);
					}
				}
			} catch (JSONException e) {
				LoginLog.debugLogWithThrowable("Plugin.UpLineSmsRegister", "parse server ret error!", e);
			}
		}
		return result;
	}
}
