/*
 * Submits a PIN for an order and reports the server's answer as a CheckPinResult. buildParams
 * hands off to buildRequestParams, which reads five positional params: user id, access token,
 * order id, inner trade code and pin. It signs them with the app key in a sorted map and wraps the
 * signed string in an encrypted "k"/"d" map, keeping the random key in extraParam. parseContent
 * sends the JSON reply to toResult, which copies error_code, error and order_id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CheckPinTask extends HttpAsyncTask {

    public CheckPinTask(Context context, ResultListener resultListener) {
        super(context, resultListener, true);
    }

    /**
     * Returns null when any of the five params is empty. The user id and token return early; the
     * last three are checked in nested ifs that log a warning and leave treeMap null.
     */
    private Map buildRequestParams(Context context, String... params) {
        String orderId;
        TreeMap treeMap = null;
        String qihooId = getStringParam(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logWarn("OAMo9CreditPayTask", "Mo9PayTask: qihooId is null!");
            return null;
        }

        String access_token = getStringParam(1, params);
        if (TextUtils.isEmpty(access_token)) {
            PayModuleLogger.logWarn("OAMo9CreditPayTask", "Mo9PayTask: access token is null!");
            return null;
        }

        // An order id, a trade code and a pin must all be present before any map is built.
        orderId = getStringParam(2, params);
        if (!TextUtils.isEmpty(orderId)) {
            String inner_trade_code = getStringParam(3, params);
            if (!TextUtils.isEmpty(inner_trade_code)) {
                String pin = getStringParam(4, params);
                if (!TextUtils.isEmpty(pin)) {
                    treeMap = new TreeMap();
                    treeMap.put("user_id", qihooId);
                    treeMap.put("app_key", DeviceInfoUtil.getAppKey(context));
                    treeMap.put("access_token", access_token);
                    treeMap.put("order_id", orderId);
                    treeMap.put("inner_trade_code", inner_trade_code);
                    treeMap.put("pin", pin);

                    // Unlike the other tasks, this encryption step does not depend on
                    // isCancelEnabled. The key is made before signing but used only after it.
                    this.extraParam = DeviceInfoUtil.generateRandomKey();

                    // Signs six entries in sorted key order: access_token, app_key,
                    // inner_trade_code, order_id, pin, user_id.
                    String signStr = DeviceInfoUtil.signParams(treeMap, DeviceInfoUtil.getSignKey(context));

                    String post_data = EncryptUtil.encryptDesBase64(signStr, this.extraParam);

                    String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(this.extraParam);

                    treeMap = new TreeMap();
                    treeMap.put("k", encryptedKey);
                    treeMap.put("d", post_data);
                    PayModuleLogger.logInfo("OAMo9CreditPayTask", getUrl(), "?k=", encryptedKey,
                            "&d=", post_data);
                } else {
                    PayModuleLogger.logWarn("OAMo9CreditPayTask", "Mo9PayTask: pin code is null!");
                }
            } else {
                PayModuleLogger.logWarn("OAMo9CreditPayTask", "Mo9PayTask: inner trade code is null!");
            }
        } else {
            PayModuleLogger.logWarn("OAMo9CreditPayTask", "Mo9PayTask: order id is null!");
        }
        return treeMap;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return toResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return "http://api.example/credit/checkpin.json";
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return buildRequestParams(context, params);
    }

    @Override
    protected boolean isCancelEnabled() {
        return true;
    }

    /**
     * Returns null only for a null reply. A missing error_code becomes -1, so isSuccess is false.
     * Only "error" is read for the message, and a missing order_id becomes an empty string.
     */
    protected CheckPinResult toResult(JSONObject jsonObject) {
        CheckPinResult pinResult = null;
        if (jsonObject != null) {
            pinResult = new CheckPinResult();
            pinResult.errorCode = jsonObject.optInt("error_code", -1);
            pinResult.errorMsg = jsonObject.optString("error");
            pinResult.orderId = jsonObject.optString("order_id");
        }
        return pinResult;
    }

    public static class CheckPinResult {
        private int errorCode = -1;
        private String errorMsg;
        private String orderId;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getOrderId() {
            return this.orderId;
        }
    }
}
