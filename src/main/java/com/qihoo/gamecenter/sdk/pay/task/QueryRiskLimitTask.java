/*
 * Fetches a user's pin_amount and list of valid amounts. buildParams hands off to
 * buildRequestParams, which needs only the user id and token. It signs a three-entry sorted map
 * and returns the encrypted "k"/"d" map, keeping the random key in extraParam. parseContent sends
 * the reply to toResult, which fills a QueryRiskLimitResult and sets the amounts only when
 * error_code is 0.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收银台 信用卡 查询风控限额
 *
 */
public class QueryRiskLimitTask extends HttpAsyncTask {

    public QueryRiskLimitTask(Context context, ResultListener resultListener) {
        super(context, resultListener, true);
    }

    /**
     * params[0] is the user id and params[1] the access token. Either one empty yields null; any
     * further params are not read.
     */
    private Map buildRequestParams(Context context, String... params) {
        TreeMap treeMap = null;
        String qihooId = getStringParam(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLogger.logWarn("MMQueryRiskLimitTask", "QueryRiskLimit: qihooId is null!");
            return null;
        }

        String access_token = getStringParam(1, params);
        if (TextUtils.isEmpty(access_token)) {
            PayModuleLogger.logWarn("MMQueryRiskLimitTask", "QueryRiskLimit: access token is null!");
            return null;
        }

        treeMap = new TreeMap();
        treeMap.put("user_id", qihooId);
        treeMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        treeMap.put("access_token", access_token);

        // Signs access_token, app_key and user_id, in that sorted order.
        String signParams = DeviceInfoUtil.signParams(treeMap, DeviceInfoUtil.getSignKey(context));

        // Always true in this class, so the encrypted "k"/"d" map is what gets returned.
        if (isCancelEnabled()) {
            this.extraParam = DeviceInfoUtil.generateRandomKey();
            String postData = EncryptUtil.encryptDesBase64(signParams, this.extraParam);
            String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(this.extraParam);
            treeMap = new TreeMap();
            treeMap.put("k", encryptedKey);
            treeMap.put("d", postData);
            PayModuleLogger.logInfo("MMQueryRiskLimitTask", getUrl(), "?k=", encryptedKey, "&d=", postData);
        }
        return treeMap;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return toResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return "http://api.example/bankpay/query_limit.json";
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
     * Returns null only for a null reply. A missing error_code becomes -1 and the result fails.
     * The message falls back from "error" to "error_msg".
     */
    protected QueryRiskLimitResult toResult(JSONObject jsonObject) {
        QueryRiskLimitResult result = null;
        if (jsonObject != null) {
            result = new QueryRiskLimitResult();
            result.errorCode = jsonObject.optInt("error_code", -1);
            result.errorMsg = jsonObject.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = jsonObject.optString("error_msg");
            }
            if (result.isSuccess()) {
                // On success, a missing pin_amount defaults to 20000. On failure pinAmount stays
                // 0, the long default.
                result.pinAmount = jsonObject.optLong("pin_amount", 20000);
                // validAmounts stays null when the array is missing or the reply failed. Otherwise
                // it has the same length as the array, with entries that cannot be read as numbers
                // set to -1, e.g. [100, "x", 500] gives {100, -1, 500}.
                JSONArray amountArray = jsonObject.optJSONArray("valid_amounts");
                if (amountArray != null) {
                    int amountCount = amountArray.length();
                    result.validAmounts = new long[amountCount];
                    for (int i=0; i<amountCount; i++) {
                        long amount = amountArray.optLong(i, -1);
                        result.validAmounts[i] = amount;
                    }
                }
            }
        }
        return result;
    }

    /**
     * errorCode starts at -1, so isSuccess needs an explicit 0 in the reply. errorMsg is filled
     * but has no getter.
     */
    public static class QueryRiskLimitResult {
        private int errorCode = -1;
        private long pinAmount;
        private long[] validAmounts;
        private String errorMsg;

        public long getPinAmount() {
            return pinAmount;
        }

        public long[] getValidAmounts() {
            return this.validAmounts;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }
    }

}
