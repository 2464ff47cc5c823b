/*
 * Builds signed request URLs for account binding and for the SMS-bind check, and wraps plugin
 * preference reads and writes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindUtils {

	/**
	 * Type 2 and the accountBind method are fixed. The SMS code is masked in the log, while mobile
	 * and qid are logged as given.
	 */
	public static String buildBindUrl(Context ctx, String mobile, String vcode, String qid) {
		LoginLog.infoLog("BindUtils", "account = " + mobile);
		LoginLog.infoLog("BindUtils", "smscode = ***");
		LoginLog.infoLog("BindUtils", "qid = " + qid);
		HashMap<String, String> data = new HashMap<String, String>();

		data.put("account", mobile);
		data.put("type", "2");
		data.put("smscode", vcode);
		data.put("qid", qid);
		data.put("method", "CommonAccount.accountBind");
		
		return QucIntfUtil.buildSignedUrl(data,
				DeviceInfoUtil.getAppKey(ctx));
	}

	public static void saveBoolean(Context ctx, String key, boolean value) {
		PrefsStore.savePluginBoolean(ctx, key, value);
	}
	
	/**
	 * Shares one fixed key with isRefuseBind, so a flag saved here is what isRefuseBind reads.
	 */
	public static void saveRefuseBind(Context ctx, boolean value) {
		PrefsStore.savePluginBoolean(ctx, "gamecenter_sdk_plugin_key_refuse_bind", value);
	}
	
	public static boolean isRefuseBind(Context ctx) {
		return PrefsStore.getPluginBoolean(ctx, "gamecenter_sdk_plugin_key_refuse_bind");
	}

	public static boolean loadBoolean(Context ctx, String key) {
		return PrefsStore.getPluginBoolean(ctx, key);
	}

	/**
	 * The context is not used; the code comes from Utils.generateRandomNumber.
	 */
	public static String generateRandCode(Context context) {
		return Utils.generateRandomNumber();
	}

	/**
	 * op BDSJ matches the prefix of the SMS text built in UpLineSmsBinder, and randCode must be
	 * the code sent in that SMS.
	 */
	public static String buildCheckSmsUrl(Context ctx, String randCode) {
		Map m = new HashMap();
		m.put("method", "CommonAccount.checkSmsOpRes");
		m.put("op", "BDSJ");
		m.put("randCode", randCode);
		String url = QucIntfUtil.buildSignedUrl(m, DeviceInfoUtil.getAppKey(ctx));
		LoginLog.logWithArgs("BindUtils", "Gen Check sms bind Url: " + url);
		return url;
	}

}
