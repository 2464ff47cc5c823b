/*
 * Requests an SMS verification code for a card payment and tracks how long the user must wait
 * before asking again. buildParams reads the user id and access token from the Intent and the
 * order id and phone number from params, then signs them. It sends the query DES-encrypted under a
 * random key, with that key RSA-encrypted, as k and d. On error code 0, parseResult records the
 * server's interval and message in a static map keyed by order id, which the VerifyResult static
 * methods later read back as a countdown.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetVerifyCodeTask extends HttpAsyncTask {

    /**
     * Holds the qihoo_user_id and access_token extras that buildParams checks before anything
     * else.
     */
    private Intent intent = null;
    private static final String TAG = "OAGetVerifyCodeTask";

    public GetVerifyCodeTask(Context context, Intent intent, ResultListener resultListener) {
        super(context, resultListener, true);
        this.intent = intent;
    }

    @Override
    protected Object parseContent(JSONObject content) {
        return parseResult(content);
    }

    @Override
    protected String getUrl() {
        return "http://pay.gamecenter.example/bankpay/getverify.json";
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    /**
     * A null reply gives null. error and order_id default to empty strings and interval to 0. Only
     * error code 0 stores a record, so a failed request leaves any earlier countdown for that
     * order untouched.
     */
    protected VerifyResult parseResult(JSONObject json) {
        if (json == null) {
            return null;
        }
        int errorCode = json.optInt("error_code", -1);
        VerifyResult result = new VerifyResult();
        result.setErrorCode(errorCode);
        result.setError(json.optString("error", ""));
        result.orderId = json.optString("order_id", "");
        int interval = json.optInt("interval", 0);

        switch (errorCode) {
            case 0:
                VerifyResult.setInterval(result.orderId, interval, result.getError());
                break;
        }

        return result;
    }

    @SuppressWarnings("null")
    @Override
    protected Map buildParams(Context context, String... params) {
        // Checks run in the order user id, token, order id, phone. The first empty one logs a
        // warning and returns null, so no request map is built.
        Map<String, String> mapParams = null;
        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            PayModuleLogger.logWarn(TAG, "@GetBankTask: Qid is NULL!");
            return null;
        }

        String token = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(token)) {
            PayModuleLogger.logWarn(TAG, "@GetBankTask: Access token is NULL!");
            return null;
        }

        String orderId = getStringParam(0, params);
        if (TextUtils.isEmpty(orderId)) {
            PayModuleLogger.logWarn(TAG, "@GetBankTask: OrderId is NULL!");
            return null;
        }

        String mobileNumber = getStringParam(1, params);
        if (TextUtils.isEmpty(mobileNumber)) {
            PayModuleLogger.logWarn(TAG, "@GetBankTask: Mobile number is NULL!");
            return null;
        }

        mapParams = new TreeMap<String, String>();
        mapParams.put("app_key", DeviceInfoUtil.getAppKey(context));
        mapParams.put("user_id", qid);
        mapParams.put("order_id", orderId);
        mapParams.put("access_token", token);
        mapParams.put("card_phone", mobileNumber);
        // t is the current time in milliseconds, so each call produces a different signed query.
        mapParams.put("t", String.valueOf(System.currentTimeMillis()));

        String query = DeviceInfoUtil.buildSignedQuery(mapParams,
                DeviceInfoUtil.getSignKey(context));
        PayModuleLogger.logInfo(TAG, "http://pay.gamecenter.example/bankpay/getverify.json");

        // the key is kept on the task so the response can be handled with it
        extraParam = DeviceInfoUtil.generateRandomKey();
        // The random key made just before is the DES key here. The plain map is then replaced by a
        // new one carrying only k and d.
        query = EncryptUtil.encryptDesBase64(query, extraParam);
        String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(extraParam);
        mapParams = new TreeMap<String, String>();
        mapParams.put("k", encryptedKey);
        mapParams.put("d", query);

        PayModuleLogger.logInfo(TAG, getUrl(), "?k=", encryptedKey, "&d=", query);

        return mapParams;
    }

    public static class VerifyResult {

        private int errorCode;
        private String error;
        private String orderId;

        /**
         * Shared by every task instance and keyed by order id. A new record for the same order
         * replaces the old one, which restarts its countdown.
         */
        private static HashMap intervals = new HashMap();

        /**
         * Ignores an empty order id. Stores the interval together with the current time. The first
         * extra string, if any, becomes the message; otherwise the message is an empty string.
         */
        public static void setInterval(String orderId, long interval, String... params) {
            PayModuleLogger.logInfo(TAG, "SetNewInterval BindId: ", orderId, " | Interval: ", interval);
            if (!TextUtils.isEmpty(orderId)) {
                IntervalRecord record = new IntervalRecord();
                record.setInterval(interval);
                record.setTimestamp(System.currentTimeMillis());
                record.setMsg((null != params) && params.length > 0 ? params[0] : "");
                intervals.put(orderId, record);
            }
        }

        /**
         * Only changes the message of an existing record; an empty or unknown order id does
         * nothing.
         */
        public static void setResponseMsg(String orderId, String msg) {
            PayModuleLogger.logInfo(TAG, "SetResponseMsg BindId: ", orderId, " | Msg: ", msg);
            if (!TextUtils.isEmpty(orderId)) {
                IntervalRecord record = (IntervalRecord) intervals.get(orderId);
                if (null != record) {
                    record.setMsg(msg);
                }
            }

        }

        /**
         * Returns the seconds still to wait, with elapsed time truncated to whole seconds. For
         * example, an interval of 60 stored 25.9 s ago gives 60 - 25 = 35. Once more than 60 whole
         * seconds have passed it gives 0. A stored interval of zero or less is returned unchanged,
         * and an empty or unknown order gives 0.
         */
        public static long getInterval(String orderId) {
            long interval = 0;
            if (!TextUtils.isEmpty(orderId)) {
                IntervalRecord record = (IntervalRecord) intervals.get(orderId);
                if (null != record) {
                    interval = record.getInterval();
                    long timel = record.getTimestamp();
                    if (interval > 0) {
                        long count = (System.currentTimeMillis() - timel) / 1000;

                        if (count > interval) {
                            interval = 0;
                        } else {
                            interval -= count;
                        }
                    }
                }
            }
            PayModuleLogger.logInfo(TAG, "GetInterval BindId: ", orderId, " | Interval: ", interval);
            return interval;
        }

        /**
         * Returns an empty string for an empty or unknown order id. Otherwise it returns the
         * stored message, which is null if setResponseMsg was given null.
         */
        public static String getResponseMsg(String orderId) {
            String msg = "";
            if (!TextUtils.isEmpty(orderId)) {
                IntervalRecord record = (IntervalRecord) intervals.get(orderId);
                if (null != record) {
                    msg = record.getMsg();
                }
            }
            return msg;
        }

        @SuppressWarnings("unused")
		public int getErrorCode() {
            return this.errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setError(String error) {
            this.error = error;
        }

        @SuppressWarnings("unused")
		public String getError() {
            return this.error;
        }

    }

    /**
     * One countdown entry: the interval in seconds, the System.currentTimeMillis value when it was
     * stored, and the server message.
     */
    private static class IntervalRecord {
        private long interval;
        private long timestamp;
        private String msg;

        public long getInterval() {
            return this.interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getMsg() {
            return this.msg;
        }
    }

}
