/*
 * Handles the response to a pay request. The loading indicator is hidden first. Transport failures
 * 2 to 5 show a notice and finish, -1 does nothing, and 1 parses the server body to choose between
 * showing the result, a dialog, or notice-and-finish. Every path ends by re-enabling the view
 * passed in.
 */
package com.zentero.qcoinpay;

import android.view.View;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONObject;

/**
 * 支付请求结果回调
 */
final class PayResultCallback implements HttpLoaderCallback {

    final QcoinActivity activity;

    final View view;

    PayResultCallback(QcoinActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public final void callback(int result, JSONObject json) {

        activity.pageController.hideLoading();

        if (result == 2) {
            activity.showNoticeAndFinish(Res.getString(StringKeys.net_io));
        } else if (result == 3) {
            activity.showNoticeAndFinish(Res.getString(StringKeys.net_timeout));
        } else if (result == 5) {// 捕获其他异常
            activity.showNoticeAndFinish(Res.getString(StringKeys.net_ex));
        } else if (result == 4) {
            activity.showNoticeAndFinish(Res.getString(StringKeys.net_nullpointer));
        } else if (result == -1) {
        } else if (result == 1) {

            // The keys are read in order inside one try, so a missing key leaves its value and
            // every later value null. For example, without result_msg, type is set but message and
            // orderNo stay null.
            String type = null;
            String message = null;
            String orderNo = null;
            if (json != null) {
                try {
                    type = json.getString("result_code");
                    message = json.getString("result_msg");
                    JSONObject record = json.getJSONObject("record");
                    orderNo = record.getString("mer_trade_code");
                } catch (Exception e) {
                    LogUtil.e("QcoinActivity", "Exception", e);
                }

            }
            // Default failure text, replaced by a non-empty result_msg.
            String notice = Res.getString(StringKeys.pay_fail);
            if (message != null && !message.equals("")) {
                notice = message;
            }

            if (type != null) {
                // Code 0000 stores the merchant trade code on the activity before showing the
                // result with it.
                if (type.equals("0000")) {
                    activity.orderNo = orderNo;
                    QcoinActivity.showResult(activity, activity.orderNo);
                } else if (type.equals("8805")) {
                    // Code 8805 shows a dialog instead of finishing.
                    activity.showNoticeDialog(notice, false);
                } else {
                    activity.showNoticeAndFinish(notice);
                }
            } else {
                activity.showNoticeAndFinish(notice);
            }
        }
        // Runs for every result value, including -1 and any value not listed above.
        view.setEnabled(true);
    }

}
