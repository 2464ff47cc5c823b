/*
 * Logs in with a stored cookie. The constructor registers the cookie as the session key, and
 * runRequest fetches the auto-login URL. A successful reply is rewritten to move content.data to
 * content.user. After the listener is notified, a login that did not succeed clears the login data
 * and starts the float service.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONObject;

/**
 * Cookie本地快速登录
 */
public class LoginByQTTask extends BaseTask {

    /**
     * Written by convertResult on the background thread and read by deliverResult on the main
     * thread; AsyncTask runs these in that order.
     */
    private boolean bHasSetCookie = false;

    public LoginByQTTask(Context context, Intent intent, LoginParams loginInfo, String cookie) {
        super(context, intent);
        // Logs only that a cookie was supplied, never its value.
        if (cookie != null) {
            LoginLog.infoLog("LoginByQTTask", "cookie is: ", "<hidden>");
        }
        // Runs even when cookie is null, so a null session key is passed on in that case.
        LoginCookieUtils.setSessionKey(cookie);
    }

    @Override
    protected String runRequest(String... params) {
        String url = LoginUtils.getAutoLoginByQTUrl(context,
                                                    LaunchParams.getInsdkVersion(intent));
        LoginLog.logWithArgs("LoginByQTTask", "url: " + url);
        String result = HttpServerAgentWrap.fetchRaw(context, url, 1);
        LoginLog.logWithArgs("LoginByQTTask", "result length: " + (result == null ? 0 : result.length()));
        // Prints only whether a token exists, never the token itself.
        LoginLog.infoLog("LoginByQTTask", "token is: ", LoginCookieUtils.getLoginToken() == null ? "null" : "<hidden>");

        // A null or non-JSON result fails parsing inside convertResult and is returned as it came.
        return convertResult(result);
    }

    @Override
    protected void deliverResult(String result) {
        // The listener sees the result before the cleanup below runs.
        super.deliverResult(result);
        if (!bHasSetCookie) {
            LoginCookieUtils.clearLoginData();
            Utils.startFloatService(context);
        }
    }

    protected String convertResult(String srcResult) {
        String result = srcResult;
        try {
            JSONObject jsonRet = new JSONObject(srcResult);
            JSONObject jsoncontent = jsonRet.getJSONObject("content");
            int errno = jsoncontent.optInt("errno", -1);
            // For example, {"content":{"errno":0,"data":{...}}} becomes
            // {"content":{"errno":0,"user":{...}}}. A missing errno counts as -1 and leaves the
            // text unchanged.
            if (errno == 0) {
                // The flag is set before data is read, so a reply without data keeps its original
                // text but still skips the cleanup in deliverResult.
                bHasSetCookie = true;
                JSONObject data = jsoncontent.getJSONObject("data");
                jsoncontent.remove("data");
                jsoncontent.put("user", data);
                result = jsonRet.toString();
            }
        } catch (Exception e) {
            LoginLog.debugLogWithThrowable("LoginByQTTask", "convert ret err!", e);
        }

        LoginLog.logWithArgs("LoginByQTTask", "convert ret length: " + (result == null ? 0 : result.length()));
        return result;
    }
}
