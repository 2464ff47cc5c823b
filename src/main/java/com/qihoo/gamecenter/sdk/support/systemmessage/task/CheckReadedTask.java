/*
 * Reports message ids as read for the logged-in user with a signed GET request. params[0] is an
 * optional app key that falls back to the device's, params[1] a comma-separated id list;
 * parseContent turns the answer into a CheckResult carrying its error_code.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.task.SessionGetTask;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 上报已读的系统消息: execute(appKey, "id1,id2,...")
 */
public class CheckReadedTask extends SessionGetTask {

    private static final String URL = "https://mgame.example/mobile/sys_msg_read.json?";

    public CheckReadedTask(Context context, ResultListener<CheckResult> listener) {
        super(context, listener);
    }

    @Override
    protected String buildUrl(Context ctx, String... params) {
        // Without a logged-in user or without ids, null is returned instead of a URL.
        String qid = UserSession.getQid();
        String ids = getStringParam(1, params);
        if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(ids)) {
            return null;
        }
        // TreeMap hands the parameters to signing sorted by key: app_key, ids, t, user_id.
        Map<String, String> map = new TreeMap<String, String>();
        String appKey = getStringParam(0, params);
        map.put("app_key", TextUtils.isEmpty(appKey) ? DeviceInfoUtil.getAppKey(ctx) : appKey);
        map.put("user_id", qid);
        map.put("ids", ids);
        // Millisecond timestamp, so the signed query changes with the current time.
        map.put("t", String.valueOf(System.currentTimeMillis()));
        return URL + DeviceInfoUtil.buildSignedQuery(map, DeviceInfoUtil.getSignKey(ctx));
    }

    @Override
    protected Object parseContent(JSONObject content) {
        // A missing error_code becomes -1, so only an explicit 0 counts as success; null content
        // gives a null result.
        return content != null ? new CheckResult(content.optInt("error_code", -1)) : null;
    }

    public static class CheckResult {
        private final int resultCode;

        CheckResult(int resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * @return 0 为上报成功
         */
        public int getResultCode() {
            return resultCode;
        }
    }
}
