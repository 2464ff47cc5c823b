/*
 * Turns a JSON response string into one onComplete(errCode, errMsg, content) call, unless cancel
 * has been called. onResult reads error_code, error_msg and the content object, shows a non-zero
 * error that has a message through DeviceInfoUtil, and then calls onComplete. Empty or unparsable
 * input still produces exactly one onComplete, with code 0, the parse-error message and null
 * content.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 可以取消操作的回调基础类
 *
 * @see TaskCallback
 */
public abstract class CancelableCallback extends TaskCallback {

    /**
     * Once cancel sets this flag it is never cleared, so every later onResult on the same instance
     * is ignored.
     */
    private boolean cancelled = false;

    /**
     * 取消回调
     */
    public void cancel() {
        cancelled = true;
    }

    public abstract void onComplete(int errCode, String errMsg,
                                    JSONObject resultContent);

    protected void showError(Context context, int errCode, String errMsg) {
        // Only a non-zero code with a non-empty message is shown to the user.
        if (0 != errCode) {
            if (!TextUtils.isEmpty(errMsg)) {
                DeviceInfoUtil.showError(context, errCode, errMsg, false);
            }
        }
    }

    @Override
    public void onResult(String result, Context context) {
        CommonLog.info("CancelableCallback", "result=", result);
        if (!isCancelled()) {
            int errCode = 0;
            // This default survives when the string is empty or parsing throws, so onComplete then
            // receives 0 and this message.
            String errMsg = "JSON PARSE ERROR!!!";
            JSONObject content = null;

            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonResult = new JSONObject(result);
                    // optInt yields 0 when error_code is missing, so a response without it is
                    // treated as success.
                    errCode = jsonResult.optInt("error_code");
                    errMsg = jsonResult.optString("error_msg");
                    showError(context, errCode, errMsg);
                    content = jsonResult.optJSONObject("content");
                    onComplete(errCode, errMsg, content);
                    // Returning here prevents the fallback onComplete below from running a second
                    // time.
                    return;
                }
            } catch (JSONException e) {
                CommonLog.error("CancelableCallback", e.toString());
            }

            onComplete(errCode, errMsg, content);
        }
    }

    /**
     * @return cancelled boolean
     */
    protected boolean isCancelled() {
        return cancelled;
    }

}
