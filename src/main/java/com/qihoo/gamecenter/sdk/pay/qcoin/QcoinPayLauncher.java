/*
 * Starts a Q-coin payment. createOrder asks the server for an order through QCoinOrderTask. When
 * the reply carries a token and a seckey, it launches QcoinActivity with a copy of the caller's
 * intent plus these two values. Every other outcome reaches the PayListener as an order failure,
 * an invalid-token status or a local error. The launched screen's result returns to the host
 * activity with request code 2.
 */
package com.qihoo.gamecenter.sdk.pay.qcoin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkPaths;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.task.QCoinOrderTask;
import com.zentero.qcoinpay.QcoinActivity;

import org.json.JSONObject;

public class QcoinPayLauncher {

    private Intent intent;
    private Activity activity;
    /**
     * Must be non-null, because createOrder calls it without a check.
     */
    private PayContract.PayListener callback;

    public QcoinPayLauncher(Activity activity, Intent intent, PayContract.PayListener callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
    }

    private void startQcoinActivity(String token, String seckey) {
        // Cloned so that the extras added below do not change the intent this launcher was built
        // with.
        Intent targetIntent = (Intent) intent.clone();
        targetIntent.setClass(activity, QcoinActivity.class);
        targetIntent.putExtra("basefolder_load", SdkPaths.getBaseFolder(activity) + "242");
        targetIntent.putExtra("token", token);
        targetIntent.putExtra("seckey", seckey);
        activity.startActivityForResult(targetIntent, 2);
    }

    public void createOrder() {

        QCoinOrderTask q = new QCoinOrderTask(activity, intent);

        q.start(new CancelableCallback() {
            @Override
            public void onComplete(int ret, String msg, JSONObject data) {

                PayModuleLogger.logInfo("QihooCoinPay", "\nOrder Info: \n", data);

                // Called on every completion, before the result is inspected.
                callback.onLoading(true, null);

                if (ret == 0 && data != null) {
                    int errNo = data.optInt("error_code", -1);
                    if (errNo == 0) {
                        JSONObject recordInfo = data.optJSONObject("record");
                        if (recordInfo != null) {
                            String token = recordInfo.optString("token");
                            String seckey = recordInfo.optString("seckey");
                            // optString returns an empty string for a missing key, so missing and
                            // empty values both end in ORDER_FAILURE.
                            if (!TextUtils.isEmpty(token) &&
                                    !TextUtils.isEmpty(seckey)) {
                                startQcoinActivity(token, seckey);
                            } else {
                                callback.onStatus(PayContract.PayStatus.ORDER_FAILURE, "",
										StringTable.getString(StringTable.StringKey.order_num_achieve_fail));
                            }
                        } else {
                            callback.onStatus(PayContract.PayStatus.ORDER_FAILURE, "",
									StringTable.getString(StringTable.StringKey.order_num_achieve_fail));
                        }
                    } else if (errNo == 4010201 || errNo == 4010202) {
                        // These two server error codes are reported as an expired login, and the
                        // user is asked to log in again.
                        callback.onStatus(PayContract.PayStatus.TOKEN_INVALID, "", "登录已失效，请重新登录");
                    } else {
                        callback.onStatus(PayContract.PayStatus.ORDER_FAILURE, "", data.optString("error"));
                    }
                } else {
                    // A nonzero ret or missing data passes the task's own message on as a local
                    // error.
                    callback.onStatus(PayContract.PayStatus.LOCERROR, "", msg);
                }
            }
        });

    }
}
