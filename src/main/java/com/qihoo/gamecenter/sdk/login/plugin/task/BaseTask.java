/*
 * Wraps AsyncTask so that subclasses only override runRequest, which runs in the background with
 * the strings given to start. Its string result comes back on the main thread through
 * deliverResult to the registered TaskCallback, together with the task's context.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 任务处理基类
 * 
 */
public class BaseTask extends AsyncTask {

    protected Context context;
    protected Intent intent;
    protected TaskCallback listener;

    public BaseTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * 真正执行请求的方法
     * 
     * @param params
     * @return
     */
    protected String runRequest(String... params) {
        // The default returns null, so a subclass that does not override this delivers null to the
        // listener.
        return null;
    }

    /**
     * 启动请求
     * 
     * @param listener
     *            请求结果监听器
     * @param params
     *            请求参数
     */
    public void start(TaskCallback listener, String... params) {
        // A null listener keeps any listener set earlier, and the request still runs.
        if (listener != null) {
            this.listener = listener;
        }
        // An AsyncTask can be executed only once, so each task instance supports a single start.
        execute(params);
    }

    /**
     * 将请求结果传递给监听器
     * 
     * @param result
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, context);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because start passes its String[] varargs array through unchanged.
        return runRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
