/*
 * Lists the bank cards bound to a user. buildParams validates the user id, access token and page,
 * then builds and signs a sorted parameter map with card and device data. It DES-encrypts the
 * signed query with a fresh random key and RSA-encrypts that key, so only k and d are posted to
 * getUrl's endpoint. parseContent hands the reply to parseResult, which turns the cards array into
 * BindCardInfo objects when error_code is 0. isCancelEnabled returns true for this task.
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

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络异步任务: 获取用户绑定卡信息.
 *
 */
public class GetBindCardsTask extends HttpAsyncTask {

    private static final String TAG = "OAGetBindCardsTask";



    public GetBindCardsTask(Context context, ResultListener resultListener) {
        super(context, resultListener, true);
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseResult(jsonObject);
    }

    @Override
    protected boolean isCancelEnabled() {
        return true;
    }

    @Override
    protected String getUrl() {
        return "http://pay.gamecenter.example/bankpay/get_bind_cards.json";
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    /**
     * A null reply gives null, and the message is read from error_msg rather than error. cards
     * stays null when error_code is not 0 or the array is missing. Otherwise the list keeps only
     * entries for which BindCardInfo.fromJson returned non-null: if it returns null for one of 3
     * entries, the list holds 2. An empty array yields an empty list, not null.
     */
    protected Result parseResult(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        int errorCode = jsonObject.optInt("error_code", -1);
        String error = jsonObject.optString("error_msg");

        ArrayList cards = null;
        if (errorCode == 0) {
            JSONArray jsonCards = jsonObject.optJSONArray("cards");
            if (null != jsonCards) {
                int count = jsonCards.length();
                cards = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    BindCardInfo card = BindCardInfo.fromJson(jsonCards
                            .optJSONObject(i));
                    if (card != null) {
                        cards.add(card);
                    }
                }
                PayModuleLogger.logInfo(TAG, "bindCards=",cards.toString());
            }
        }

        Result result = new Result();
        result.setErrorCode(errorCode);
        result.setErrorMsg(error);
        result.setCards(cards);
        return result;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        // Positions 0, 1 and 2 are the user id, access token and page. The first empty one ends
        // the method with null after an info log, before any map is built.
        Map<String, String> encodedParams = null;

        /*
         * 	检查 qihooId
         */
        String qihooId = getStringParam(0, params);

        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logInfo(TAG, "GetBindCards: qihooId is null!");
            return null;
        }

        // 检查 token
        String token = getStringParam(1, params);

        if (TextUtils.isEmpty(token)) {
            PayModuleLogger.logInfo(TAG, "GetBindCards: access token is null!");
            return null;
        }

        // 检查 page
        String page = getStringParam(2, params);
        if (TextUtils.isEmpty(page)) {
            PayModuleLogger.logInfo(TAG, "GetBindCards: require page is null!");
            return null;
        }

        // 构造参数列表.
        Map<String, String> mapParams = new TreeMap<String, String>();
        mapParams.put("user_id", qihooId);
        mapParams.put("app_key", DeviceInfoUtil.getAppKey(context));
        // t is the current time in milliseconds, so two calls yield different signed queries.
        mapParams.put("t", String.valueOf(System.currentTimeMillis()));
        mapParams.put("access_token", token);
        mapParams.put("page", page);

        // Called with only the context. quick_info and risk_control are added only when non-empty.
        String quickInfo = CreditUtil.buildCardParams(context);
        PayModuleLogger.logInfo(TAG, "quickInfo=",quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            mapParams.put("quick_info", quickInfo);
        }

        String riskControl = CreditUtil.buildDeviceParams(context);
        PayModuleLogger.logInfo(TAG, "riskControl=",riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            mapParams.put("risk_control", riskControl);
        }

        String query = DeviceInfoUtil.buildSignedQuery(mapParams,
                DeviceInfoUtil.getSignKey(context));
        PayModuleLogger.logInfo(TAG, "params length=",query.length());

        // the key is kept on the task so the response can be handled with it
        extraParam = DeviceInfoUtil.generateRandomKey();
        // The random key must exist before this call because it is the DES key for the signed
        // query. The same key is also sent, RSA-encrypted, as k, and the returned map holds only k
        // and d.
        query = EncryptUtil.encryptDesBase64(query, extraParam);
        String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(extraParam);

        encodedParams = new TreeMap<String, String>();
        encodedParams.put("k", encryptedKey);
        encodedParams.put("d", query);

        PayModuleLogger.logInfo(TAG, getUrl(), "?k=", encryptedKey, "&d=", query);

        return encodedParams;
    }

    /**
     * errorCode starts at -1 and cards may be null, so callers must handle a missing list as well
     * as an empty one.
     */
    public static class Result {
        private int errorCode = -1;
        private String errorMsg = null;
        private ArrayList cards = null;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setCards(ArrayList cards) {
            this.cards = cards;
        }

        public ArrayList getCards() {
            return cards;
        }
    }

}
