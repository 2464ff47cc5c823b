/*
 * Runs a login and reports the outcome through a ResultCallback, using either a flow that goes
 * through the bound RemoteAccountService or a flow that logs in over the network. login() builds
 * the flow, adds it to tasks and starts it, and cleanup() in each flow removes it again. Both
 * flows take a login result, save the qid from its user object, then run an account check whose
 * response becomes the final success or failure JSON. The service flow falls back to the network
 * flow by calling login() again with loginFromService set. removeRemoteUser and getUserList call
 * the service on a new thread and invoke their callbacks on that thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.account.service.RemoteAccountService;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.task.NetworkResultHandler;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责处理登录的代理类
 */
public class AccountAgent {

    /**
     * Stays null until setAccountService is called. While it is null, every login takes the
     * network flow and both service threads report failure.
     */
    private RemoteAccountService accountService;

    /**
     * Set when the network login response or either flow's account check response is empty. An
     * empty service result does not set it, and nothing resets it.
     */
    private boolean authError = false;

    private Context context;

    private Intent intent;

    /**
     * Raw list of the flows that have been started, which keeps each one referenced while its
     * callbacks are pending.
     */
    protected ArrayList tasks = new ArrayList(1);

    public AccountAgent(Context ctx, Intent activityIntent) {
        context = ctx;
        intent = activityIntent;
    }

    /**
     * 根据本地是否有可用的servie，以及用户的登录方式，创建对应的登录任务流程处理
     * 
     * @param loginFromService
     *            servie登录是否失败
     */
    private LoginRequest createLoginTask(ResultCallback requestHandler, LoginParams config, boolean loginFromService) {
        LoginRequest task = null;
        // The network flow is used when no service is bound, when the caller passes
        // loginFromService as true, or when the login method is 4. A fallback from the service
        // flow therefore always takes the network path.
        if (accountService == null || loginFromService || config.getLoginMethod() == 4) {
            // 通过网络进行登录，并获取授权
            task = new SdkLoginFlow(config, requestHandler);
        } else {
            // 通过Service进行登录
            task = new ServiceLoginFlow(config, requestHandler);
        }
        return task;
    }

    public void setAccountService(RemoteAccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * startLogin hands the request to the bound service, serviceCallback checks the errno, and
     * authCallback turns the account check into the final result. It passes its creation time to
     * the base class, where the network flow passes -1.
     */
    private class ServiceLoginFlow extends LoginRequest {

        public ServiceLoginFlow(LoginParams c, ResultCallback requestHandler) {
            super(System.currentTimeMillis(), c, requestHandler);
        }

        @Override
        public void startLogin() {
            LoginDispatcher.dispatchTask(context, intent, config, accountService, serviceCallback);
        }

        /**
         * Returns null when the string does not parse or has no "user" object; parse errors are
         * only logged.
         */
        private JSONObject parseUserJson(String resultJson) {
            JSONObject userJson = null;
            try {
                JSONObject json = new JSONObject(resultJson);
                userJson = json.optJSONObject("user");
            } catch (Exception e) {
                LoginLog.logWithArgs("AccountAgent", "getUserJson error", e);
            }
            return userJson;
        }

        private TaskCallback serviceCallback = new TaskCallback() {

            private void handleServiceResult(String content) {

                boolean token_error = false;
                JSONObject oneKeyJson = null;
                // Empty content, or JSON that fails to parse, ends in the generic error built by
                // buildErrorJson(true).
                if (!TextUtils.isEmpty(content)) {
                    LoginLog.logWithArgs("AccountAgent", "LoginReqToService result length=" + content.length());
                    try {
                        oneKeyJson = new JSONObject(content);
                        // A result with no errno counts as -1, so it is treated as a failure.
                        int errno = oneKeyJson.optInt("errno", -1);
                        if (errno == 0) {
                            JSONObject userJson = parseUserJson(content);
                            if (userJson != null && userJson.has("qid")) {
                                LoginCookieUtils.saveQid(context, userJson.getString("qid"));
                            }
                            // errno 0 is not yet the final outcome; the account check response
                            // goes to authCallback, which decides it.
                            LoginDispatcher.dispatchAccountCheck(context, intent, config, authCallback);
                        } else {
                            // 错误码为5099或99102且有可用参数时，自动切换登录方式
                            if ((errno == 5099 || errno == 99102)
                                    && (!TextUtils.isEmpty(config.getPassword()) || !TextUtils.isEmpty(config
                                            .getToken()) || !TextUtils.isEmpty(config.getCookie()))) {
                                // This flow leaves tasks before its replacement is added by
                                // login().
                                cleanup();// 清除本节点
                                // The first credential present wins, in the order password, token,
                                // cookie. For example, with only a token set the method becomes 3.
                                if (!TextUtils.isEmpty(config.getPassword())) {
                                    config.setLoginMethod(2);
                                } else if (!TextUtils.isEmpty(config.getToken())) {
                                    config.setLoginMethod(3);
                                } else if (!TextUtils.isEmpty(config.getCookie())) {
                                    config.setLoginMethod(4);
                                }
                                // Passing true makes createLoginTask build a network flow with the
                                // same config. The return stops notifyFail from also running.
                                login(callback, config, true);
                                return;
                            }
                            // A failure without errno is given -1 before it is passed on.
                            if (!oneKeyJson.has("errno")) {
                                oneKeyJson.put("errno", -1);
                            }
                            notifyFail(oneKeyJson);
                        }
                    } catch (JSONException e) {
                        // A JSON error anywhere above falls through to the generic error below.
                        LoginLog.debugLogWithThrowable("AccountAgent", "handleAuthResult error!", e);
                        token_error = true;
                    }
                } else {
                    token_error = true;
                }

                if (token_error) {
                    LoginLog.logWithArgs("AccountAgent", "get qt failed!");
                    oneKeyJson = buildErrorJson(true);
                    notifyFail(oneKeyJson);
                }
            }

            @Override
            public void onResult(String content, Context context) {
                handleServiceResult(content);
            }

        };

        /**
         * Maps the account check response to the final result. An access_token becomes {errno:0,
         * data:response} and is sent through notifyDelayed. error_code becomes errno and errmsg,
         * with the message taken from "error". An object with errno is passed on unchanged.
         * Anything else is a generic failure.
         */
        private NetworkResultHandler authCallback = new NetworkResultHandler() {
            private void handleAuthResult(String content) {
                JSONObject oneKeyJson;
                boolean token_error = false;
                if (!TextUtils.isEmpty(content)) {
                    LoginLog.logWithArgs("AccountAgent", "LoginReqToSdk auth result received");
                    try {
                        LoginLog.logWithArgs("AccountAgent", "auth resultJson length=" + content.length());
                        JSONObject resultJson = new JSONObject(content);
                        if (resultJson.has("access_token")) {
                            oneKeyJson = new JSONObject();
                            oneKeyJson.put("errno", 0);
                            oneKeyJson.put("data", resultJson);
                            notifyDelayed(oneKeyJson);
                        } else if (resultJson.has("error_code")) {
                            oneKeyJson = new JSONObject();
                            String errorCode = resultJson.getString("error_code");
                            String errorMsg = resultJson.optString("error", "");
                            // A code such as "1005" becomes errno 1005. A non-numeric code throws
                            // NumberFormatException, which the catch of Exception turns into a
                            // generic failure.
                            oneKeyJson.put("errno", Integer.valueOf(errorCode));
                            oneKeyJson.put("errmsg", errorMsg);
                            notifyFail(oneKeyJson);
                        } else if (resultJson.has("errno")) {
                            notifyFail(resultJson);
                        } else {
                            token_error = true;
                        }
                    } catch (Exception e) {
                        LoginLog.debugLogWithThrowable("AccountAgent", "handle Token Result error!", e);
                        token_error = true;
                    }
                } else {
                    // An empty check response sets authError here, unlike an empty service result.
                    authError = true;
                    token_error = true;
                }
                if (token_error) {
                    LoginLog.logWithArgs("AccountAgent", "auth failed!");
                    oneKeyJson = buildErrorJson(false);
                    notifyFail(oneKeyJson);
                }
            }

            @Override
            public void onResult(String content, Context context) {
                // The response is read through getContentString() after the base handler has run,
                // not from the content argument.
                super.onResult(content, context);
                handleAuthResult(getContentString());
            }
        };

        @Override
        protected void cleanup() {
            tasks.remove(this);
        }
    }

    /**
     * startLogin sends the network login, loginCallback saves the qid and starts the account check
     * on errno 0, and authCallback maps the check response exactly as the service flow does. It
     * passes -1 where the service flow passes its creation time.
     */
    private class SdkLoginFlow extends LoginRequest {

        public SdkLoginFlow(LoginParams config, ResultCallback requestHandler) {
            super(-1l, config, requestHandler);
        }

        @Override
        protected void cleanup() {
            tasks.remove(this);
        }

        @Override
        public void startLogin() {
            LoginDispatcher.dispatchLogin(context, intent, config, loginCallback);
        }

        private void startAuth() {
            LoginDispatcher.dispatchAccountCheck(context, intent, config, authCallback);
        }

        private NetworkResultHandler loginCallback = new NetworkResultHandler() {
            private void handleLoginResult(Context context, String content) {
                boolean token_error = false;
                JSONObject oneKeyJson;
                if (!TextUtils.isEmpty(content)) {
                    LoginLog.logWithArgs("AccountAgent", "LoginReqToSdk login result length=" + content.length());
                    try {
                        JSONObject resultJson = new JSONObject(content);
                        // A missing errno counts as -1, and any non-zero result is passed to
                        // notifyFail unchanged.
                        int errno = resultJson.optInt("errno", -1);
                        if (errno == 0) {
                            JSONObject userJson = resultJson.optJSONObject("user");
                            if (userJson != null && userJson.has("qid")) {
                                LoginCookieUtils.saveQid(context, userJson.getString("qid"));
                            }
                            // The account check starts only after a successful login, so its
                            // result is the one the caller receives.
                            startAuth();
                        } else {
                            notifyFail(resultJson);
                        }
                    } catch (JSONException e) {
                        LoginLog.debugLogWithThrowable("AccountAgent", "handle login res error!", e);
                        token_error = true;
                    }
                } else {
                    // 登录服务器失败
                    authError = true;
                    token_error = true;
                }
                if (token_error) {
                    LoginLog.logWithArgs("AccountAgent", "get qt failed in sdk req");
                    // buildErrorJson(true) marks failures at the login stage; both account check
                    // handlers pass false.
                    oneKeyJson = buildErrorJson(true);
                    notifyFail(oneKeyJson);
                }
            }

            @Override
            public void onResult(String content, Context context) {
                super.onResult(content, context);
                handleLoginResult(context, getContentString());
            }

            @Override
            public void checkErrorCode(JSONObject obj, Context context) {
                // 错误码非0且没有登录token时，直接提示
                if (obj != null) {
                    int error_code;
                    // A missing or non-numeric error_code, or a missing error_msg, throws
                    // JSONException, which is only logged, so no error is shown. A null object is
                    // ignored.
                    try {
                        error_code = obj.getInt("error_code");
                        if (error_code != 0) {
                            if (TextUtils.isEmpty(LoginCookieUtils.getLoginToken())) {
                                showError(context, error_code, obj.getString("error_msg"), true);
                            }
                        }
                    } catch (JSONException e) {
                        LoginLog.debugLogWithThrowable("AccountAgent", "show toast error!", e);
                    }
                }
            }
        };

        /**
         * Same mapping as the service flow's check handler, e.g. {"error_code":"7","error":"x"}
         * becomes {"errno":7,"errmsg":"x"}.
         */
        private NetworkResultHandler authCallback = new NetworkResultHandler() {
            private void handleAuthResult(String content) {
                boolean token_error = false;
                JSONObject oneKeyJson;
                if (!TextUtils.isEmpty(content)) {
                    LoginLog.logWithArgs("AccountAgent", "LoginReqToSdk auth result received");
                    try {
                        LoginLog.logWithArgs("AccountAgent", "auth resultJson length=" + content.length());
                        JSONObject resultJson = new JSONObject(content);
                        if (resultJson.has("access_token")) {
                            oneKeyJson = new JSONObject();
                            oneKeyJson.put("errno", 0);
                            oneKeyJson.put("data", resultJson);
                            notifyDelayed(oneKeyJson);
                        } else if (resultJson.has("error_code")) {
                            oneKeyJson = new JSONObject();
                            String errorCode = resultJson.getString("error_code");
                            String errorMsg = resultJson.optString("error", "");
                            oneKeyJson.put("errno", Integer.valueOf(errorCode));
                            oneKeyJson.put("errmsg", errorMsg);
                            notifyFail(oneKeyJson);
                        } else if (resultJson.has("errno")) {
                            notifyFail(resultJson);
                        } else {
                            token_error = true;
                        }
                    } catch (Exception e) {
                        LoginLog.debugLogWithThrowable("AccountAgent", "reg sdk handle token error!", e);
                        token_error = true;
                    }
                } else {
                    // 获取授权失败
                    authError = true;
                    token_error = true;
                }
                if (token_error) {
                    LoginLog.logWithArgs("AccountAgent", "get token failed in sdk req");
                    oneKeyJson = buildErrorJson(false);
                    notifyFail(oneKeyJson);
                }
            }

            @Override
            public void onResult(String content, Context context) {
                super.onResult(content, context);
                handleAuthResult(getContentString());
            }
        };
    }

    /**
     * The flow is added to tasks before startLogin is called synchronously, so it stays referenced
     * while its callbacks are pending.
     */
    public void login(ResultCallback requestHandler, LoginParams config, boolean loginFromService) {
        final LoginRequest task = createLoginTask(requestHandler, config, loginFromService);
        tasks.add(task);
        task.startLogin();
    }

    /**
     * Logs out the given qid through the service on a worker thread. onComplete gets true only
     * when logout returns 0. It gets false when no service is bound, when errno is non-zero, or
     * when the call throws. The two-slot output array is only logged.
     */
    public void removeRemoteUser(final PasswordCallback callback, final String qid) {
        new Thread() {
            @Override
            public void run() {
                if (accountService != null) {
                    String pkn = context.getPackageName();
                    String appKey = LaunchParams.getAppKey(context, intent);
                    String[] sign = new String[2];
                    try {
                        int errno = accountService.logout(pkn, qid, appKey, sign);
                        LoginLog.logWithArgs("AccountAgent", "AccountService.logout errno=" + errno);
                        if (errno == 0) {
                            LoginLog.logWithArgs("AccountAgent", "result[0]=" + (sign[0] != null ? sign[0] : "null"));
                            LoginLog.logWithArgs("AccountAgent", "result[1]=" + (sign[1] != null ? sign[1] : "null"));
                            callback.onComplete(true, qid);
                            return;
                        }
                    } catch (Exception e) {
                        LoginLog.debugLogWithThrowable("AccountAgent", "remove remote user error!", e);
                    }
                }
                callback.onComplete(false, qid);
            }
        }.start();
    }

    /**
     * When errno is 0, result[1] is parsed as JSON and its "account" string is split on ';', so
     * "a;b" gives ["a","b"] and an empty string gives one empty element. Every other outcome,
     * including a missing key or a null result[1], calls onResult(null) on the worker thread.
     */
    public void getUserList(final StringArrayCallback callback) {
        new Thread() {
            @Override
            public void run() {
                if (accountService != null) {
                    String pkn = context.getPackageName();
                    String appKey = LaunchParams.getAppKey(context, intent);
                    String[] result = new String[2];
                    try {
                        int errno = accountService.getUserList(pkn, appKey, 10, result);
                        LoginLog.logWithArgs("AccountAgent", "AccountService.getUserList errno=" + errno);
                        if (errno == 0) {
                            LoginLog.logWithArgs("AccountAgent", "result[0]=" + (result[0] != null ? result[0] : "null"));
                            LoginLog.logWithArgs("AccountAgent", "result[1]=" + (result[1] != null ? result[1] : "null"));
                            String resultJson = result[1];
                            try {
                                JSONObject json = new JSONObject(resultJson);
                                String userList = json.getString("account");
                                String[] accountList = userList.split(";");
                                callback.onResult(accountList);
                                return;
                            } catch (JSONException e) {
                                LoginLog.debugLogWithThrowable("USER_LIST", "get remote user list js error!", e);
                            }
                        }
                    } catch (Exception e) {
                        LoginLog.debugLogWithThrowable("USER_LIST", "get remote user list error!", e);
                    }
                }
                callback.onResult(null);
            }
        }.start();
    }

    public boolean isServiceAvailable() {
        return accountService != null;
    }

    public RemoteAccountService getAccountService() {
        return accountService;
    }

    public boolean hasAuthError() {
        return authError;
    }
}
