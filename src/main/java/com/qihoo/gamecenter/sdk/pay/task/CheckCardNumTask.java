/*
 * Checks a card number with the server and turns the JSON reply into a CheckCardNumResult holding
 * bank and card details. The base task calls buildParams, which hands off to buildRequestParams.
 * That method checks three positional params and fills a sorted map with the user, app key, token,
 * card features and device risk data. It signs the map, then swaps it for a two-entry encrypted
 * map and keeps the random key in the inherited extraParam field. When the reply arrives,
 * parseContent passes it to toResult, which fills the error fields and parses card details only
 * when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 收银台 信用卡 检测银行卡号码，返回非法或绑卡提示
 *
 */
public class CheckCardNumTask extends HttpAsyncTask {

    public CheckCardNumTask(Context context, ResultListener resultListener) {
        super(context, resultListener, true);
    }

    /**
     * Expects params[0] as the user id, params[1] as the access token and params[2] as the card
     * number. If any of them is empty, a warning is logged and null is returned instead of a map.
     */
    private Map buildRequestParams(Context context, String... params) {
        TreeMap treeMap = null;
        String qihooId = getStringParam(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logWarn("MMCheckCardNumTask", "CheckCardNum: qihooId is null!");
            return null;
        }

        String access_token = getStringParam(1, params);
        if (TextUtils.isEmpty(access_token)) {
            PayModuleLogger.logWarn("MMCheckCardNumTask", "CheckCardNum: access token is null!");
            return null;
        }

        String cardNumber = getStringParam(2, params);
        if (TextUtils.isEmpty(cardNumber)) {
            PayModuleLogger.logWarn("MMCheckCardNumTask", "CheckCardNum: card number is null!");
            return null;
        }

        // TreeMap keeps its keys sorted, so signParams always sees the same order, e.g.
        // access_token, app_key, quick_info, risk_control, user_id.
        treeMap = new TreeMap();
        treeMap.put("user_id", qihooId);
        treeMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        treeMap.put("access_token", access_token);
        //快捷支付，信息特征检测
        String quickInfo = CreditUtil.buildCardParams(context, null, cardNumber, null);
        if (!TextUtils.isEmpty(quickInfo)) {
            treeMap.put("quick_info", quickInfo);
        }
        //设备风控信息
        String riskControl = CreditUtil.buildDeviceParams(context);
        PayModuleLogger.logInfo("MMCheckCardNumTask", "riskControl=", riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            treeMap.put("risk_control", riskControl);
        }
        // The signature covers only the entries put so far, so a new field must be added above
        // this line to be signed.
        String signParams = DeviceInfoUtil.signParams(treeMap, DeviceInfoUtil.getSignKey(context));

        // isCancelEnabled returns true in this class, so this branch always runs and the plain map
        // is replaced. If that override returned false, the unencrypted map built above would be
        // returned instead.
        if (isCancelEnabled()) {
            // Each request gets a new random key. The signed string is DES-encrypted and
            // Base64-encoded under that key, and the key itself is RSA-encrypted in URL-safe form;
            // the two results travel as "d" and "k".
            this.extraParam = DeviceInfoUtil.generateRandomKey();
            String postData = EncryptUtil.encryptDesBase64(signParams, this.extraParam);
            String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(this.extraParam);
            treeMap = new TreeMap();
            treeMap.put("k", encryptedKey);
            treeMap.put("d", postData);
            PayModuleLogger.logInfo("MMCheckCardNumTask", getUrl(), "?k=", encryptedKey, "&d=", postData);
        }
        return treeMap;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return toResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return "http://api.example/bankpay/query_card_no.json";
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
     * failure. The message comes from "error", or from "error_msg" when "error" is empty.
     */
    protected CheckCardNumResult toResult(JSONObject jsonObject) {
        CheckCardNumResult result = null;
        if (jsonObject != null) {
            result = new CheckCardNumResult();
            result.errorCode = jsonObject.optInt("error_code", -1);
            result.errorMsg = jsonObject.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = jsonObject.optString("error_msg");
            }
            // cardInfo is set to a new BindCardInfo even when parseCardInfo finds no cardtype or
            // channel_type, so callers get an empty object rather than null in that case.
            if (result.isSuccess()) {
                result.parseCardInfo(jsonObject);
            }
        }
        return result;
    }

    public static class CheckCardNumResult {
        private int errorCode = -1;
        private String errorMsg;
        private BindCardInfo cardInfo;

        /**
         * Replaces cardInfo first, then copies fields only when both cardtype and channel_type are
         * non-empty. The return value reports whether the copy happened.
         */
        private boolean parseCardInfo(JSONObject jsonObject) {
            boolean result = false;
            this.cardInfo = new BindCardInfo();
            String cardType = jsonObject.optString("cardtype");
            String channelType = jsonObject.optString("channel_type");
            if (!TextUtils.isEmpty(cardType) && !TextUtils.isEmpty(channelType)) {
                this.cardInfo.setBankName(jsonObject.optString("bank"));
                this.cardInfo.setBankType(jsonObject.optString("bank_type"));
                String cardNumber = jsonObject.optString("card_no");
                this.cardInfo.setCardLastNo(jsonObject.optString("cardlastno"));
                this.cardInfo.setCardNumber(cardNumber);
                // When cardlastno is absent, the last four characters of card_no are used instead,
                // e.g. "1234567890123456" gives "3456".
                if (TextUtils.isEmpty(this.cardInfo.getCardLastNo()) && !TextUtils.isEmpty(cardNumber)) {
                    String cardNo = cardNumber.substring(cardNumber.length() - 4);
                    this.cardInfo.setCardLastNo(cardNo);
                }
                // A missing max_money becomes Long.MAX_VALUE, so an absent limit reads as
                // unlimited.
                this.cardInfo.setSingleLimit(jsonObject.optLong("max_money", Long.MAX_VALUE));

                this.cardInfo.setCardType(cardType);
                this.cardInfo.setChannelType(channelType);

                // optInt gives 0 when active or highrisk is missing.
                this.cardInfo.setActive(jsonObject.optInt("active"));
                this.cardInfo.setHighRisk(jsonObject.optInt("highrisk"));

                this.cardInfo.setSubBankCode(jsonObject.optString("sub_bank_code"));
                this.cardInfo.setUiFields(jsonObject.optJSONArray("ui_fields"));

                PayModuleLogger.logInfo("MMCheckCardNumTask", "@CheckCard: ", this.cardInfo.toString());

                result = true;
            }
            return result;
        }

        public BindCardInfo getCardInfo() {
            return this.cardInfo;
        }

        /**
         * errorCode starts at -1, so success requires the reply to carry error_code 0 explicitly.
         */
        public boolean isSuccess() {
            return errorCode == 0;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
