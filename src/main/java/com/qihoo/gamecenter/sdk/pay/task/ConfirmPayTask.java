/*
 * Confirms a bank-card payment. buildParams reads the user id and access token from the Intent,
 * and the order id, SMS code and card password from the call arguments. It signs them with the app
 * secret, DES-encrypts the signed string under a fresh random key and RSA-encrypts that key, so
 * only k and d are sent. parseContent turns the JSON reply into a ConfirmPayResult, which callers
 * query for success, error text, order id and retryability. buildUrl yields null and getUrl
 * supplies the fixed endpoint.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

public class ConfirmPayTask extends HttpAsyncTask {
    /**
     * Source of the user id and access token; a null Intent makes buildParams return null before
     * any argument check.
     */
    private Intent intent;

    public ConfirmPayTask(Context context, Intent intent, ResultListener callback) {
        super(context, callback, true);
        this.intent = intent;
    }

    // --------------------------------------------------- URL methods
    // start---------------------------------------------------

    @Override
    protected String buildUrl(Context context, String... params) {
        /* 公共参数和特有参数放在buildParams中了的，此处用&k=xx&d=xx在抛出去了 */
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://mgame.example/bankpay/confirmpay.json";
    }

    // --------------------------------------------------- URL methods
    // end---------------------------------------------------

    // --------------------------------------------------- PARAMS methods
    // start---------------------------------------------------

    @Override
    protected Map buildParams(Context context, String... params) {
        if (intent == null) {
            PayModuleLogger.logWarn("MMBankCardConfirmPayTask", "Intent is null!");
            return null;
        }

        // Three arguments are required even when the SMS code or password is empty; fewer throws,
        // rather than returning null like the other checks.
        if (params == null || params.length < 3) {
            throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
        }

        /* qihooId */
        String qihooId = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logWarn("MMBankCardConfirmPayTask", "Qid is null!");
            return null;
        }

        /* at */
        String at = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(at)) {
            PayModuleLogger.logWarn("MMBankCardConfirmPayTask", "Access token is null!");
            return null;
        }

        /* orderId */
        String orderId = getStringParam(0, params);
        // An empty order id is only logged, and the request is still built with it.
        if (TextUtils.isEmpty(orderId)) {
            PayModuleLogger.logWarn("MMBankCardConfirmPayTask", "Order Id is null!");
        }

        /* params[1] - smscode */
        String smsCode = getStringParam(1, params);

        /* params[2] - card password */
        String cardPassword = getStringParam(2, params);

        /* 构建公共参数 & 特有参数 */
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("user_id", qihooId);
        paramsMap.put("access_token", at);
        paramsMap.put("order_id", orderId);
        paramsMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        // An empty SMS code or card password is left out of the map, so it is not part of the
        // signed string either.
        if (!TextUtils.isEmpty(smsCode))
            paramsMap.put("smscode", smsCode);
        if (!TextUtils.isEmpty(cardPassword))
            paramsMap.put("cardpwd", cardPassword);
        String paramsResult = DeviceInfoUtil.buildSignedParams(paramsMap, DeviceInfoUtil.getAppSecret(context));

        /* encrypt & build parameter */
        extraParam = DeviceInfoUtil.randomKey();
        String d = EncryptUtil.encryptDesBase64(paramsResult, extraParam);
        String k = RsaUrlCipher.getInstance().encryptUrlSafe(extraParam);

        /* parameters */
        paramsMap = new TreeMap<String, String>();
        paramsMap.put("k", k);
        paramsMap.put("d", d);

        PayModuleLogger.logInfo("MMBankCardConfirmPayTask", getUrl(), "?k=", k, "&d=", d);
        return paramsMap;
    }

    // --------------------------------------------------- PARAMS methods
    // end---------------------------------------------------

    // --------------------------------------------------- RESULT methods
    // start---------------------------------------------------

    @Override
    protected Object parseContent(JSONObject json) {
        return parseConfirm(json);
    }

    protected ConfirmPayResult parseConfirm(JSONObject json) {
        ConfirmPayResult confirmResult = null;
        // A null reply yields null. Missing keys give error code -1 and empty strings through the
        // opt defaults, so isSuccess is then false.
        if (json != null) {
            confirmResult = new ConfirmPayResult();
            confirmResult.errorCode = json.optInt("error_code", -1);
            confirmResult.error = json.optString("error");
            confirmResult.orderId = json.optString("order_id");
        }
        return confirmResult;
    }

    /**
     * Holds one confirm reply. Its fields are written only by parseConfirm and read through
     * getters, and success means an error code of exactly 0.
     */
    public static class ConfirmPayResult {
        // error_code 错误码
        private int errorCode = -1;
        // error
        private String error;
        // 订单号
        private String orderId;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getError() {
            return error;
        }

        public String getOrderId() {
            return orderId;
        }

        /**
         * @return true if the error code is 600116 or 600122
         */
        public boolean isRetryable() {
            return errorCode == 600116 || errorCode == 600122;
        }

    }

    // --------------------------------------------------- RESULT methods
    // end---------------------------------------------------

}
