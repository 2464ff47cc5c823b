/*
 * A deprecated TaskCallback that keeps the raw response string and shows any non-zero error it
 * carries. onResult calls the overridable onStart hook, stores the string, parses it and passes
 * the object to handleErrorCode. Subclasses can later call getContent, which parses the stored
 * string again and returns its content object. Parse failures are logged and treated as no result.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @see TaskCallback
 */
@Deprecated
public class LegacyTaskCallback extends TaskCallback {

    /**
     * The last string passed to onResult; getContent reparses it on every call, so it always
     * reflects the most recent result.
     */
    private String networkResult;

    /**
     * 解析resp成为JSONObject
     *
     * @return JsonObject
     */
    private JSONObject parseResult() {
        JSONObject jsonResult = null;
        // A null or empty string yields null without any parse attempt.
        if(!TextUtils.isEmpty(networkResult)) {
            try {
                jsonResult = new JSONObject(networkResult);
            } catch (JSONException e) {
                CommonLog.error("BaseTaskTermination", e.toString());
            }
        }
        return jsonResult;
    }

    /**
     * An empty hook that runs first in each onResult, before the result is stored.
     */
    public void onStart() {

    }

    /**
     * 显示错误提示
     *
     * @param ctx
     * @param errCode
     * @param errMsg
     * @param isConnectError
     */
    protected void showError(Context ctx, int errCode, String errMsg, boolean isConnectError) {
        DeviceInfoUtil.showError(ctx, errCode, errMsg, isConnectError);
    }

    /**
     * @param networkResult 网络请求结果
     */
    protected void setNetworkResult(final String networkResult) {
        this.networkResult = networkResult;
        CommonLog.info("BaseTaskTermination", "setNetworkResult = ", this.networkResult);
    }

    @Override
    public void onResult(String result, Context context) {
        onStart();
        setNetworkResult(result);
        // This call and getContent each build a fresh JSONObject from the same stored string.
        handleErrorCode(parseResult(), context);
    }

    /**
     *
     * @param jsonResult
     * @param ctx
     */
    protected void handleErrorCode(JSONObject jsonResult, Context ctx) {
        // A null JSON object or null context skips error display; optInt defaults to 0, so a
        // missing code counts as success.
        if(jsonResult != null && ctx != null){
            int nErrorCode = jsonResult.optInt("error_code", 0);
            if (nErrorCode != 0) {
                String sErrorMsg = jsonResult.optString("error_msg");
                if (!TextUtils.isEmpty(sErrorMsg)) {
                    showError(ctx, nErrorCode, sErrorMsg, false);
                }
            }
        }
    }

    /**
     * 返回content的JSONObject
     *
     * @return jsonResult JSONObject
     */
    protected JSONObject getContent() {
        JSONObject jsonResult = parseResult();
        JSONObject jsonContent = null;
        if (jsonResult != null) {
            jsonContent = jsonResult.optJSONObject("content");
        }
        return jsonContent;
    }

}
