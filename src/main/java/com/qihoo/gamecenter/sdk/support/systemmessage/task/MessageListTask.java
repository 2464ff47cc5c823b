/*
 * Fetches all system messages of the logged-in user, read and unread, reusing the signed request
 * of QueryMessagesTask with another endpoint and parsing with unreadOnly false.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录用户的全部系统消息(已读和未读, 新的在前), 供消息列表: execute(new String[]{appKey})
 * 结果为 List(SystemMessage), 失败时为null
 */
public class MessageListTask extends QueryMessagesTask {

    private static final String URL = "https://mgame.example/mobile/sys_msg_list.json?";

    public MessageListTask(Context context, ResultListener<List> listener) {
        super(context, listener, URL);
    }

    @Override
    protected Object parseContent(JSONObject content) {
        return parseMessages(content, false);
    }
}
