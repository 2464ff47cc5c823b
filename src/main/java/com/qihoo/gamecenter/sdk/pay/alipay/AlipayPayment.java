/*
 * Runs an Alipay payment in two stages. pay stores the activity and callback, checks that the
 * client is installed, and starts AlipayOrderTask to fetch the order. The CancelableCallback maps
 * that response to a PayCallback status or, when paydata arrives, hands it to
 * QiHooPayMobileSecurePayer together with resultHandler and message code 1. resultHandler later
 * parses the payer's result text, reports success or failure through payCallback and records a
 * stat event, reading the activity and payCallback fields set by the latest pay call.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.callback.ResultCallback;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;

public class AlipayPayment {

    private Activity activity;
    private PayContract.PayCallback payCallback;
    private ResultCallback notifier;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object, so payer results are handled on that thread.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Code 1 matches the request code passed to the payer in onComplete; any other
                // code is ignored.
                case 1: {
                    boolean isSuccess = false;
                    String mResultStatus = null;
                    String mResultOut_trade_no = null;
                    String mResultSuccess = null;

                    String result = (String) msg.obj;
                    PayModuleLogger.logInfo("QiHooPayAlipay", result);

                    try {
                        final String RESULTSTATUS = "resultStatus={";
                        // Falls back to the marker itself, which never equals "9000"
                        mResultStatus = RESULTSTATUS;
                        // Example: for a result containing resultStatus={9000}; the start index
                        // lands just past the brace and the end index on "};", giving "9000". If
                        // "};" is absent, indexOf returns -1, substring throws, and the catch
                        // below reports failure.
                        int iresultstatus = result
                                .indexOf(RESULTSTATUS);

                        if (iresultstatus > -1) {
                            int istart = iresultstatus
                                    + RESULTSTATUS.length();
                            int iend = result.indexOf("};", istart);
                            mResultStatus = result.substring(istart,
                                    iend);
                        }

                        final String RESULTTRADENO = "out_trade_no=\"";
                        int iresulttradeno = result
                                .indexOf(RESULTTRADENO);

                        // The trade number sits between double quotes and stays null when its
                        // marker is absent.
                        if (iresulttradeno > -1) {
                            int istart = iresulttradeno
                                    + RESULTTRADENO.length();
                            int iend = result.indexOf("\"", istart);
                            mResultOut_trade_no = result.substring(
                                    istart, iend);
                        }

                        final String RESULTSUCCESS = "success=\"";
                        int iresultsuccess = result
                                .indexOf(RESULTSUCCESS);

                        if (iresultsuccess > -1) {
                            int istart = iresultsuccess
                                    + RESULTSUCCESS.length();
                            int iend = result.indexOf("\"", istart);
                            mResultSuccess = result.substring(istart, iend);
                        } else {
                            // The marker text never equals "true", so a missing success flag
                            // counts as failure.
                            mResultSuccess = RESULTSUCCESS;
                        }

                        // Both checks must pass: status 9000 with success="false" still fails.
                        if ((mResultStatus.equals("9000"))
                                && (mResultSuccess.equalsIgnoreCase("true"))) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        // Any parse error discards a partly read trade number, so callers get
                        // null.
                        mResultOut_trade_no = null;
                        PayModuleLogger.logError("QiHooPayAlipay", e.toString());
                        isSuccess = false;
                    }

                    PayModuleLogger.logInfo("QiHooPayAlipay", "isSuccess = ", isSuccess);

                    PayModuleLogger.logInfo("QiHooPayAlipay", "tradeNo = ", mResultOut_trade_no);

                    if (notifier != null)
                        notifier.onResult(isSuccess, mResultOut_trade_no);

                    // Success and failure both carry the parsed trade number, which may be null.
                    if (payCallback != null) {
                        if (isSuccess) {
                            payCallback.onResult(PayContract.PayStatus.SUCCESS, mResultOut_trade_no, "支付成功");
                        } else {
                            payCallback.onResult(PayContract.PayStatus.FAILURE, mResultOut_trade_no,
                                    StringTable.getString(StringTable.StringKey.retry_for_recharge_order));
                        }
                    }
                    //统计支付信息
                    if (isSuccess)
                        QHStatDo.event("360sdk_alipay_success", StatHelper.getPayDurationInfo(activity));
                    else
                        QHStatDo.event("360sdk_alipay_fail", StatHelper.buildReasonMap("tradeNo:" + mResultOut_trade_no));
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void pay(Activity activity, String orderInfo, PayContract.PayCallback payCallback) {

        this.activity = activity;
        this.payCallback = payCallback;

        AlipayClient client = new AlipayClient(this.activity, payCallback);
        // When the client is not installed, only a stat event is logged and no order task starts.
        if (!client.isInstalled()) {
            QHStatDo.event("360sdk_alipay_fail", StatHelper.buildReasonMap("支付宝安装错误"));
            return;
        }
        CancelableCallback callback = new CancelableCallback() {
            @Override
            public void onComplete(int ret, String msg, JSONObject extra) {
                // A non-zero ret means the order request itself failed, reported as LOCERROR with
                // the callback's message.
                if (ret != 0) {
                    AlipayPayment.this.payCallback.onResult(PayContract.PayStatus.LOCERROR, "", msg);
                    QHStatDo.event("360sdk_alipay_fail", StatHelper.buildReasonMap(msg));
                } else {
                    int error_code;
                    String error_msg;
                    // optInt returns 0 for a missing key, so a body without error_code takes the
                    // success branch. A null body gets Integer.MAX_VALUE, which reaches the final
                    // generic ORDER_FAILURE branch without touching extra.
                    if (extra != null) {
                        error_code = extra.optInt("error_code");
                        error_msg = extra.optString("error");
                    } else {
                        error_code = Integer.MAX_VALUE;
                        error_msg = "";
                    }
                    if (error_code == 0) {
                        String code = extra.optString("code");
                        String paydata = extra.optString("paydata");

                        // Starting the payer needs both code "success" and non-empty paydata;
                        // otherwise this is an order failure.
                        if ("success".equals(code)
                                && !TextUtils.isEmpty(paydata)) {
                            // The returned flag only says whether the payer started; the final
                            // outcome arrives later through resultHandler with code 1.
                            boolean successpayer = new QiHooPayMobileSecurePayer().pay(
                                    paydata, resultHandler, 1, AlipayPayment.this.activity);
                            if (successpayer) {
                                AlipayPayment.this.payCallback.onStart();
                            } else {
                                AlipayPayment.this.payCallback.onResult(PayContract.PayStatus.LOCERROR, "",
                                        StringTable.getString(StringTable.StringKey.pay_on_going));
                            }
                        } else {
                            QHStatDo.event("360sdk_alipay_fail", StatHelper.buildReasonMap(error_code + ":" + error_msg));
                            AlipayPayment.this.payCallback.onResult(PayContract.PayStatus.ORDER_FAILURE, "", StringTable.getString(StringTable.StringKey.order_num_achieve_fail));
                        }
                    } else {
                        QHStatDo.event("360sdk_alipay_fail", StatHelper.buildReasonMap(error_code + ":" + error_msg));
                        // For 400 and 4009909 the response's own error text is shown; 4010201 and
                        // 4010202 map to TOKEN_INVALID; any other code gets the generic order
                        // failure string.
                        if ((error_code == 400) || (error_code == 4009909)) {
                            AlipayPayment.this.payCallback.onResult(PayContract.PayStatus.ORDER_FAILURE, "", extra.optString("error"));
                        } else if ((error_code == 4010201)
                                || (error_code == 4010202)) {
                            AlipayPayment.this.payCallback.onResult(PayContract.PayStatus.TOKEN_INVALID, "",
                                    "登录已失效,请重新登录");
                        } else {
                            AlipayPayment.this.payCallback.onResult(PayContract.PayStatus.ORDER_FAILURE, "", StringTable.getString(StringTable.StringKey.order_num_achieve_fail));
                        }
                    }
                }
            }
        };
        // orderInfo is the task's single argument, passed on to AlipayClient.requestOrder.
        new AlipayOrderTask(this.activity, callback, client).execute(orderInfo);
    }
}
