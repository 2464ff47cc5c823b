/*
 * The constructor builds a captcha URL from the UserIntf.getCaptcha method name plus device URL
 * parameters. The response is then downloaded in the background and delivered as a raw string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务处理类，加载验证码图片
 * 
 */
public class GetVerifyTask extends BaseTask {

    private String url = null;

    /**
     * 构造方法
     * 
     * @param context
     * @param intent
     */
    public GetVerifyTask(Context context, Intent intent) {
        super(context, intent);
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "UserIntf.getCaptcha");
        // Computed once per task; if the URL comes back empty, runRequest returns null without a
        // network call.
        url = QucIntfUtil.buildUrl(params, DeviceInfoUtil.getUrlParam(context));
        LoginLog.logWithArgs("Plugin.GetVerifyTask", "url = "+url);
    }

    /**
     * 执行验证码图片加载
     * 
     * @param params
     */
    @Override
    public String runRequest(String... params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            // The arguments passed to start are ignored; only the prebuilt URL is fetched.
            return HttpServerAgentWrap.getRawResponse(context, url);
        }
    }
}
