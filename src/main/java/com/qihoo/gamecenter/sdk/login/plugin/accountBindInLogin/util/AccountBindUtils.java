/*
 * Builds the request pieces for binding a phone to an account and records the user's binding
 * choices. The two setters write boolean flags through PrefsStore. buildAccountBindUrl turns its
 * arguments into a signed request URL for the bind call.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;

import java.util.HashMap;

public class AccountBindUtils {
    public static void setPrefBoolean(Context context, String key, boolean value) {
        PrefsStore.savePluginBoolean(context, key, value);
    }

    /**
     * The refusal goes under one fixed preference key, so each call overwrites the previous value.
     */
    public static void setRefuseBind(Context context, boolean value) {
        PrefsStore.savePluginBoolean(context, "gamecenter_sdk_plugin_key_refuse_bind", value);
    }

    /**
     * Fills a parameter map with the account, the SMS code, the qid, type "2" and the method name,
     * then has QucIntfUtil sign it with the device sign key from DeviceInfoUtil.
     */
    public static String buildAccountBindUrl(Context context, String account, String smsCode, String qid, String account_token) {
        LoginLog.infoLog("BindUtils", "account = " + account);
        // The SMS code is logged as a fixed mask instead of its value, and the parameter dump
        // below prints only the key set.
        LoginLog.infoLog("BindUtils", "smscode = ***");
        LoginLog.infoLog("BindUtils", "qid = " + qid);
        HashMap params = new HashMap();
        params.put("account", account);
        params.put("type", "2");
        params.put("smscode", smsCode);
        params.put("qid", qid);
        params.put("method", "CommonAccount.accountBind");
        LoginLog.logWithArgs("BindUtils", new Object[]{"getAccountBindUrl parms = " + params.keySet()});
        String url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getSignKey(context));
        LoginLog.logWithArgs("BindUtils", new Object[]{"AccountBindUrl url = " + url});
        return url;
    }
}
