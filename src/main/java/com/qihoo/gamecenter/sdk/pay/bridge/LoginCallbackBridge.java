/*
 * Converts a login result string into the payload handed back to the waiting activity.
 * onActivityReady parses msg, copies errno to error_code and sets data. On a nonzero errno data is
 * the incoming data object; when data is absent it is an empty string; on success it is a new
 * object holding only access_token and expires_in, and a prefetch dispatch also starts. The
 * finally block then passes the built JSON to the activity's callback and finishes it, whatever
 * happened before.
 */
package com.qihoo.gamecenter.sdk.pay.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.login.plugin.layer.LoginLayer;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchTaskModule;

import org.json.JSONObject;

public class LoginCallbackBridge extends LoginLayer {

	@Override
	public void onActivityReady(Activity act, String msg) {
		JSONObject resultJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(msg)) {
                JSONObject json = new JSONObject(msg);
                if (json != null) {
                    int errno = json.optInt("errno");
                    resultJson.put("error_code", errno);
                    JSONObject dataJson = json.optJSONObject("data");
                    // Example: {"errno":0} with no data yields {"error_code":0,"data":""}, while
                    // an empty msg skips parsing and yields "{}".
                    if (errno != 0 || dataJson == null) {
                        if(dataJson == null) {
                        	resultJson.put("data", "");
                        	
                        } else {
                        	resultJson.put("data", dataJson);
                        }
                    } else {
                        String accessToken = dataJson.optString("access_token");
                        String expiresin = dataJson.optString("expires_in");
                        JSONObject resultData = new JSONObject();
                        resultData.put("access_token", accessToken);
                        resultData.put("expires_in", expiresin);
                        resultJson.put("data", resultData);
                        
                        //执行预拉取
                        new PrefetchTaskModule().dispatch(act, null, null);
                    }
                }
            }
        } catch (Exception e) {
            PayModuleLogger.logError("LoginBridge", e.toString());
        } finally {
            CallbackActivity cbAct = (CallbackActivity) act;
            cbAct.execCallback(resultJson.toString());
            act.finish();
        }
	}

}
