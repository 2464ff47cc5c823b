/*
 * Asks the server to unbind a bank card identified by a bind id and a sub bank code. buildParams
 * needs four positional params and packs the bind id and sub bank code into quick_info through
 * CreditUtil.buildCardParams. It then signs the map and returns the encrypted "k"/"d" map, keeping
 * the random key in extraParam. parseContent sends the reply to toResult, which builds an
 * UnbindCreditCardResult with the code, message and bind_id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 收银台 接口（信用卡） 银行卡解绑
 *
 */
public class UnbindCreditCardTask extends HttpAsyncTask {

    public UnbindCreditCardTask(Context context, ResultListener resultListener) {
        super(context, resultListener, true);
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return toResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return "http://api.example/bankpay/unbind_card.json";
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    /**
     * Returns null when the reply is null, or when error_code is missing or -1. The message is
     * read only from "error_msg" and defaults to "". A missing bind_id becomes an empty string.
     */
    protected UnbindCreditCardResult toResult(JSONObject json) {
        if (json != null) {
            int code = json.optInt("error_code", -1);
            String msg = json.optString("error_msg", "");
            String bindId = json.optString("bind_id");

            if (code != -1) {
                UnbindCreditCardResult result = new UnbindCreditCardResult();
                result.setErrorCode(code);
                result.setErrorMsg(msg);
                result.setBindId(bindId);
                return result;
            }
        }
        return null;
    }


    @Override
    protected Map buildParams(Context context, String... params) {
        // params[0] is the user id, [1] the token, [2] the bind id and [3] the sub bank code. Any
        // empty one is logged and makes the method return null.
        String qid = getStringParam(0, params);
        TreeMap treeMap = null;

        if (TextUtils.isEmpty(qid)) {
            PayModuleLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: qihooId is null!");
            return null;
        }
        String accessToken = getStringParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            PayModuleLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: access token is null!");
            return null;
        }
        String bindId = getStringParam(2, params);
        if (TextUtils.isEmpty(bindId)) {
            PayModuleLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: pin bindId is null!");
            return null;
        }

        String subBankCode = getStringParam(3, params);
        if (TextUtils.isEmpty(subBankCode)) {
            PayModuleLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: pin subBankCode is null!");
            return null;
        }

        treeMap = new TreeMap();
        treeMap.put("user_id", qid);
        treeMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        treeMap.put("access_token", accessToken);
        // Uses the three-argument buildCardParams, not the four-argument form used for card
        // checks. If it returns an empty string, quick_info is left out and the signed request
        // carries only the user, app key and token.
        String quickInfo = CreditUtil.buildCardParams(context, bindId, subBankCode);
        if (!TextUtils.isEmpty(quickInfo)) {
            treeMap.put("quick_info", quickInfo);
        }

        String signParams = DeviceInfoUtil.signParams(treeMap, DeviceInfoUtil.getSignKey(context));

        // Always true in this class, so the encrypted "k"/"d" map is returned.
        if (isCancelEnabled()) {
            this.extraParam = DeviceInfoUtil.generateRandomKey();
            String postData = EncryptUtil.encryptDesBase64(signParams, this.extraParam);
            String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(this.extraParam);
            treeMap = new TreeMap();
            treeMap.put("k", encryptedKey);
            treeMap.put("d", postData);
            PayModuleLogger.logInfo("MMUnbindCreditCardTask", getUrl(), "?k=", encryptedKey, "&d=", postData);
        }
        return treeMap;
    }

    @Override
    protected boolean isCancelEnabled() {
        return true;
    }

    public static class UnbindCreditCardResult {
        /**
         * errorCode defaults to 0 here, not -1. toResult always sets it and creates a result only
         * when the code is not -1, but a result built anywhere else without setErrorCode reports
         * success.
         */
        private int errorCode;
        private String errorMsg;
        private String bindId;

        public UnbindCreditCardResult() {
        }

        public void setErrorCode(int code) {
          this.errorCode = code;
        }

        public void setErrorMsg(String msg) {
          this.errorMsg = msg;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public void setBindId(String bindId) {
          this.bindId = bindId;
        }

    }
}
