/*
 * A background task that fetches an authorization URL and returns the raw response to the BaseTask
 * listener. LoginUtils builds the URL once in the constructor.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CookieAuthTask extends BaseTask {

    private String url;
    private ArrayList params;

    public CookieAuthTask(Context context, Intent intent, LoginParams loginInfo) {
        super(context, intent);

        // The URL is computed on the constructing thread, not in runRequest.
        url = LoginUtils.getAuthUrl(context, loginInfo, intent);

        params = new ArrayList();
        params.add(new BasicNameValuePair("authorize", "sdk_by_cookie"));

    }

    @Override
    protected String runRequest(String... params) {
        // The arguments passed to start are not read; the fetched string is delivered unchanged.
        return HttpServerAgentWrap.fetchRaw(context, url, 3);
    }

}
