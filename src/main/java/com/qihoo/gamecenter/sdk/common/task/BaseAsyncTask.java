/*
 * Runs a string-producing request on an AsyncTask background thread and hands the resulting string
 * to a TaskCallback on the main thread. start stores the callback and calls execute.
 * doInBackground converts the Object params to a String array and calls doRequest, which
 * subclasses override. onPostExecute casts the result back to String and passes it to deliver. The
 * crypto helper is fetched in the constructor so that subclasses can use it inside doRequest.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.CryptoHelper;
import com.qihoo.gamecenter.sdk.common.http.CryptoFactory;

/**
 * 带CallBack接口的AsyncTask基础类
 *
 * @see AsyncTask
 *
 */
public class BaseAsyncTask extends AsyncTask {

    /**
     * Obtained once per task from CryptoFactory with the constructor's context, and used by
     * subclasses inside doRequest.
     */
    protected CryptoHelper crypto;
    protected String result = null;

    protected TaskCallback callback;
    protected Context context;
    protected Intent intent;

    public BaseAsyncTask(Context context, Intent intent) {
        super();
        this.context = context;
        this.intent = intent;

        crypto = CryptoFactory.getInstance(this.context);
    }

    /**
     * 具体请求
     *
     * @param params 参数
     * @return result 返回值
     */
    protected String doRequest(String... params) {
        return null;
    }

    /**
     * 获取参数
     *
     * @param args 一串参数
     * @param idx index
     * @return 参数, 越界时返回空字符串
     */
    protected String getArg(String[] args, int idx) {
        String param = "";

        // Null, empty or out-of-range input all keep the empty-string default; e.g. args of length
        // 2 with idx 2 or -1 gives "".
        if (null != args && args.length > 0) {
            if (args.length > idx && idx >= 0) {
                param = args[idx];
            }
        }
        return param;
    }

    /**
     * 启动AsyncTask
     *
     * @param callback
     * @param params 参数
     * @see TaskCallback
     */
    public void start(TaskCallback callback, String... params) {
        // The callback must be stored before execute, because onPostExecute reads it through
        // deliver.
        this.callback = callback;

        execute(params);
    }

    /**
     * 回调onResult
     *
     * @param result String
     */
    protected void deliver(String result) {
        // With a null callback the result is dropped without notice.
        if (null != this.callback) {
            this.callback.onResult(result, context);
        }
    }

    /**
     * 判断是否能cancel
     *
     * @return false
     */
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // copyOf with String[].class throws ArrayStoreException if any param is not a String;
        // start passes a String array.
        return doRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String) result);
    }

}
