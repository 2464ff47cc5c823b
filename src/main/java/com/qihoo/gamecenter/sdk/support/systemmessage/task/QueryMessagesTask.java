/*
 * Builds a signed GET request for the logged-in user's system messages and parses the answer into
 * SystemMessage objects. The url field lets subclasses reuse the same parameters and parsing
 * against another endpoint. This class's own parseContent keeps only unread messages and wraps
 * them, together with the customer-service flag, in a QueryResult.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.task.SessionGetTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询登录用户未读的系统消息: execute(new String[]{appKey})
 */
public class QueryMessagesTask extends SessionGetTask {

    private static final String URL = "https://mgame.example/mobile/sys_msg.json?";

    /**
     * Endpoint up to and including the question mark; the signed query is appended directly.
     */
    private final String url;

    public QueryMessagesTask(Context context, ResultListener<QueryResult> listener) {
        this(context, listener, URL);
    }

    /**
     * @param url 接口地址(到?为止), 参数同本接口
     */
    protected QueryMessagesTask(Context context, ResultListener listener, String url) {
        super(context, listener);
        this.url = url;
    }

    @Override
    protected String buildUrl(Context ctx, String... params) {
        String qid = UserSession.getQid();
        // No logged-in user: null instead of a URL.
        if (TextUtils.isEmpty(qid)) {
            return null;
        }
        // Keys reach signing sorted: app_key, t, user_id.
        Map<String, String> map = new TreeMap<String, String>();
        String appKey = getStringParam(0, params);
        map.put("app_key", TextUtils.isEmpty(appKey) ? DeviceInfoUtil.getAppKey(ctx) : appKey);
        map.put("user_id", qid);
        map.put("t", String.valueOf(System.currentTimeMillis()));
        return url + DeviceInfoUtil.buildSignedQuery(map, DeviceInfoUtil.getSignKey(ctx));
    }

    @Override
    protected Object parseContent(JSONObject content) {
        List messages = parseMessages(content, true);
        // A non-null list means content was present with error_code 0, so reading
        // has_service_message cannot hit null here; a missing flag reads as false.
        return messages == null ? null : new QueryResult(messages, content.optBoolean("has_service_message"));
    }

    /**
     * @return 回答中的系统消息(SystemMessage), unreadOnly时只有未读的; 失败时为null
     */
    protected List parseMessages(JSONObject content, boolean unreadOnly) {
        // A missing error_code counts as -1, so only an explicit 0 passes.
        if (content == null || content.optInt("error_code", -1) != 0) {
            SupportLog.logError(getClass().getSimpleName(), "query failed: ", content);
            return null;
        }
        List messages = new ArrayList();
        // A missing messages array yields an empty list rather than null, which keeps "no
        // messages" apart from failure.
        JSONArray array = content.optJSONArray("messages");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item != null) {
                SystemMessage msg = new SystemMessage();
                msg.fromJson(item);
                // Example: three items whose read flags are true, false, false give two messages
                // with unreadOnly and all three without it.
                if (!unreadOnly || !msg.read) {
                    messages.add(msg);
                }
            }
        }
        return messages;
    }

    public static class QueryResult {
        private final List messages;
        private final boolean serviceMessage;

        QueryResult(List messages, boolean serviceMessage) {
            this.messages = messages;
            this.serviceMessage = serviceMessage;
        }

        /**
         * @return 未读的系统消息(SystemMessage)
         */
        public List getMessages() {
            return messages;
        }

        /**
         * @return 是否有客服的新回复
         */
        public boolean hasServiceMessage() {
            return serviceMessage;
        }
    }
}
