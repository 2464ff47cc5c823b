/*
 * Helpers for the pay flow. They map a pay result code to a JSON result string, build the signed
 * pay-request URL from intent extras and device info, and check that the amount extra is a
 * positive integer. They also open the customer-service or account-setting module by cloning the
 * caller's intent and adding a function code. buildPayParams takes its timing value from
 * PayStatParams, so it depends on resetStartTime having run earlier.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

import java.util.TreeMap;

import org.json.JSONObject;

public class QiHooPayHelper {
	/**
	 * Codes -2, -1, 0 and 1 map to string-table messages and one further code maps to a fixed
	 * text. Every other code gets the unknown-error message.
	 */
	public static String getPayResultMessage(int stateCode) {
		String desc = StringTable.getString(StringTable.StringKey.unknown_error);
		if (stateCode == -2)
			desc = StringTable
					.getString(StringTable.StringKey.pay_proceeding);
		else if (stateCode == -1)
			desc = StringTable.getString(StringTable.StringKey.pay_cancel);
		else if (stateCode == 0)
			desc = StringTable.getString(StringTable.StringKey.pay_succeed);
		else if (stateCode == 1)
			desc = StringTable.getString(StringTable.StringKey.pay_fail);
		else if (stateCode == 4010201) {
			desc = "token已失效";
		}
		JSONObject resultObject = JsonUtils.buildResultJson(stateCode, desc,
				null);
		return resultObject.toString();
	}

	public static String buildPayUrl(Context context, Intent intent) {
		String path = "https://gamepay.example/internal/mobile_pay.json";
		String query = buildPayParams(context, intent);
		return path + "?" + query;
	}

	public static void startCustomerService(Activity activity, Intent intent,
			String tabName) {
		// An empty or non-numeric tabName leaves tab at 0. "2" gives 2, while "abc" throws inside
		// the try and is ignored.
		int tab = 0;
		try {
			if (!TextUtils.isEmpty(tabName))
				tab = Integer.valueOf(tabName).intValue();
		} catch (Exception e) {
		}
		PayModuleLogger.logInfo("QiHooPayHelper",
				"startCustomerService --> tab = ", Integer.valueOf(tab));

		Bundle bundle = new Bundle();
		bundle.putInt("function_code", ModuleTable.CUSTOMER_SERVICE);
		bundle.putInt("custom_service_default_tab", tab);

		// Cloning keeps the added extras off the caller's intent.
		Intent customerService = (Intent) intent.clone();
		customerService.putExtras(bundle);
		activity.startActivityForResult(customerService, 107);
	}

	/**
	 * Accepts only a positive whole number after trimming: " 100 " passes, while "0", "-5" and
	 * "1.5" fail.
	 */
	public static boolean isAmountValid(Intent intent) {
		if (intent == null)
			return false;
		String amount = intent.getStringExtra("amount");
		PayModuleLogger.logInfo("QiHooPayHelper", "The amount ----> ", amount);
		if (TextUtils.isEmpty(amount))
			return false;
		try {
			int integralAmount = Integer.valueOf(amount.trim()).intValue();
			return integralAmount > 0;
		} catch (NumberFormatException e) { // 不是整数(分)
			return false;
		}
	}

	private static String buildPayParams(Context context, Intent intent) {
		// A TreeMap iterates its keys in sorted order, so buildSignedQuery receives the parameters
		// in a fixed order regardless of the order they are put in.
		TreeMap params = new TreeMap();

		params.put("access_token", intent.getStringExtra("access_token"));
		params.put("amount", intent.getStringExtra("pay_amount"));
		params.put("app_ext1", intent.getStringExtra("app_ext_1"));
		params.put("app_ext2", intent.getStringExtra("app_ext_2"));
		params.put("app_key", DeviceInfoUtil.getAppKey(context));
		params.put("app_order_id", intent.getStringExtra("app_order_id"));
		params.put("app_uid", intent.getStringExtra("app_user_id"));
		params.put("app_uname", intent.getStringExtra("app_user_name"));
		params.put("bank_code", intent.getStringExtra("bank_code"));
		params.put("pay_mode", "21");
		params.put("notify_uri", intent.getStringExtra("notify_uri"));

		// return_uri, quick_info and risk_control are added only when non-empty. The other keys
		// are always present, with null values when an extra is missing.
		String returnUri = intent.getStringExtra("return_uri");
		if (!TextUtils.isEmpty(returnUri))
			params.put("return_uri", returnUri);
		params.put("platform_id", "2");
		params.put("product_id", intent.getStringExtra("product_id"));
		params.put("product_name", intent.getStringExtra("product_name"));
		params.put("sign_type", "md5");
		params.put("user_id", intent.getStringExtra("qihoo_user_id"));
		params.put("src", DeviceInfoUtil.getSrc(context));
		params.put("sign_attr", "1");
		params.put("ret_orderid", "1");

		String cardParam = CreditUtil.buildCardParams(context);
		if (!TextUtils.isEmpty(cardParam)) {
			params.put("quick_info", cardParam);
		}

		String deviceParam = CreditUtil.buildDeviceParams(context);
		if (!TextUtils.isEmpty(deviceParam)) {
			params.put("risk_control", deviceParam);
		}
		// "t" inside st is measured from PayStatParams.resetStartTime.
		params.put("st", PayStatParams.buildStatParam("1"));

		return DeviceInfoUtil.buildSignedQuery(params,
				DeviceInfoUtil.getSecretKey(context));
	}

	/**
	 * Unlike startCustomerService, this uses startActivity, so no result comes back to the
	 * activity.
	 */
	public static void startCheckedMenu(Activity activity, Intent intent,
			String checkMenuId) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", ModuleTable.ACCOUNT_SETTING);
		bundle.putString("checked_menu", checkMenuId);

		Intent checkedMenu = (Intent) intent.clone();
		checkedMenu.putExtras(bundle);
		activity.startActivity(checkedMenu);
	}
}
