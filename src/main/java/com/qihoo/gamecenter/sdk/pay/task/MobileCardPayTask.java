/*
 * Pays with a prepaid card: buildParams encrypts the card number and password, merges them with
 * order extras from the Intent and signs the map, and parseResponse turns the JSON reply into a
 * CardPayResult. CardPayResult then builds the user-facing message from a table of known error
 * codes plus the card type and number the server echoes back. Positional params are card number,
 * card password and card amount, in that order.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.strings.StringTable.StringKey;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayStatParams;

public class MobileCardPayTask extends HttpAsyncTask {

	/**
	 * Supplies access token, amount, bank code and the other order extras; must be non-null when
	 * buildParams runs.
	 */
	private Intent intent;

	public MobileCardPayTask(Context context, ResultListener listener, Intent intent) {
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

	protected CardPayResult parseResponse(JSONObject responseBody) {
		CardPayResult result = null;
		if (null != responseBody) {
			// A missing error_code becomes -1, which isSuccess treats as failure; missing strings
			// become "".
			int errorCode = responseBody.optInt("error_code", -1);
			String errorMessage = responseBody.optString("error");
			String orderId = responseBody.optString("order_id");
			String cardTypeName = responseBody.optString("card_type_name");
			String cardNumber = responseBody.optString("card_number");

			result = new CardPayResult();
			result.setErrorCode(errorCode);
			result.setErrorMessage(errorMessage);
			result.setCardNumber(cardNumber);
			result.setCardTypeName(cardTypeName);
			result.setOrderId(orderId);
		}

		return result;
	}

	@Override
	protected Map buildParams(Context context, String... params) {
		// Index 0 is the card number, 1 the password, 2 the card's face amount; the order amount
		// itself comes from the pay_amount extra.
		String cardNumber = getStringParam(0, params);
		String cardPwd = getStringParam(1, params);
		String cardAmount = getStringParam(2, params);

		// Both card secrets are encrypted before they enter the map, so neither is sent or signed
		// in plain text.
		String pay_card_number = RsaUrlCipher.getInstance().encryptUrlSafe(cardNumber);
		String pay_card_pwd = RsaUrlCipher.getInstance().encryptUrlSafe(cardPwd);

		Map map = new TreeMap();
		map.put("access_token", intent.getStringExtra("access_token"));
		map.put("amount", intent.getStringExtra("pay_amount"));
		map.put("app_key", DeviceInfoUtil.getAppKey(context));
		map.put("app_uid", intent.getStringExtra("app_user_id"));
		map.put("app_ext1", intent.getStringExtra("app_ext_1"));
		map.put("app_ext2", intent.getStringExtra("app_ext_2"));
		map.put("app_order_id", intent.getStringExtra("app_order_id"));
		map.put("app_uname", intent.getStringExtra("app_user_name"));
		map.put("bank_code", intent.getStringExtra("bank_code"));
		map.put("card_amount", cardAmount);
		map.put("card_number", pay_card_number);
		map.put("card_pwd", pay_card_pwd);
		map.put("notify_uri", intent.getStringExtra("notify_uri"));
		map.put("pay_mode", "21");
		map.put("platform_id", "2");
		map.put("product_id", intent.getStringExtra("product_id"));
		map.put("product_name", intent.getStringExtra("product_name"));
		map.put("sign_type", "md5");
		map.put("src", DeviceInfoUtil.getSrc(context));
		map.put("user_id", intent.getStringExtra("qihoo_user_id"));
		// crypt_type names rsa, the cipher used for the two card fields above.
		map.put("crypt_type", "rsa");
		
		String quick_info = CreditUtil.buildCardParams(context);
		if (!TextUtils.isEmpty(quick_info)) {
			map.put("quick_info", quick_info);
		}
		// This task uses buildDeviceParams, not the buildFullDeviceParams call in CreditPayTask.
		String risk_control = CreditUtil.buildDeviceParams(context);
		if (!TextUtils.isEmpty(risk_control)) {
			map.put("risk_control", risk_control);
		}
		
		// The statistics value is fixed at "1" here, where CreditPayTask takes it from the caller.
		map.put("st", PayStatParams.buildStatParam("1"));
		// Signing comes after every field is in place, so a field added below it would be missed
		// by sign.
		DeviceInfoUtil.sign(map, DeviceInfoUtil.getSignSecret(context));
		
		PayModuleLogger.logInfo("OAMobileCardPayTask", "https://game-service.example/internal/mobile_pay.json");
		return map;
	}

	public static class CardPayResult {
		/**
		 * These codes are public but not final; isSuccess compares against whatever SUCCESS_CODE
		 * holds when it runs.
		 */
		public static int SUCCESS_CODE = 0;
		public static int ERROR_CODE_17 = 17;
		public static int ERROR_CODE_19 = 19;
		private static final String ERROR_FORMAT = StringTable.getString(StringKey.pay_errorcode_prefix);
		/**
		 * Maps the error codes 15, 16, 17, 19 and 1014 to localized texts; codes not listed fall
		 * back to the server's own error text.
		 */
		private static final SparseArray<String> ERROR_MESSAGES = new SparseArray<String>();
		static {
			// Keys are appended in descending order; SparseArray.append falls back to a sorted
			// insert for such keys, so lookups still work.
			ERROR_MESSAGES.append(19, StringTable.getString(StringKey.pay_errorcode_19));
			ERROR_MESSAGES.append(17, StringTable.getString(StringKey.pay_errorcode_17));
			ERROR_MESSAGES.append(16, StringTable.getString(StringKey.pay_errorcode_16));
			ERROR_MESSAGES.append(15, StringTable.getString(StringKey.pay_errorcode_15));
			ERROR_MESSAGES.append(1014, StringTable.getString(StringKey.pay_errorcode_1014));
		}

		private int errorCode;
		private String cardTypeName;
		private String cardNumber;
		private String errorMessage;
		private String orderId;

		private void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		private void setCardTypeName(String cardTypeName) {
			this.cardTypeName = cardTypeName;
		}

		private void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
		}

		private void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		private void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public boolean isSuccess() {
			return (errorCode == SUCCESS_CODE);
		}

		public String getDisplayMessage() {
			// When the code has a table entry, it overwrites errorMessage, and later calls keep
			// that text.
			String error = ERROR_MESSAGES.get(errorCode);
			if (!TextUtils.isEmpty(error)) {
				errorMessage = error;
			}

			String prefixMessage = null;
			// The card prefix is used only when both card type and number are non-empty. For
			// example, code 17 with both fields present gives the formatted prefix followed by the
			// table text for 17, while code 99 with an empty number gives only the server's error
			// text.
			if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardTypeName)) {
				prefixMessage = String.format(ERROR_FORMAT, cardTypeName, cardNumber);
			}
			// errorMessage comes from optString and so is at least "", which keeps the joined text
			// free of the word null.
			prefixMessage = (prefixMessage == null) ? errorMessage : (prefixMessage + errorMessage);
			return prefixMessage;
		}

		public String getOrderId() {
			return orderId;
		}
	}
}
