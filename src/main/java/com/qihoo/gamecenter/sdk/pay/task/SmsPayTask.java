/*
 * Places an SMS payment order against the same mobile_pay endpoint as the bank-card task.
 * buildParams copies order and user extras, including amount, from the constructor's Intent and
 * takes pay_info1 from the first param. It adds quick_info and risk_control when available and
 * returns the sorted map, while buildUrl returns null. parseContent routes the reply to
 * parseResult, and Result.isValid tells the caller whether an order id and cp_param came back with
 * error code 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SmsPayTask extends HttpAsyncTask {
    
    /**
     * Source of every order and user field in the request, including amount. buildParams uses it
     * without a null check, so it must be set before the request is built.
     */
    private Intent intent = null;
    
    public SmsPayTask(Context context, ResultListener resultListener, Intent intent) {
        super(context, resultListener, true);
        this.intent = intent;
    }
    
    @Override
    protected Object parseContent(JSONObject content) {
        return parseResult(content);
    }

    @Override
    protected String getUrl() {
        return "https://pay.gamecenter.example/internal/mobile_pay.json";
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    /**
     * A null reply gives null. Unlike the bank-card task, the order id and cp_param are copied
     * whatever the error code. isValid, not the error code alone, decides whether they can be
     * used.
     */
    protected Result parseResult(JSONObject json) {
        if (json == null) {
            return null;
        }

        int errorCode = json.optInt("error_code", -1);
        String error = json.optString("error");
        String oid = json.optString("order_id");
        String cp_param = json.optString("cp_param");

        Result result = new Result();
        result.setErrorCode(errorCode);
        result.setError(error);
        result.setOrderId(oid);
        result.setCpParam(cp_param);

        return result;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        // Only position 0 is read, as pay_info1, and no length check is made.
        String payInfo = getStringParam(0, params);

        // TreeMap keeps keys sorted, so the map passed to buildSignedQuery walks its entries in a
        // fixed order.
        Map<String, String> mapParams = new TreeMap<String, String>();
        mapParams.put("app_key", DeviceInfoUtil.getAppKey(context));
        mapParams.put("pay_mode", "21");
        mapParams.put("platform_id", "2");
        mapParams.put("notify_uri",
                intent.getStringExtra("notify_uri"));
        mapParams.put("product_id",
                intent.getStringExtra("product_id"));
        mapParams.put("product_name",
                intent.getStringExtra("product_name"));
        mapParams.put("amount", intent.getStringExtra("amount"));
        mapParams.put("app_uname",
                intent.getStringExtra("app_user_name"));
        mapParams.put("app_uid",
                intent.getStringExtra("app_user_id"));
        mapParams.put("app_ext1",
                intent.getStringExtra("app_ext_1"));
        mapParams.put("app_ext2",
                intent.getStringExtra("app_ext_2"));
        mapParams.put("user_id",
                intent.getStringExtra("qihoo_user_id"));

        mapParams.put("sign_type", "md5");
        mapParams.put("sign_attr", "1");
        // pay_mode and platform_id match the bank-card request; bank_code is what differs, SMS
        // here against BANK_QUICKPAY there.
        mapParams.put("bank_code", "SMS");
        mapParams.put("app_order_id",
                intent.getStringExtra("app_order_id"));
        mapParams.put("access_token",
                intent.getStringExtra("access_token"));
        mapParams.put("src", DeviceInfoUtil.getSrc(context));
        mapParams.put("pay_info1", payInfo);
        
        // Called with only the context. quick_info and risk_control are added only when non-empty.
        String quickInfo = CreditUtil.buildCardParams(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            mapParams.put("quick_info", quickInfo);
        }
        String riskControl = CreditUtil.buildDeviceParams(context);
        if (!TextUtils.isEmpty(riskControl)) {
            mapParams.put("risk_control", riskControl);
        }

        DeviceInfoUtil.buildSignedQuery(mapParams, DeviceInfoUtil.getSignKey(context));
        PayModuleLogger.logInfo("OACmccSmsPayTask", "https://pay.gamecenter.example/internal/mobile_pay.json");

        return mapParams;
    }

    public static class Result {

        /**
         * A new Result starts with errorCode 0, so isValid must also check that orderId and
         * cpParam were set.
         */
        private int errorCode;
        private String error;
        private String orderId;
        private String cpParam;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setError(String error) {
            this.error = error;
        }
        
        /**
         * True only for error code 0 with a non-empty order id and cp_param. For example, code 0
         * with an empty cp_param is still invalid.
         */
        public boolean isValid() {
            return this.errorCode == 0 && !TextUtils.isEmpty(orderId)
                && !TextUtils.isEmpty(cpParam);
        }

        public String getError() {
            return this.error;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setCpParam(String cpParam) {
            this.cpParam = cpParam;
        }

        public String getCpParam() {
            return cpParam;
        }
    }
}
