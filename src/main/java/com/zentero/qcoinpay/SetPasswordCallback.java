/*
 * Handles the response to resetting the pay password. Transport failures 2 to 5 hide the loading
 * indicator and show a toast; -1 does nothing. For result 1, code 0000 leaves loading shown and
 * passes the new password from resetPanel to QcoinActivity.payAfterReset. Codes 600116 and 600124,
 * and every other failure, hide loading, re-enable the commit button and pass to handleStatusCode.
 */
package com.zentero.qcoinpay;

import android.text.TextUtils;
import android.widget.Toast;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码结果回调
 */
final class SetPasswordCallback implements HttpLoaderCallback {

    final QcoinActivity activity;

    SetPasswordCallback(QcoinActivity activity) {
        this.activity = activity;
    }

    public final void callback(int result, JSONObject json) {
        if (result == 2) { // 连接错误
            activity.pageController.hideLoading();
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_io),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 3) { // 网络超时
            activity.pageController.hideLoading();
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_timeout),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 5) { // 捕获其他异常
            activity.pageController.hideLoading();
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_ex),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 4) { // 空指针
            activity.pageController.hideLoading();
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_nullpointer),
                    Toast.LENGTH_SHORT).show();
        } else if (result == -1) {

        } else if (result == 1) {
            // Default text, replaced below by a non-empty result_msg.
            String notice = Res.getString(StringKeys.msg_setpwd_failed);
            String showType = null;
            if (json != null) {
                LogUtil.d("QcoinActivity", "setPwdCallback, json is :" + json.toString());
                String type = null;
                String message = null;
                try {
                    type = json.getString("result_code");
                    // optString returns an empty string when err_show_type is absent. It is read
                    // before result_msg, so it survives a missing message.
                    showType = json.optString("err_show_type");
                    message = json.getString("result_msg");
                } catch (JSONException e) {
                    LogUtil.e("QcoinActivity", "JSONException", e);
                }

                if (!TextUtils.isEmpty(message)) {
                    notice = message;
                }

                if (type != null) {
                    if ("0000".equals(type)) {
                        LogUtil.d("QcoinActivity", "setPwdCallback, start pay.");
                        // Loading is not hidden on this path; the trimmed new password goes
                        // straight into the pay step.
                        QcoinActivity.payAfterReset(activity, activity.resetPanel.getPayPassword());
                        return;
                    }
                    if ("600116".equals(type)) {
                        activity.pageController.hideLoading();
                        activity.resetPanel.enableCommitButton();
                        // These two codes pass the raw message, which may be null, together with
                        // "1" or "3". For example, code 600124 with err_show_type "2" and message
                        // "x" calls handleStatusCode("2", "3", "x").
                        activity.handleStatusCode(showType, "1", message);
                        return;
                    }

                    if ("600124".equals(type)) {
                        activity.pageController.hideLoading();
                        activity.resetPanel.enableCommitButton();
                        activity.handleStatusCode(showType, "3", message);
                        return;
                    }
                }
            }
            // Reached for a null body, a missing code or any other code; showType stays null when
            // the body is null.
            activity.pageController.hideLoading();

            activity.resetPanel.enableCommitButton();
            activity.handleStatusCode(showType, "1", notice);
        }
    }
}
