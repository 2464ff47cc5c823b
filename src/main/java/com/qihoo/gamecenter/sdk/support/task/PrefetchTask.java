/*
 * Requests per-user settings after login with a signed GET and wraps a successful answer in
 * Result. Unlike the message tasks, it takes the user id from params[0] rather than the current
 * session. Result exposes the raw JSON for the payment code and typed getters for the support
 * switches, each with its own default when a key is absent.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 登录后的预拉取: 支付配置(短信支付、信用卡验证额度、绑定的卡)与支持模块的开关(系统消息、清理内存、客服、论坛).
 * 以登录会话的Q/T cookie请求, execute(qid).
 */
public class PrefetchTask extends SessionGetTask {

    private static final String URL = "https://mgame.example/mobile/prefetch.json?";

    public PrefetchTask(Context context, ResultListener listener) {
        super(context, listener);
    }

    @Override
    protected String buildUrl(Context ctx, String... params) {
        // A missing or empty qid yields null instead of a URL.
        String qid = getStringParam(0, params);
        if (TextUtils.isEmpty(qid)) {
            return null;
        }
        // Keys are signed in sorted order: app_key, sdk_ver, t, user_id.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_key", DeviceInfoUtil.getAppKey(ctx));
        map.put("user_id", qid);
        map.put("sdk_ver", DeviceInfoUtil.getSdkVersion(ctx));
        map.put("t", String.valueOf(System.currentTimeMillis()));
        return URL + DeviceInfoUtil.buildSignedQuery(map, DeviceInfoUtil.getSignKey(ctx));
    }

    /**
     * @return 服务器的回答成功(error_code为0)时的Result, 否则null
     */
    @Override
    protected Object parseContent(JSONObject content) {
        // A missing error_code reads as -1, so only an explicit 0 yields a Result.
        if (content == null || content.optInt("error_code", -1) != 0) {
            SupportLog.logError("PrefetchTask", "prefetch failed: ", content);
            return null;
        }
        return new Result(content);
    }

    public static class Result {
        private final JSONObject json;

        Result(JSONObject json) {
            this.json = json;
        }

        /**
         * @return 服务器回答的JSON串(支付模块 PayConfig.parseConfig 读取)
         */
        public String getData() {
            // Serializes the whole answer, status fields included.
            return json.toString();
        }

        public boolean hasShowMessage() {
            // Switches default to true, so an answer without the key reports the feature as shown.
            return json.optBoolean("has_show_message", true);
        }

        /** @return 查询系统消息的最短间隔(毫秒), 0为默认 */
        public int getMessageMinInterval() {
            // An absent key reads as 0.
            return json.optInt("message_min_interval", 0);
        }

        /** @return 查询系统消息的最长间隔(毫秒), 0为默认 */
        public int getMessageMaxInterval() {
            return json.optInt("message_max_interval", 0);
        }

        public boolean hasShowMemoryClear() {
            return json.optBoolean("has_show_memory_clear", true);
        }

        public boolean hasShowService() {
            return json.optBoolean("has_show_service", true);
        }

        public boolean hasShowBbs() {
            return json.optBoolean("has_show_bbs", true);
        }

        public String getBbsUrl() {
            // An absent key gives an empty string, not null.
            return json.optString("bbs_url");
        }
    }
}
