/*
 * Entry point for floating-menu API calls. startRequest builds an HttpRequest and runs it on the
 * shared AsyncTask thread pool, so several requests can run at once instead of queuing on the
 * serial executor.
 */
package com.qihoo.gamecenter.sdk.suspend.base.http;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * 悬浮菜单接口的请求入口
 */
public class HttpClient {

    /**
     * 在后台POST表单到url, 结果在主线程交给task.onResponse
     *
     * @param post 表单参数, 值为null的不发送
     * @return 进行中的请求
     */
    public static HttpRequest startRequest(Context context, String url, Map<String, String> post, BaseHttpTask task) {
        HttpRequest request = new HttpRequest(context, url, post, task);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return request;
    }
}
