/*
 * Places a bank-card quick payment. buildParams turns thirteen positional strings, plus order and
 * user extras read from the constructor's Intent, into a sorted parameter map for the fixed
 * mobile_pay endpoint that getUrl returns, while buildUrl returns null. The card fields travel
 * inside one quick_info value built by CreditUtil.buildCardParams, and device data travels as
 * risk_control. parseContent passes the server reply to parseResult, whose Result flags tell the
 * caller whether the order must be confirmed, needs an SMS code, already had one sent, or needs
 * the card password.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayStatParams;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BankCardPayTask extends HttpAsyncTask {

    /**
     * Source of the order and user extras such as notify_uri, product_id, app_order_id and
     * access_token that buildParams copies. buildParams calls it without a null check, so it must
     * be set before the request is built.
     */
    private Intent intent = null;

    public BankCardPayTask(Context context, ResultListener resultListener, Intent intent) {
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
     * Returns null for a null body. error_code defaults to -1 when it is missing, so such a reply
     * is never a success. Order, status, pay_ret and the flag fields are copied only when the code
     * is 0; otherwise they keep Java defaults (null or 0). Flags are read with optInt, so an
     * absent key becomes 0 and reads as false. For example, need_send_sms 1 makes isNeedSendSms
     * true.
     */
    protected Result parseResult(JSONObject json) {
        if (json == null) {
            return null;
        }

        int errorCode = json.optInt("error_code", -1);
        String error = json.optString("error");
        String oid = json.optString("order_id");
        String cp_param = json.optString("cp_param");

        int status = json.optInt("status", -1);

        String payRet = json.optString("pay_ret");

        Result result = new Result();
        result.setErrorCode(errorCode);
        result.setError(error);
        // isSuccess only compares errorCode with 0, so this check must come after setErrorCode.
        if (result.isSuccess()) {
            result.setOrderId(oid);
            result.setCpParam(cp_param);
            result.setStatus(status);
            result.setPayRet(payRet);
            result.needConfirmPay = json.optInt("need_confirm_pay");
            result.needSendSms = json.optInt("need_send_sms");
            result.hasSendSms = json.optInt("has_send_sms");
            result.channelType = json.optString("channel_type");
            result.smsCodeLen = json.optInt("smscodelen");
            result.needCardPwd = json.optInt("need_card_pwd");
            // interval is read only when has_send_sms is nonzero; otherwise it keeps its initial
            // 0, so callers see no wait.
            if (result.isHasSendSms()) {
                result.interval = json.optInt("interval", 0);
            }
        }

        return result;
    }

    @Override
    protected Map buildParams(Context context, String... params) {

        // In debug builds, fewer than 13 values fail fast here. In other builds the check is
        // skipped and each position is simply read through getStringParam.
        if (DebugFlags.DEBUG && (null == params || params.length < 13)) {
            throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
        }

        // Positions are fixed: 0 bind id, 1 card number, 2 expiry, 3 CVV2, 4 card phone, 5 amount,
        // 6 ID card number, 7 account name, 8 card password, 9 card type, 10 sub-bank code, 11 UI
        // type for statistics, 12 need-bind flag. Callers must pass them in exactly this order.
        String bindId = getStringParam(0, params);
        String cardNo = getStringParam(1, params);
        String cardExpire = getStringParam(2, params);
        String cvv2 = getStringParam(3, params);
        String cardPhone = getStringParam(4, params);
        String amount = getStringParam(5, params);
        String idCardNo = getStringParam(6, params);
        String accName = getStringParam(7, params);
        String cardPass = getStringParam(8, params);
        String cardType = getStringParam(9, params);
        String subBankCode = getStringParam(10, params);
        String uiType = getStringParam(11, params);
		String needBind = getStringParam(12, params);

        // TreeMap iterates keys in ascending order, so the map handed to buildSignedQuery walks
        // its entries in the same sorted order whatever the insertion order.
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
        // Here amount comes from position 5, not from the Intent as in the SMS payment task.
        mapParams.put("amount", amount);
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
        mapParams.put("bank_code", "BANK_QUICKPAY");
        mapParams.put("app_order_id",
                intent.getStringExtra("app_order_id"));
        mapParams.put("access_token",
                intent.getStringExtra("access_token"));
        mapParams.put("src", DeviceInfoUtil.getSrc(context));

        mapParams.put("crypt_type", "rsa");
        // The card fields go only into quick_info, never as separate keys. quick_info and
        // risk_control are added only when CreditUtil returns non-empty text, so the request can
        // go out without them.
        String quickInfo = CreditUtil.buildCardParams(context, bindId, cardNo, cardExpire, cvv2, cardPhone, idCardNo,
                accName, cardPass, cardType, subBankCode, needBind);
        if (!TextUtils.isEmpty(quickInfo)) {
            mapParams.put("quick_info", quickInfo);
        }
        String riskControl = CreditUtil.buildDeviceParams(context);
        if (!TextUtils.isEmpty(riskControl)) {
            mapParams.put("risk_control", riskControl);
        }

        // st carries statistics built from the UI type at position 11.
        mapParams.put("st", PayStatParams.buildStatParam(uiType));

        // Called after every key has been put, so the map it receives already holds the full
        // parameter set.
        DeviceInfoUtil.buildSignedQuery(mapParams, DeviceInfoUtil.getSignKey(context));
        PayModuleLogger.logInfo("OACreditCardPayTask", "https://pay.gamecenter.example/internal/mobile_pay.json");

        return mapParams;
    }

    /**
     * Reply of a bank-card pay call. Apart from errorCode and error, parseResult fills the fields
     * only on success. The int flags are exposed as booleans that are true for any nonzero value.
     */
    public static class Result {

        private int errorCode;
        private String error;
        private String orderId;
        private String cpParam;
        private int status;

        private String payRet;
        
        private int needConfirmPay;
        private int needSendSms;
        private int hasSendSms;
        private String channelType;
        private int smsCodeLen;
        private int needCardPwd;

        /**
         * Remaining SMS wait sent by the server; it stays 0 unless has_send_sms was set.
         */
        private int interval = 0;

        public int getInterval() {
            return this.interval;
        }
        
        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        /**
         * True only for error code 0, so parseResult's default of -1 for a missing code makes this
         * false.
         */
        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public void setCpParam(String cpParam) {
            this.cpParam = cpParam;
        }

        public boolean isNeedCardPwd() {
            return 0 != needCardPwd;
        }
        @SuppressWarnings("unused")
		public String getError() {
            return this.error;
        }

        public void setPayRet(String payRet) {
            this.payRet = payRet;
        }
        
        @SuppressWarnings("unused")
		public String getOrderId() {
            return orderId;
        }

        public boolean isNeedConfirmPay() {
            return 0 != this.needConfirmPay;
        }
        
        public boolean isNeedSendSms() {
            return 0 != this.needSendSms;
        }
        
        public boolean isHasSendSms() {
            return 0 != this.hasSendSms;
        }
        
        public String getChannelType() {
            return this.channelType;
        }
        
        public int getSmsCodeLen() {
            return this.smsCodeLen;
        }
    }
}
