/*
 * Handles the response to an SMS code request. Transport failures 2 to 5 and a null body each go
 * to QcoinActivity.onSmsRequestFailed, and -1 does nothing. For result 1, the body's code, display
 * type, message and code length are read. Code 0000 calls onSmsRequestSucceeded; any other code
 * calls onSmsRequestFailed and then handleStatusCode with the message or a default. The loading
 * indicator is not touched here.
 */
package com.zentero.qcoinpay;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请短信后回调接口
 */
final class SmsCodeCallback implements HttpLoaderCallback {

    final QcoinActivity activity;

    SmsCodeCallback(QcoinActivity activity) {
        this.activity = activity;
    }

    public final void callback(int result, JSONObject json) {
        if (result == 2) { // 连接错误
            QcoinActivity.onSmsRequestFailed(activity);
        } else if (result == 3) { // 网络超时
            QcoinActivity.onSmsRequestFailed(activity);
        } else if (result == 5) { // 捕获其他异常
            QcoinActivity.onSmsRequestFailed(activity);
        } else if (result == 4) { // 空指针
            QcoinActivity.onSmsRequestFailed(activity);
        } else if (result == -1) {

        } else if (result == 1) {
            // Default text for handleStatusCode, replaced by a non-empty result_msg.
            String notice = Res.getString(StringKeys.request_sms_failed);
            if (json != null) {
                String type = null;
                String showType = null;
                String message = null;
                try {
                    type = json.getString("result_code");
                    showType = json.optString("err_show_type");
                    message = json.getString("result_msg");
                    // Read last, so a missing smscodelen throws after the other three values are
                    // set and leaves activity.smsCodeLength unchanged. Success still depends only
                    // on result_code.
                    int len = json.getInt("smscodelen");
                    activity.smsCodeLength = len;

                    LogUtil.e("QcoinActivity", "requestSMSCode, smscodelen is : " + len);
                } catch (JSONException e) {
                    LogUtil.e("QcoinActivity", "JSONException", e);
                }
                LogUtil.e("QcoinActivity", "requestSMSCode json is : "
                        + json.toString());

                if (!(message == null || message.equals(""))) {
                    notice = message;
                }

                if (type != null && "0000".equals(type)) {
                    LogUtil.e("QcoinActivity", "短信申请成功");
                    QcoinActivity.onSmsRequestSucceeded(activity);
                } else {
                    // The failure hook runs before the status is shown.
                    QcoinActivity.onSmsRequestFailed(activity);
                    activity.handleStatusCode(showType, "1", notice);
                }
            } else {
                // With no body, the request fails without a status notice.
                QcoinActivity.onSmsRequestFailed(activity);
            }
        }
    }

}
