/*
 * Asks a remote account service for authorization and converts its reply into the JSON the login
 * callback expects. runRequest collects the package name, account qid, app key, user type and
 * login URL, then calls requestAuth, which fills a two-slot array. Slot 1 feeds the error
 * statistics, the cookie and qid storage, and the result JSON. The task returns null when no
 * service is set or when any exception is thrown.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.account.service.RemoteAccountService;
import com.qihoo.gamecenter.sdk.common.account.AccountUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过免登接口登陆
 * 
 */
public class LoginByServiceTask extends BaseAsyncTask {

    private LoginParams loginInfo;
    private RemoteAccountService serviceApi;

    public LoginByServiceTask(Context context, Intent intent,
            LoginParams loginInfo, RemoteAccountService serviceApi) {
        super(context, intent);
        this.loginInfo = loginInfo;
        this.serviceApi = serviceApi;
    }

    /**
     * Always emits errno. Only for errno 0 does it add data, holding code (from auth_code) and
     * state, and user, taken from the reply's fields object. Example: errno 0 with
     * {"auth_code":"a","state":"s","fields":{}} gives
     * {"errno":0,"user":{},"data":{"code":"a","state":"s"}}.
     */
    private String buildResultJson(int errno, String result) {
        LoginLog.logWithArgs("Plugin.LoginByServiceTask", "result length: " + (result == null ? 0 : result.length()));

        JSONObject json = new JSONObject();
        try {
            json.put("errno", errno);
            if (errno == 0) {
                JSONObject dataJson = new JSONObject();

                // A reply that is not valid JSON throws here; the exception is caught, so the
                // output carries only errno.
                JSONObject temp = new JSONObject(result);
                dataJson.put("code", temp.optString("auth_code", ""));
                dataJson.put("state", temp.optString("state", ""));
                JSONObject userJson = temp.optJSONObject("fields");
                // Without a fields object, a user object is built from a single top-level value of
                // the reply.
                if (userJson == null) {
                    userJson = new JSONObject();
                    String fieldValue = temp.optString("");
                    if (fieldValue != null) {
                        userJson.put("", fieldValue);
                    }
                }
                json.put("user", userJson);
                json.put("data", dataJson);
            }
        } catch (JSONException e) {
            LoginLog.debugLogWithThrowable("Plugin.LoginByServiceTask", "", e);
        }

        String convertJsonString = json.toString();
        LoginLog.logWithArgs("Plugin.LoginByServiceTask", "convertJsonString length: "
                + convertJsonString.length());
        return convertJsonString;
    }

	@Override
	protected String runRequest(String... params) {
		// With no service, the listener receives null.
		if (serviceApi == null) {
			return null;
		}

		String pkgName = context.getPackageName();
		String qid = loginInfo.getAccount();
		String appKey = LaunchParams.getAppKey(context, intent);
		int userType = AccountUtil.getUserType(qid);
		String url = LoginUtils.getLoginUrl(context, loginInfo, intent);

		// requestAuth fills this array as an out-parameter; slot 0 is only logged by length, and
		// slot 1 is used below.
		String[] result = new String[2];
		try {
			int errno = serviceApi.requestAuth(pkgName, qid, appKey, userType,
					url, null, result);
			LoginLog.logWithArgs("Plugin.LoginByServiceTask",
					"result[0] length=" + (result[0] != null ? result[0].length() : 0));
			LoginLog.logWithArgs("Plugin.LoginByServiceTask",
					"result[1] length=" + (result[1] != null ? result[1].length() : 0));

			// 错误信息统计
			String errMsg = result[1];
			{
				// Every non-zero code except these two is sent to error statistics.
				if (errno != 0 && errno != 5099
						&& errno != 99102) {
					// 统计错误的信息
					LoginStatUtils.sendApiErrorStat(context, String.valueOf(errno), url,
							errMsg, true);
				}
			}

			// 更新用户数据
			handleUserData(context, errMsg);

			LoginLog.logWithArgs("Plugin.LoginByServiceTask", "errno:" + errno);
			// errno is passed through unchanged; only the reply text is reshaped.
			return buildResultJson(errno, errMsg);
		} catch (Exception e) {
			// Any exception from the service call or the steps after it ends here, and the task
			// returns null.
			LoginLog.debugLogWithThrowable("Plugin.LoginByServiceTask", "", e);
		}
		return null;
	}

    /**
     * Stores cookie and qid values from the reply through LoginCookieUtils. It returns true only
     * when a cookie was saved, and parse failures are logged and return false.
     */
    private boolean handleUserData(Context context, String result) {
        boolean ret = false;

        try {
            JSONObject json = new JSONObject(result);
            if (json != null) {
                if (json.has("")) {
                    LoginCookieUtils.saveCookie(json.getString(""), ";");
                    ret = true;
                }
                if (json.has("")) {
                    LoginCookieUtils.saveQid(context, json.getString(""));
                }
            }
        } catch (JSONException e) {
            LoginLog.debugLogWithThrowable("Plugin.LoginByServiceTask", "", e);
        }

        return ret;
    }
}
