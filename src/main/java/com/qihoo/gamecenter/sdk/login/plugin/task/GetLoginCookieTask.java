/*
 * Builds the login URL on the background thread and fetches it. It passes the raw response to
 * Utils.parseUserCenterResult and then returns that same response to the listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

/**
 * 获得登录时的Cookie
 * 
 */
public class GetLoginCookieTask extends BaseTask {

    private LoginParams loginInfo;

    public GetLoginCookieTask(Context context, Intent intent, LoginParams loginInfo) {
        super(context, intent);
        this.loginInfo = loginInfo;
    }

    @Override
    protected String runRequest(String... params) {
        // Built inside runRequest, so URL construction also happens off the main thread.
        String url = LoginUtils.getLoginUrl(context, loginInfo, intent);
        LoginLog.logWithArgs("Plugin.GetLoginCookieTask", "login url is ready");
        String res = HttpServerAgentWrap.fetchRaw(context,
                                                  url,
                                                  1);
        // Logs only the length, so the response body never reaches the log.
        LoginLog.logWithArgs("Plugin.GetLoginCookieTask", "res length = " + (res == null ? 0 : res.length()));
        // The parse call's outcome does not change what is returned; res, even when null, goes to
        // the listener as fetched.
        Utils.parseUserCenterResult("Plugin.GetLoginCookieTask", context, res, url);
        return res;
    }
}
