/*
 * Fetches the user's balance through a signed URL. buildUrl checks the user id and access token,
 * signs app_key, user_id, sign_attr and access_token, and appends the query to the balance
 * endpoint, while getUrl and buildParams return null. parseContent hands the JSON reply to
 * parseResult, which gives a Result holding the error code and balance.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 网络异步任务: 获取余额.
 *
 */
public class GetBalanceTask extends HttpAsyncTask {

    public GetBalanceTask(Context context, ResultListener resultListener) {
        super(context, resultListener, false);
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected String buildUrl(Context context, String... params) {

        // Position 0 is the user id and position 1 the access token. If either is empty, a warning
        // is logged and null is returned instead of a URL.
        String qid = getStringParam(0, params);
        if (TextUtils.isEmpty(qid)) {
            PayModuleLogger.logWarn("GetQihooBiBalanceTask", "GetBalanceTask: Qid is null!");
            return null;
        }

        String token = getStringParam(1, params);
        if (TextUtils.isEmpty(token)) {
            PayModuleLogger.logWarn("GetQihooBiBalanceTask", "GetBalanceTask: Access Token is null!");
            return null;
        }

        Map<String, String> mapParams = new TreeMap<String, String>();
        mapParams.put("app_key", DeviceInfoUtil.getAppKey(context));
        mapParams.put("user_id", qid);
        mapParams.put("sign_attr", "1");
        mapParams.put("access_token", token);

        // The signed query string returned here becomes the URL's whole query, appended after "?".
        String query = DeviceInfoUtil.buildSignedQuery(mapParams,
                DeviceInfoUtil.getSignKey(context));
        String url = "https://pay.gamecenter.example/internal/pay_user_balance_v2.json?" + query;

        return url;
    }

    /**
     * A null body gives null. A missing error_code becomes -1, so isSuccess is false. A missing
     * balance becomes 0, and a missing timestamp falls back to the device clock in milliseconds.
     */
    protected Result parseResult(JSONObject jsonobject) {
        Result result = null;
        if (jsonobject != null) {
            result = new Result();
            result.errorCode = jsonobject.optInt("error_code", -1);
            result.error = jsonobject.optString("error");
            result.timestamp = jsonobject.optLong("timestamp", System.currentTimeMillis());
            result.balance = jsonobject.optLong("balance", 0);
        }
        return result;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return null;
    }

    public static class Result {
        /**
         * Starts at -1, so a Result never filled by parseResult does not report success.
         */
        private int errorCode = -1;
        private String error;

        private long balance;
        private long timestamp;

        public int getErrorCode() {
            return this.errorCode;
        }

        public long getBalance() {
            return this.balance;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

    }

}
