/*
 * Queries a user's credit account. buildParams takes the user id, access token and optional mobile
 * number from the call arguments, and adds the app key, a millisecond timestamp and, for a
 * detailed query, a detail flag. It signs the sorted map with the app secret and then wraps it as
 * an RSA-encrypted random key k and a DES payload d. parseCredit maps the JSON reply into a
 * CreditInfo, filling account figures only when the error code is 0, and the extra limits and
 * repayment URL only for detailed queries. The same detailed flag, fixed in the constructor,
 * drives both the request and the parsing.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

/**
 * 类说明：获取用户信用等级
 */
public class CreditLevelTask extends HttpAsyncTask {

    /**
     * 是否获取详细信息
     */
    private boolean detailed = false;

    /**
     * detailed is only assigned here and is read again when the reply is parsed, so request and
     * parse agree on whether detail fields exist.
     */
    public CreditLevelTask(Context context, ResultListener callBack, boolean detailed) {
        super(context, callBack, true);
        this.detailed = detailed;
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
        return "https://mgame.example/credit/acc_query.json";
    }

    // --------------------------------------------------- URL methods
    // end---------------------------------------------------

    // --------------------------------------------------- PARAMS methods
    // start---------------------------------------------------

    @Override
    protected Map buildParams(Context context, String... params) {

        /* qihooId */
        String qihooId = getStringParam(0, params);
        // A missing user id or access token aborts with null, and nothing is signed or encrypted.
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logWarn("GetUserCreditLevelTask", "GetBindCards: qihooId is null!");
            return null;
        }

        /* at */
        String at = getStringParam(1, params);
        if (TextUtils.isEmpty(at)) {
            PayModuleLogger.logWarn("GetUserCreditLevelTask", "GetBindCards: access token is null!");
            return null;
        }

        /* mobileNumber; can be null */
        String mobileNumber = getStringParam(2, params);

        /* 构建公共参数 & 特有参数 */
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        paramsMap.put("user_id", qihooId);
        paramsMap.put("access_token", at);
        // A null mobile number is sent as an empty string, so the mobile_num key is always present
        // in the signed set.
        paramsMap.put("mobile_num", mobileNumber != null ? mobileNumber : "");
        // The timestamp changes every call, so two builds for the same user sign different
        // strings.
        paramsMap.put("t", String.valueOf(System.currentTimeMillis()));
        if (detailed) {
            paramsMap.put("detail", "priv");
        }
        // The map is a TreeMap, so it hands its entries to the signer in key order.
        String paramsResult = DeviceInfoUtil.buildSignedParams(paramsMap, DeviceInfoUtil.getAppSecret(context));

        /* encrypt if necessary */
        if (isCancelEnabled()) {
            // The random DES key goes in the inherited extraParam field and is replaced on each
            // build.
            extraParam = DeviceInfoUtil.randomKey();
            String d = EncryptUtil.encryptDesBase64(paramsResult, extraParam);
            String k = RsaUrlCipher.getInstance().encryptUrlSafe(extraParam);

            // The signed fields are dropped, and only k and d remain in the returned map.
            paramsMap = new TreeMap<String, String>();
            paramsMap.put("k", k);
            paramsMap.put("d", d);

            PayModuleLogger.logInfo("GetUserCreditLevelTask", getUrl(), "?k=", k, "&d=", d);
        }

        // Here the result is the k/d pair; the signed plain map would come back only if
        // isCancelEnabled returned false.
        return paramsMap;
    }

    /**
     * Also serves as the switch for encrypting parameters in buildParams.
     */
    @Override
    protected boolean isCancelEnabled() {
        return true;
    }

    // --------------------------------------------------- PARAMS methods
    // end---------------------------------------------------

    // --------------------------------------------------- RESULT methods
    // start---------------------------------------------------

    @Override
    protected Object parseContent(JSONObject json) {
        // Delegates to parseCredit, which returns the typed CreditInfo.
        return parseCredit(json);
    }

    /**
     * 解析返回的信息
     *
     * @param json 解析的JSONObject信息
     * @return 返回用户信用等级
     */
    protected CreditInfo parseCredit(JSONObject json) {
        CreditInfo creditInfo = null;
        // A null reply yields null rather than a CreditInfo carrying an error.
        if (json != null) {
            creditInfo = new CreditInfo();
            // error_code, error_msg
            final int errorCode = json.optInt("error_code", -1);
            final String errorMsg = json.optString("error_msg");

            // credit info
            if (errorCode == 0) {
                creditInfo.setMobile(json.optString("mobile"));
                creditInfo.setCreditLevel(json.optInt("credit_level"));
                creditInfo.setCreditLimit(json.optString("credit_limit"));
                creditInfo.setCreditBalance(json.optString("credit_balance"));
                creditInfo.setAcctBalance(json.optString("acct_balance"));
                creditInfo.setRepaymentDate(json.optString("repayment_date"));
                creditInfo.setRepaymentDays(json.optInt("repayment_days"));

                // Only detailed queries read these keys; otherwise the limits and levels stay 0
                // and the repayment URL keeps its field default.
                if (detailed) {
                    creditInfo.setRepaymentUrl(json.optString("repayment_url"));
                    creditInfo.setCreditMinLimit(json.optInt("credit_min_limit"));
                    creditInfo.setCreditMaxLimit(json.optInt("credit_max_limit"));
                    creditInfo.setCreditMinLevel(json.optInt("credit_min_level"));
                    creditInfo.setCreditMaxLevel(json.optInt("credit_max_level"));
                }
            }

            // set error info
            creditInfo.setErrorCode(errorCode);
            creditInfo.setErrorMsg(errorMsg);
        }
        return creditInfo;
    }

    /**
     * 描述：用户信用等级信息
     */
    public static class CreditInfo {

        // error_code; -1 default
        private int errorCode = -1;

        // error_msg
        private String errorMsg = null;

        // 还款日期
        private String repaymentDate;

        // 绑定的手机号码
        private String mobile;

        // 用户信用等级
        private int creditLevel = 1;

        // 用户信用额度
        private String creditLimit;

        // 用户信用余额
        private String creditBalance;

        // 用户账户余额
        private String acctBalance;

        // 还款天数
        private int repaymentDays = 0;

        // 还款网址
        private String repaymentUrl = "www.mo9.com";

        // 最低信用额度
        private int creditMinLimit;

        // 最高信用额度
        private int creditMaxLimit;

        // 最低信用等级
        private int creditMinLevel;

        // 最高信用等级
        private int creditMaxLevel;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setCreditLevel(int creditLevel) {
            this.creditLevel = creditLevel;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Success means an error code of exactly 0; the initial -1 counts as failure until
         * parseCredit sets a code.
         */
        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getMobile() {
            return mobile;
        }

        public void setRepaymentDays(int repaymentDays) {
            this.repaymentDays = repaymentDays;
        }

        public void setCreditLimit(String creditLimit) {
            this.creditLimit = creditLimit;
        }

        public void setCreditMinLimit(int creditMinLimit) {
            this.creditMinLimit = creditMinLimit;
        }

        public int getCreditLevel() {
            return creditLevel;
        }

        public void setCreditBalance(String creditBalance) {
            this.creditBalance = creditBalance;
        }

        /**
         * Limits and balances are kept as the reply's strings, unparsed; only the detailed min and
         * max limits are ints.
         */
        public String getCreditLimit() {
            return creditLimit;
        }

        public void setAcctBalance(String acctBalance) {
            this.acctBalance = acctBalance;
        }

        public void setCreditMaxLimit(int creditMaxLimit) {
            this.creditMaxLimit = creditMaxLimit;
        }

        public String getCreditBalance() {
            return creditBalance;
        }

        public void setCreditMinLevel(int creditMinLevel) {
            this.creditMinLevel = creditMinLevel;
        }

        public void setRepaymentDate(String repaymentDate) {
            this.repaymentDate = repaymentDate;
        }

        public String getAcctBalance() {
            return acctBalance;
        }

        public void setCreditMaxLevel(int creditMaxLevel) {
            this.creditMaxLevel = creditMaxLevel;
        }

        public void setRepaymentUrl(String repaymentUrl) {
            this.repaymentUrl = repaymentUrl;
        }

        /**
         * Repayment days start at 0 and are read with optInt, so a missing key also gives 0.
         */
        public int getRepaymentDays() {
            return repaymentDays;
        }

        /**
         * Keeps its field default unless a detailed query succeeded; in that case it holds
         * whatever the reply had, possibly an empty string.
         */
        public String getRepaymentUrl() {
            return repaymentUrl;
        }

        public int getCreditMaxLimit() {
            return creditMaxLimit;
        }

        public int getCreditMinLevel() {
            return creditMinLevel;
        }

        public int getCreditMaxLevel() {
            return creditMaxLevel;
        }

    }

    // --------------------------------------------------- RESULT methods
    // end---------------------------------------------------

}
