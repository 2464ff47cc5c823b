package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.task.SessionGetTask;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录用户的全部系统消息(已读和未读, 新的在前), 供消息列表: execute(new String[]{appKey})
 * 结果为 List(SystemMessage), 失败时为null
 */
public class MessageListTask extends SessionGetTask {

    private static final String URL = "https://mgame.example/mobile/sys_msg_list.json?";

    public MessageListTask(Context context, ResultListener<List> listener) {
        super(context, listener);
    }

    @Override
    protected String buildUrl(Context ctx, String... params) {
        String qid = UserSession.getQid();
        if (TextUtils.isEmpty(qid)) {
            return null;
        }
        Map<String, String> map = new TreeMap<String, String>();
        String appKey = getStringParam(0, params);
        map.put("app_key", TextUtils.isEmpty(appKey) ? DeviceInfoUtil.getAppKey(ctx) : appKey);
        map.put("user_id", qid);
        map.put("t", String.valueOf(System.currentTimeMillis()));
        return URL + DeviceInfoUtil.buildSignedQuery(map, DeviceInfoUtil.getSignKey(ctx));
    }

    @Override
    protected Object parseContent(JSONObject content) {
        if (content == null || content.optInt("error_code", -1) != 0) {
            SupportLog.logError("MessageListTask", "list failed: ", content);
            return null;
        }
        List messages = new ArrayList();
        JSONArray array = content.optJSONArray("messages");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                SystemMessage msg = new SystemMessage();
                msg.fromJson(item);
                messages.add(msg);
            }
        }
        return messages;
    }
}
