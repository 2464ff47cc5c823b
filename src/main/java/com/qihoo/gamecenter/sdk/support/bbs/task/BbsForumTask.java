/*
 * Background task that fetches the forum configuration JSON for the current app key. BbsHelper's
 * openForumUrl reads content.forum_url from the returned string.
 */
package com.qihoo.gamecenter.sdk.support.bbs.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

public class BbsForumTask extends BaseAsyncTask {
    
    private HttpExecutor executor;

    public BbsForumTask(Context context, Intent intent) {
        super(context, intent);
        executor = HttpExecutor.getInstance(context);
    }

    @Override
    protected String doRequest(String... params) {
        // Request arguments are ignored: the URL depends only on the app key, and the executor's
        // GET result is returned as is.
        String forumUrl = String.format("http://api.example/mobile/forum.json?app_key=%1$s", DeviceInfoUtil.getAppKey(context));
        return executor.get(forumUrl);
    }


}
