/*
 * Requests a verification code for an order. The user id and access token come from extras on the
 * Intent given to the constructor; everything else comes from positional params. buildParams signs
 * a sorted map, returns the encrypted "k"/"d" map, keeps the random key in extraParam and stores
 * params[3] in mobileNum. toResult later passes mobileNum to
 * GetVerifyCodeTask.VerifyResult.setInterval, so buildParams must run before a reply is parsed.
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

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 收银台 获取短信验证码Task
 */
public class GetMo9VerifyCodeTask extends HttpAsyncTask {

    /**
     * Set from params[3] in buildParams and passed to setInterval by toResult when the reply's
     * code is 0.
     */
    private String mobileNum;
    /**
     * Source of the user id and token; a null intent makes buildParams return null.
     */
    private Intent intent;

    public GetMo9VerifyCodeTask(Context context, Intent intent, ResultListener resultListener) {
        super(context, resultListener, true);
        this.intent = intent;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return toResult(jsonObject);
    }

    @Override
    protected String getUrl() {
        return "http://api.example/credit/getpin.json";
    }

    @Override
    protected String buildUrl(Context context, String... strings) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        TreeMap treeMap = null;
        if(intent == null) {
            PayModuleLogger.logWarn("OAGetMo9VerifyCodeTask", "Intent is null!");
            return null;
        }

        String qid = intent.getStringExtra("qihoo_user_id");
        if(TextUtils.isEmpty(qid)) {
            PayModuleLogger.logWarn("OAGetMo9VerifyCodeTask", "Qid is null!");
            return null;
        }
        String accessToken = intent.getStringExtra("access_token");
        if(TextUtils.isEmpty(accessToken)) {
            PayModuleLogger.logWarn("OAGetMo9VerifyCodeTask", "Access token is null!");
            return null;
        }
        // The positions differ from the other tasks here: params[0] is the inner trade code, [1]
        // the order id, [2] the number sent as mobile_num, and [3] the value kept in mobileNum.
        String innerTradeCode = getStringParam(0, params);
        if(TextUtils.isEmpty(innerTradeCode)) {
            PayModuleLogger.logWarn("OAGetMo9VerifyCodeTask", "Inner Trade Code is null!");
            return null;
        }
        // An empty order id is only logged. The request goes on and the value is put into order_id
        // as it is.
        String orderID = getStringParam(1, params);
        if(TextUtils.isEmpty(orderID)) {
            PayModuleLogger.logWarn("OAGetMo9VerifyCodeTask", "Order Id is null!");
        }
        String mobileNumber = getStringParam(2, params);
        mobileNum = getStringParam(3, params);

        treeMap = new TreeMap();
        treeMap.put("user_id", qid);
        treeMap.put("access_token", accessToken);
        treeMap.put("inner_trade_code", innerTradeCode);
        treeMap.put("order_id", orderID);
        treeMap.put("app_key", DeviceInfoUtil.getAppKey(context));
        treeMap.put("mobile_num", mobileNumber);

        // The signed string is built from the six entries above before the random key exists; the
        // two steps are independent.
        String signStr = DeviceInfoUtil.signParams(treeMap, DeviceInfoUtil.getSignKey(context));

        this.extraParam = DeviceInfoUtil.generateRandomKey();
        String post_data = EncryptUtil.encryptDesBase64(signStr, this.extraParam);
        String encryptedKey = RsaUrlCipher.getInstance().encryptUrlSafe(this.extraParam);

        treeMap = new TreeMap();
        treeMap.put("k", encryptedKey);
        treeMap.put("d", post_data);
        PayModuleLogger.logInfo("OAGetMo9VerifyCodeTask", getUrl(), "?k=", encryptedKey, "&d=", post_data);

        return treeMap;
    }

    /**
     * Returns null for a null reply, or when error_code is missing or -1. Any other code gives a
     * result with that code and the "error" text, which defaults to "". Only code 0 also records
     * "interval" (default 0) for mobileNum through the static setInterval.
     */
    protected GetVerifyCodeTask.VerifyResult toResult(JSONObject json) {
      if (json != null) {
            int code = json.optInt("error_code", -1);
            String msg = json.optString("error", "");
            int interval = json.optInt("interval", 0);

            if (code != -1) {
              GetVerifyCodeTask.VerifyResult result = new GetVerifyCodeTask.VerifyResult();
              result.setErrorCode(code);
              result.setError(msg);
              switch(code) {
                case 0:
                  GetVerifyCodeTask.VerifyResult.setInterval(this.mobileNum, interval, msg);
                  return result;
              }
                return result;
            }
      }
        return null;
    }

}
