/*
 * Background task that fetches the customer-service FAQ list as JSON from a fixed address. Request
 * arguments are ignored, and the raw response string is the task result.
 */
package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;

public class FaqTask extends BaseAsyncTask {

    private HttpExecutor executor;

    public FaqTask(Context context, Intent intent) {
        super(context, intent);
        executor = HttpExecutor.getInstance(context);
    }

    @Override
    protected String doRequest(String... params) {
        return executor.get("http://api.example/feedback/faq.json");
    }


}
