/*
 * Runs one HTTP request on an AsyncTask and reports the parsed result once to a ResultListener.
 * doInBackground turns its params into a String array and calls request. request either posts the
 * map from buildParams as form pairs to getUrl, or sends a GET to buildUrl, through HttpExecutor
 * with extraParam; if the context is gone, or the URL or pairs are missing, it returns a local
 * JSON error with error_code -1. onPostExecute passes the string to handleResult, which parses
 * error_code, error_msg and content, shows non-zero errors, and either starts ContainerActivity
 * for two action codes or calls the listener with parseContent's result. The listener is cleared
 * after one notification and on cancel.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于AsyncTask的Http请求
 *
 * @see AsyncTask
 */
public abstract class HttpAsyncTask extends AsyncTask {
    private HttpExecutor requestHelper;
    private ResultListener listener;
    /**
     * Read through getContext; once the reference is cleared, request returns the -1 error JSON.
     */
    private WeakReference contextRef;
    /**
     * The same context as contextRef, held directly; handleResult uses it only to start
     * ContainerActivity.
     */
    private Context appContext;
    private boolean postForm;

    /**
     * Passed unchanged to both postForm and get, so a subclass must set it before the task
     * executes.
     */
    protected String extraParam = null;

    /**
     * @param context   Context
     * @param listener  ResultListener
     * @param postForm  true时以表单POST请求, 否则以GET请求
     * @see ResultListener
     */
    public HttpAsyncTask(Context context, ResultListener listener, boolean postForm) {
        this.contextRef = new WeakReference(context);
        this.listener = listener;
        this.postForm = postForm;
        requestHelper = HttpExecutor.getInstance(context);

        appContext = context;
    }

    /**
     * 解析URL地址
     *
     * @param ctx           Context
     * @param params 一串String
     * @return String
     */
    protected abstract String buildUrl(Context ctx, String... params);

    /**
     * Supplies the form fields for POST; toNameValuePairs drops entries whose key or value is null
     * or empty.
     */
    protected abstract Map buildParams(Context ctx, String... params);

    /**
     * 组装参数
     *
     * @param paramsTemp
     * @return List<NameValuePair>
     */
    private ArrayList toNameValuePairs(Map paramsTemp) {
        // A null map returns null, which request treats as invalid params; an empty map returns an
        // empty list, which still posts.
        ArrayList params = null;

        if (paramsTemp != null) {
            params = new ArrayList();
            Set set = paramsTemp.entrySet();

            for (Object aSet : set) {
                Map.Entry mapEntry = (Map.Entry) aSet;
                if (mapEntry != null) {
                    // Because of these casts, a non-String key or value throws ClassCastException
                    // on the background thread.
                    String key = (String) mapEntry.getKey();
                    String value = (String) mapEntry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        params.add(new BasicNameValuePair(key, value));
                    }
                }
            }
        }
        return params;
    }

    /**
     * 通知监听者
     *
     * @param errCode
     * @param errMsg
     * @param resultContent
     */
    private void notifyListener(int errCode, String errMsg, Object resultContent) {
        // Clearing the listener makes each notification one-shot, so a second handleResult call
        // cannot reach it.
        if (listener != null) {
            listener.onResult(errCode, errMsg, resultContent);
            listener = null;
        }
    }

    /**
     * 显示错误消息
     *
     * @param context
     * @param errCode
     * @param errMsg
     */
    private void showError(Context context, int errCode, String errMsg) {
        if (context != null && errCode != 0 && !TextUtils.isEmpty(errMsg)) {
            DeviceInfoUtil.showError(context, errCode, errMsg, false);
        }
    }

    /**
     * 获取上下文
     *
     * @return Context
     */
    private Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    /**
     * 解析接口返回的结果Content
     *
     * @param content
     * @return Object
     */
    protected abstract Object parseContent(JSONObject content);

    /**
     * 获取成员String
     *
     * @param index
     * @param paramsArray
     * @return String, 越界时返回null
     */
    protected String getStringParam(int index, String... paramsArray) {
        // Unlike BaseAsyncTask.getArg, null or out-of-range input returns null instead of "".
        String param = null;
        if (null != paramsArray) {
            if (paramsArray.length > index && index >= 0) {
                param = paramsArray[index];
            }
        }
        return param;
    }

    /**
     * 请求具体的步骤
     *
     * @param sParams
     * @return String
     * @see this#buildUrl(Context, String...)
     * @see this#buildParams(Context, String...)
     * @see this#toNameValuePairs(Map)
     */
    protected String request(String... sParams) {
        String result = null;
        Context context = getContext();

        if (null != context) {
            // POST takes its URL from getUrl and ignores buildUrl; GET uses buildUrl with sParams
            // and never calls buildParams.
            if (postForm) {
                String reqUrl = getUrl();
                ArrayList params = toNameValuePairs(buildParams(context, sParams));
                if (!TextUtils.isEmpty(reqUrl) && null != params) {
                    return requestHelper.postForm(reqUrl, params, extraParam);
                }
            } else {
                String reqUrl = buildUrl(context, sParams);
                if (!TextUtils.isEmpty(reqUrl)) {
                    return requestHelper.get(reqUrl, extraParam);
                }
            }
        }

        // Reached when the context is null, the URL is empty or the post pairs are null; the
        // {"error_code":-1,...} string lets handleResult report it like a server error.
        try {
            JSONObject error = new JSONObject();
            error.put("error_code", -1);
            error.put("error_msg", "Context or URL or Post Params ERROR");
            result = error.toString();
        } catch (JSONException e) {
            CommonLog.error("HttpAsyncTask", e.toString());
        }

        return result;
    }

    /**
     * 处理返回结果
     *
     * @param result
     */
    protected void handleResult(String result) {
        CommonLog.info("HttpAsyncTask", "onPostExecute=", result);

        // Uses AsyncTask's own cancel flag, so a cancelled task notifies nobody.
        if (!isCancelled()) {
            int errCode = 0;
            String errMsg = "JSON PARSE ERROR!!!";

            try {
                JSONObject jsonResult = new JSONObject(result);
                // getInt throws when error_code is missing or not numeric, which sends control to
                // the catch; CancelableCallback's optInt would default to 0 instead.
                errCode = jsonResult.getInt("error_code");
                errMsg = jsonResult.optString("error_msg");
                showError(getContext(), errCode, errMsg);
                JSONObject content = jsonResult.optJSONObject("content");

                if (content != null) {
                    // Reads a nested error_code inside content, defaulting to -1 so that a missing
                    // value takes the listener path.
                    int action_code = content.optInt("error_code", -1);
                    // 这两个错误码交由ContainerActivity处理
                    if (action_code == 4010201
                            || action_code == 4010202) {
                        // For these two codes the listener is never notified and keeps its
                        // reference; SINGLE_TOP makes the system reuse ContainerActivity when it
                        // is already on top.
                        Intent intent = new Intent();
                        intent.putExtra("action_code", action_code);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setClassName(appContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        appContext.startActivity(intent);
                    } else {
                        notifyListener(errCode, errMsg, parseContent(content));
                    }
                } else {
                    notifyListener(errCode, errMsg, null);
                }
                return;
            } catch (JSONException e) {
                CommonLog.error("HttpAsyncTask", e.toString());
            }

            // Reached only when the constructor or getInt threw, so the listener receives 0, the
            // parse-error message and null content.
            notifyListener(errCode, errMsg, null);
        }
    }

    /**
     * 判断是否可以Cancel
     *
     * @return false
     */
    protected boolean isCancelEnabled() {
        return false;
    }

    /**
     * 返回URL地址
     *
     * @return String
     */
    protected abstract String getUrl();

    @Override
    protected Object doInBackground(Object[] params) {
        return request(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        CommonLog.info("HttpAsyncTask", "onCancelled=");
        // Dropping the listener here means a cancelled task never reports a result.
        listener = null;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

    /**
     * The type parameter is not checked against parseContent's Object return; the listener
     * receives whatever parseContent built.
     */
    public interface ResultListener<T> {
        void onResult(int resultCode, String errMsg, T resultContent);
    }
}
