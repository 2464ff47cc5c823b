/*
 * Sends a new pin_amount for the user and reports whether the server accepted it. buildParams
 * hands off to buildRequestParams, which needs three positional params. It signs a four-entry
 * sorted map and returns the encrypted "k"/"d" map, keeping the random key in extraParam.
 * parseContent sends the reply to toResult, which builds a SetRiskLimitResult with the code and
 * message.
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

public class SetRiskLimitTask extends HttpAsyncTask {

    public SetRiskLimitTask(Context context, ResultListener resultListener) {
        super(context, resultListener, true);
    }

    /**
     * params[0] is the user id, params[1] the token and params[2] the amount. Any empty one is
     * logged and makes the method return null.
     */
    private Map buildRequestParams(Context context, String... params) {
        TreeMap treeMap = null;
        String qihooId = getStringParam(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logWarn("MMSetRiskLimitTask", "SetRiskLimitTask: qihooId is null!");
            return null;
        }

        String access_token = getStringParam(1, params);
        if (TextUtils.isEmpty(access_token)) {
            PayModuleLogger.logWarn("MMSetRiskLimitTask", "SetRiskLimitTask: access token is null!");
            return null;
        }


        // The amount is sent as the given string without any numeric check, e.g. "20000" goes out
        // exactly as "20000".
        String pinAmount = getStringParam(2, params);
        if (TextUtils.isEmpty(pinAmount)) {
            PayModuleLogger.logWarn("MMSetRiskLimitTask", "SetRiskLimitTask: pin amount is null!");
            return null;
        }

        treeMap = new TreeMap();
        treeMap.put("user_id", qihooId);
        treeMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        treeMap.put("access_token", access_token);
        treeMap.put("pin_amount", pinAmount);

        // Signs access_token, app_key, pin_amount and user_id, in that sorted order.
        String signParams = DeviceInfoUtil.signParams(treeMap, DeviceInfoUtil.getSignKey(context));

        // Always true in this class, so the plain map is replaced by the encrypted "k"/"d" pair.
        if (isCancelEnabled()) {
            this.extraParam = DeviceInfoUtil.generateRandomKey();
            String postData = EncryptUtil.encryptDesBase64(signParams, this.extraParam);
            String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(this.extraParam);
            treeMap = new TreeMap();
            treeMap.put("k", encryptedKey);
            treeMap.put("d", postData);
            PayModuleLogger.logInfo("MMSetRiskLimitTask", getUrl(), "?k=", encryptedKey, "&d=", postData);
        }
        return treeMap;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return toResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return "http://api.example/bankpay/set_limit.json";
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
     * Returns null only for a null reply. A missing error_code becomes -1, which counts as
     * failure. The message comes from "error", or from "error_msg" when that is empty.
     */
    protected SetRiskLimitResult toResult(JSONObject jsonObject) {
        SetRiskLimitResult result = null;
        if (jsonObject != null) {
            result = new SetRiskLimitResult();
            result.errorCode = jsonObject.optInt("error_code", -1);
            result.errorMsg = jsonObject.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = jsonObject.optString("error_msg");
            }
        }
        return result;
    }

    public static class SetRiskLimitResult {
        private int errorCode = -1;
        private String errorMsg;

        /**
         * errorCode starts at -1, so only an explicit error_code of 0 counts as success.
         */
        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

    }

}
