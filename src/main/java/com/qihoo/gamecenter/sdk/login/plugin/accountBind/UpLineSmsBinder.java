/*
 * Binds a phone by having the device send an SMS carrying a random code, then polling a server
 * check URL for that code until it reports an outcome or 30 seconds pass. start runs this on a new
 * thread and posts the resulting map through the handler to the callback. Every outcome is a map
 * whose "result" entry holds the JSON from buildResultJson.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLineSmsBinder {
	Context context;
	Intent intent;
	BindResultCallback callback;
	/**
	 * Created with the object, so it posts to the Looper of the constructing thread; the instance
	 * must therefore be built on a thread that has one.
	 */
	Handler handler = new Handler();

	/**
	 * Produces text of the form BDSJ##<code>##<from tag>, whose op and code are what
	 * buildCheckSmsUrl later queries. If the charset conversion throws, the unconverted text is
	 * returned.
	 */
	private String formatSmsText(String randCode) {
		String s = String.format("%s##%s##%s", "BDSJ", randCode,
				QucIntfUtil.getFromTag(DeviceInfoUtil.getAppKey(context)));
		try {
			byte[] from = s.getBytes("UTF-8");
			s = new String(from, "GB2312");
			LoginLog.logWithArgs("UpLineSmsBindPhoneNumber", "转码 -> UTF-8 -> GB2312");
		} catch (UnsupportedEncodingException e) {
			LoginLog.debugLogWithThrowable("UpLineSmsBindPhoneNumber",
					"get format sms text error!", e);
		}
		LoginLog.logWithArgs("UpLineSmsBindPhoneNumber", "upline sms bind = " + s);
		return s;
	}

	/**
	 * isBindSuccess is "yes" only for errno 0. Returns null if building the JSON fails.
	 */
	private String buildResultJson(String randCode, int errno) {
		try {
			JSONObject json = new JSONObject();
			if (errno == 0)
				json.put("isBindSuccess", "yes");
			else
				json.put("isBindSuccess", "no");
			json.put("mobile", "");
			json.put("randcode", randCode);
			json.put("errno", errno);

			return json.toString();
		} catch (JSONException e) {
			LoginLog.debugLogWithThrowable("UpLineSmsBindPhoneNumber",
					"get sms bind res error!", e);
		}
		return null;
	}

	/**
	 * With the 5-second sleep, queries run at about 0, 5, 10, 15, 20 and 25 seconds, so at most
	 * six are made before errno 9999 is returned. A send that throws skips polling and returns
	 * errno 9997.
	 */
	private Map queryBindResult() {
		Map result = new HashMap();
		String randCode = BindUtils.generateRandCode(context);
		String sms = formatSmsText(randCode);
		if (sendSms(sms)) {
			String url = BindUtils.buildCheckSmsUrl(context, randCode);
			LoginLog.logWithArgs("UpLineSmsBindPhoneNumber", "check url: " + url);
			long begin = System.currentTimeMillis();
			long current = begin;
			// 30秒内每5秒查询一次绑定结果
			while (current - begin < 30 * 1000) {
				String ret = HttpServerAgentWrap.fetchContent(context, url);

				LoginLog.logWithArgs("UpLineSmsBindPhoneNumber", "server_ret: " + ret);
				if (handleServerResult(randCode, ret, result)) {
					return result;
				}

				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					LoginLog.debugLogWithThrowable("UpLineSmsBindPhoneNumber",
							"send sms query error!", e);
				}

				current = System.currentTimeMillis();
			}

			result.put("result", buildResultJson(randCode, 9999));
			return result;
		}
		result.put("result", buildResultJson(randCode, 9997));
		return result;
	}

	/**
	 * Returns true when polling should stop: an empty reply ends with 9999, and any parsed errno
	 * other than the pending one, including -1 for a missing field, is final. A reply that is not
	 * JSON returns false, so the loop keeps going.
	 */
	private boolean handleServerResult(String randCode, String ret, Map result) {
		if (TextUtils.isEmpty(ret)) {
			result.put("result", buildResultJson(randCode, 9999));
			return true;
		} else {
			try {
				JSONObject root = new JSONObject(ret);
				int errno = root.optInt("errno", -1);
				// 1020302 表示结果尚未就绪，继续查询
				if (errno != 1020302) {
					result.put("result", buildResultJson(randCode, errno));
					return true;
				}
			} catch (JSONException e) {
				LoginLog.debugLogWithThrowable("UpLineSmsBindPhoneNumber",
						"parse sever ret error!", e);
			}
		}
		return false;
	}

	private boolean sendSms(String txt) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage("5550100", null, txt, null, null);
			LoginLog.logWithArgs("UpLineSmsBindPhoneNumber", "SMS: " + txt);
			return true;
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("UpLineSmsBindPhoneNumber", "sendsms error!", e);
		}
		return false;
	}

	/**
	 * queryBindResult blocks on sending, network calls and sleeps, hence the worker thread. The
	 * callback field is read when the posted runnable runs, not when the thread starts.
	 */
	public void start(Context context, Intent intent, BindResultCallback callback) {
		this.context = context;
		this.intent = intent;
		this.callback = callback;
		new Thread() {
			@Override
			public void run() {
				final Map result = queryBindResult();
				LoginLog.logWithArgs("UpLineSmsBindPhoneNumber", "result: ", result.toString());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (UpLineSmsBinder.this.callback != null) {
							UpLineSmsBinder.this.callback.onResult(result);
						}
					}
				}, 0);
			}
		}.start();
	}

}
