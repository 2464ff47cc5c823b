/*
 * Queries the payment status of one order and parses the JSON reply into a PayStatusResult.
 * buildParams takes the user id at index 0 and the order id at index 1, and it returns null unless
 * both are non-empty. After adding app_key and any quick_info, it waits three seconds before
 * signing, which holds up the calling thread. parseResponse gives null both for a null body and
 * for a body without error_code.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

public class PayStatusTask extends HttpAsyncTask {

	public PayStatusTask(Context context, ResultListener listener) {
		super(context, listener, true);
	}

	@Override
	protected Object parseContent(JSONObject result) {
		return parseResponse(result);
	}

	@Override
	protected String getUrl() {
		return "https://game-service.example/internal/mobile_pay_status.json";
	}

	@Override
	protected String buildUrl(Context context, String... params) {
		return null;
	}

	protected PayStatusResult parseResponse(JSONObject responseBody) {
		PayStatusResult result = null;
		if (null != responseBody) {
			int errorCode = responseBody.optInt("error_code", -1);
			// status_code defaults to -1 and status_text to "" when absent.
			int statusCode = responseBody.optInt("status_code", -1);
			String statusText = responseBody.optString("status_text");
			// A reply without error_code yields null, so callers cannot tell it apart from a null
			// body.
			if (errorCode != -1) {
				// Only an is_bind value of exactly 1 sets bound; a missing value or any other
				// number leaves it false.
				boolean isBind = (responseBody.optInt("is_bind", 0) == 1);
				int amount = responseBody.optInt("amount", 0);

				result = new PayStatusResult();
				result.setErrorCode(errorCode);
				result.setStatusCode(statusCode);
				result.setStatusText(statusText);
				result.setBound(isBind);
				result.setAmount(amount);
			}
		}

		return result;
	}

	@Override
	protected Map buildParams(Context context, String... params) {
		// Read out of order: index 1 is the order id, index 0 the user id.
		String orderId = getStringParam(1, params);
		String userId = getStringParam(0, params);
		Map map = null;
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(orderId)){
			map = new TreeMap();
			map.put("user_id", userId);
			map.put("order_id", orderId);
			map.put("app_key", DeviceInfoUtil.getAppKey(context));
			String quick_info = CreditUtil.buildCardParams(context);
			PayModuleLogger.logInfo("OAMobilePayStatusTask", "quickInfo=", quick_info);
			if(!TextUtils.isEmpty(quick_info)){
				map.put("quick_info", quick_info);
			}
			try{
				// Blocks the thread running buildParams for 3000 ms before signing; an interrupt
				// is only logged, and signing then goes on.
				Thread.sleep(3000);
			}catch(Exception e){
				PayModuleLogger.logError("OAMobilePayStatusTask", e.toString());
			}
			// The string sign returns is used only in the log line below, after the URL and "?".
			String sign = DeviceInfoUtil.sign(map, DeviceInfoUtil.getSignSecret(context));
			PayModuleLogger.logInfo("OAMobilePayStatusTask", "https://game-service.example/internal/mobile_pay_status.json", "?", sign);
		}
		return map;
	}

	public static class PayStatusResult {

		private int errorCode;
		private int statusCode;
		private String statusText;
		private int amount;
		private boolean bound;

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public void setStatusText(String statusText) {
			this.statusText = statusText;
		}

		public void setBound(boolean isBound) {
			this.bound = isBound;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		public String getStatusText() {
			return statusText;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public boolean isBound() {
			return bound;
		}
	}
}
