/*
 * Sends a credit payment order as a signed parameter map and turns the JSON reply into a
 * CreditPayResult. buildParams reads the amount, the mobile number and a statistics value from its
 * positional params, takes the other order fields from the Intent given at construction, encrypts
 * the mobile number and signs the map last. parseContent hands the reply to parseResponse. When
 * the mobile number is empty, no map is built and buildParams returns null.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayStatParams;

public class CreditPayTask extends HttpAsyncTask {

	/**
	 * Source of the order extras read on every buildParams call; it must be non-null once the
	 * mobile number passes the empty check.
	 */
	private Intent intent;

	public CreditPayTask(Context context, ResultListener listener, Intent intent) {
		super(context, listener, true);
		this.intent = intent;
	}

	@Override
	protected Object parseContent(JSONObject result) {
		return parseResponse(result);
	}

	@Override
	protected String getUrl() {
		return "https://game-service.example/internal/mobile_pay.json";
	}

	@Override
	protected String buildUrl(Context context, String... params) {
		return null;
	}

	protected CreditPayResult parseResponse(JSONObject responseBody) {
		CreditPayResult result = null;
		// A null body gives a null result, so callers must null-check before calling isSuccess.
		if (null == responseBody) {
			return result;
		}
		result = new CreditPayResult();
		// error_code falls back to -1 when absent, so a reply without it never counts as success;
		// optString yields "" rather than null for missing keys.
		result.errorCode = responseBody.optInt("error_code", -1);
		result.error = responseBody.optString("error");
		result.orderId = responseBody.optString("order_id");
		result.innerTradeCode = responseBody.optString("inner_trade_code");
		result.interval = responseBody.optInt("interval", 0);
		return result;
	}

	@Override
	protected Map buildParams(Context context, String... params) {
		String amount = getStringParam(0, params);
		String mobile = getStringParam(1, params);
		String st = getStringParam(2, params);

		Map map = null;
		// An empty or null mobile number stops here with only a log line, and the caller receives
		// a null map.
		if (TextUtils.isEmpty(mobile)) {
			PayModuleLogger.logInfo("OAMo9CreditPayTask", "Mobile is NULL!");
		} else {
			// TreeMap keeps keys in ascending order, so the fields reach sign and the request in
			// one fixed sequence whatever order they are put in.
			map = new TreeMap();
			map.put("app_key", DeviceInfoUtil.getAppKey(context));
			map.put("pay_mode", "21");
			map.put("platform_id", "2");

			map.put("notify_uri", intent.getStringExtra("notify_uri"));
			map.put("product_id", intent.getStringExtra("product_id"));
			map.put("product_name", intent.getStringExtra("product_name"));
			map.put("amount", amount);
			map.put("app_uname", intent.getStringExtra("app_user_name"));
			map.put("app_uid", intent.getStringExtra("app_user_id"));
			map.put("app_ext1", intent.getStringExtra("app_ext_1"));
			map.put("app_ext2", intent.getStringExtra("app_ext_2"));
			map.put("user_id", intent.getStringExtra("qihoo_user_id"));
			
			map.put("sign_type", "md5");
			map.put("sign_attr", "1");
			map.put("bank_code", "CREDIT_MO9");

			map.put("app_order_id", intent.getStringExtra("app_order_id"));
			map.put("access_token", intent.getStringExtra("access_token"));
			map.put("src", DeviceInfoUtil.getSrc(context));

			// The mobile number is sent only in encrypted form, under pay_info1.
			map.put("pay_info1", encryptMobile(mobile));
			
			String quick_info = CreditUtil.buildCardParams(context);
			// quick_info and risk_control are added only when non-empty; this task uses
			// buildFullDeviceParams where MobileCardPayTask and QCoinOrderTask call
			// buildDeviceParams.
			if (!TextUtils.isEmpty(quick_info)) {
				map.put("quick_info", quick_info);
			}
			String risk_control = CreditUtil.buildFullDeviceParams(context);
			if (!TextUtils.isEmpty(risk_control)) {
				map.put("risk_control", risk_control);
			}
			
			map.put("st", PayStatParams.buildStatParam(st));
			// Signing is the last step on the map, so every field put above is present when sign
			// runs; a field added after this call would not be seen by it.
			DeviceInfoUtil.sign(map, DeviceInfoUtil.getSignSecret(context));
			
			PayModuleLogger.logInfo("OAMo9CreditPayTask", "https://game-service.example/internal/mobile_pay.json");
		}
		return map;
	}

	/**
	 * Wraps the number as a one-field JSON object keyed mobile_num and returns the RSA URL-safe
	 * encryption of that JSON text.
	 */
	private String encryptMobile(String mobile) {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile_num", mobile);
		} catch (JSONException e) {
			// A JSONException is only logged; the object is then serialized without the field, and
			// that text is still encrypted.
			PayModuleLogger.logInfo("OAMo9CreditPayTask", e.toString());
		}
		return RsaUrlCipher.getInstance().encryptUrlSafe(json.toString());
	}

	public static class CreditPayResult {
		private int errorCode;
		private String error;
		private String orderId;
		private String innerTradeCode;
		private int interval;

		public boolean isSuccess() {
			// Only a code of exactly 0 is success, so the -1 default for a missing error_code
			// reads as failure.
			return (errorCode == 0);
		}

		public String getError() {
			return error;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getInnerTradeCode() {
			return innerTradeCode;
		}

		public int getInterval() {
			return interval;
		}

	}

}
