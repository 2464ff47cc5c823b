/*
 * Static front for login state. Most methods pass straight through to AccountState (session key,
 * account, token, channel, user name, test and debug flags) or to CookieStore (cookies, qid, user
 * id, login token). saveQid also stores the qid in plugin preferences. saveCookie splits one
 * delimited string before handing the parts to CookieStore. clearLoginData resets AccountState and
 * then blanks the individual fields through their own setters.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;

/**
 * 登录Cookie工具
 */
public final class LoginCookieUtils {

    /**
     * 设置日志等级
     * 
     * @param level 日志等级
     */
    public static void setLogLevel(int level) {
        AccountState.setLogLevel(level);
    }

    public static void saveQid(Context context, String qid) {
        CookieStore.setQid(qid);
        // The qid is written both to CookieStore and to plugin preferences under this key, so it
        // can be read back from either place.
        PrefsStore.savePluginString(context, "gamecenter_sdk_plugin_key_qid", qid);
    }

    /**
     * 保存会话sessionKey
     * 
     * @param sessionKey sessionKey
     */
    public static void setSessionKey(String sessionKey) {
        AccountState.setSessionKey(sessionKey);
    }

    /**
     * 输出调试日志开关设置
     *
     * @param enable 调试开关
     */
    public static void setDebugEnabled(boolean enable) {
        AccountState.setDebugEnabled(enable);
    }

    public static boolean saveCookie(String cookie, String separator) {
        LoginLog.logWithArgs("LoginCookieUtils",
                new Object[] { "saveCookie(String cookie, String separator) --> separator=" + separator + "，" + " Cookie = " + cookie });
        // Returns false without saving when the cookie is null or empty or does not contain the
        // separator; otherwise it returns the result of saveCookies. indexOf matches the separator
        // literally, while split treats it as a regular expression. For example, separator ";" on
        // "a=1;b=2" saves the two entries "a=1" and "b=2".
        return (!TextUtils.isEmpty(cookie)) && (cookie.indexOf(separator) != -1) && (saveCookies(cookie.split(separator)));
    }

    public static boolean saveCookies(String[] cookies) {
        return CookieStore.saveCookies(cookies);
    }

    public static String[] loadCookies() {
        return CookieStore.loadCookies();
    }

    public static String getLoginToken() {
        return CookieStore.getLoginToken();
    }

    /**
     * 保存用户登录Name
     * 
     * @param userName 用户登录Name
     */
    public static void setUserName(String userName) {
        AccountState.setUserName(userName);
    }

    /**
     * 设置测试模式
     * 
     * @param test 测试模式开关
     */
    public static void setTestMode(boolean test) {
        AccountState.setTestMode(test);
    }

    /**
     * 清空登录数据
     */
    public static void clearLoginData() {
        // After AccountState.clear, the session key is set to null, while account, token and
        // channel are each set to an empty string through their own setters.
        AccountState.clear();
        setSessionKey(null);
        setAccount("");
        setToken("");
        setChannel("");
    }

    /**
     * 保存帐号
     * 
     * @param account 帐号
     */
    public static void setAccount(String account) {
        AccountState.setAccount(account);
    }

    /**
     * 获取用户id
     */
    public static String getUserId() {
        return CookieStore.getUserId();
    }

    /**
     * token
     * 
     * @param token 用户登录token
     */
    public static void setToken(String token) {
        AccountState.setToken(token);
    }

    /**
     * 保存登录环境
     * 
     * @param env 登录环境
     */
    public static void setChannel(String env) {
        AccountState.setChannel(env);
    }

    /**
     * 是否登录
     * 
     * @return true 登录，false 未登录
     */
    public static boolean isLoggedIn() {
        return AccountState.isLoggedIn();
    }

    /**
     * 保存昵称
     * 
     * @param nickname 昵称
     */
    public static void setNickname(String nickname) {
        AccountState.setNickname(nickname);
    }
}
