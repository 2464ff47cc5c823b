/*
 * Handles the response to setting a security question. Loading is hidden first; transport failures
 * 2 to 5 show a toast and -1 does nothing. For result 1, code 0000 shows a success toast, goes
 * back on the pay panel, records the question id and its text on the order, refreshes the qcoin
 * panel state and returns. Every other outcome of result 1, including a null body or a missing
 * code, ends in a failure toast.
 */
package com.zentero.qcoinpay;

import android.text.TextUtils;
import android.widget.Toast;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置安全问题结果回调
 */
final class SafeQuestionCallback implements HttpLoaderCallback {

    final QcoinActivity activity;

    /**
     * A numeric string from 1 upward, used as a 1-based index into PayConstants.payOptions.
     */
    final String questionId;

    SafeQuestionCallback(QcoinActivity activity, String questionId) {
        this.activity = activity;
        this.questionId = questionId;
    }

    public final void callback(int result, JSONObject json) {
        activity.pageController.hideLoading();
        if (result == 2) { // 连接错误
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_io),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 3) { // 网络超时
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_timeout),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 5) { // 捕获其他异常
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_ex),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 4) { // 空指针
            Toast.makeText(activity.activity, Res.getString(StringKeys.net_nullpointer),
                    Toast.LENGTH_SHORT).show();
        } else if (result == -1) {

        } else if (result == 1) {
            String type = null;
            String message = null;

            // A null body skips parsing and falls straight through to the failure toast.
            if (json != null) {
                try {
                    // result_code is read first, so a missing result_msg still leaves type set.
                    type = json.getString("result_code");
                    message = json.getString("result_msg");
                } catch (JSONException e) {
                    LogUtil.e("QcoinActivity", "JSONException", e);
                }

                if (type != null) {
                    if ("0000".equals(type)) {
                        Toast.makeText(activity.activity,
                                Res.getString(StringKeys.msg_setpwd_success),
                                Toast.LENGTH_SHORT).show();

                        activity.payPanel.goBack();

                        OrderModel order = activity.order;
                        // Converts from 1-based to 0-based, so questionId "3" reads payOptions[2].
                        // A non-numeric id, or one past the end of the array, throws here.
                        String questionDesc = PayConstants.payOptions[Integer.valueOf(questionId) - 1];
                        LogUtil.e("OrderModel", "updateSafeQuestion q_id is : " + questionId
                                + " q_desc is : " + questionDesc);
                        // Both order fields change, then the same order object is assigned to
                        // payView before its balance is checked.
                        order.questionKey = questionId;
                        order.questionDesc = questionDesc;
                        activity.pageController.payView.order = activity.order;

                        // Shows state 0 when isBalanceEnough is true and state 2 otherwise.
                        if (activity.pageController.payView.isBalanceEnough()) {
                            LogUtil.e("---", "normal");
                            activity.pageController.payView.qcoinPanel.showState(0);
                        } else {
                            LogUtil.e("---", "nomore");
                            activity.pageController.payView.qcoinPanel.showState(2);
                        }
                        // Returning here skips the failure toast below.
                        return;
                    }
                }
            }

            // Default failure text, unless the server sent a non-empty result_msg.
            String notice = Res.getString(StringKeys.msg_setpwd_failed);
            if (!TextUtils.isEmpty(message)) {
                notice = message;
            }

            Toast.makeText(activity.activity, notice, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
