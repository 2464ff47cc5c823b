/*
 * Collects login statistics: it reduces request URLs to an API label, keeps the last login and
 * registration timings in plugin preferences, and reports failed API calls to a report endpoint.
 * sendApiErrorStat runs extractApiFromUrl on a background thread. That method in turn uses
 * extractApiName and getQueryParam to read a method name from an encrypted query parameter.
 * Timings are written by the save methods and read by the pop methods, which reset the stored
 * value, so a second pop without a new save returns the reset value.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LoginStatUtils {

    /**
     * Returns a URL-encoded label. An empty url gives "zhushouservicelogin" when zhushou is set,
     * else "". A URL with the fixed api.php prefix whose encrypted parad parameter names a method
     * gives the fixed intf URL naming that method. Any other URL loses its query, e.g. "a/b?x=1"
     * becomes "a/b" and is then encoded to "a%2Fb".
     */
    public static String extractApiFromUrl(String url, boolean zhushou) {
        LoginLog.logWithArgs("Plugin.LoginStatUtils", "extractApiFromUrl Entry! url length = ", url == null ? 0 : url.length());
        String res = "";
        if (TextUtils.isEmpty(url)) {
            res = zhushou ? "zhushouservicelogin" : "";
        } else {
            if (url.startsWith("https://passport.example/api.php?")) {
                String temp = extractApiName(url);
                if (!TextUtils.isEmpty(temp)) {
                    res = "http://login.example/intf.php?method=" + temp;
                    if (zhushou) res += "&type=zhushouservicelogin";
                } else {
                    // When no method name can be recovered, the full url, query included, is kept.
                    res = url;
                }
            } else {
                int index = url.indexOf("?");
                // The check is index > 0, so a url that begins with '?' is kept whole.
                res = index > 0 ? url.substring(0, index) : url;
            }
        }
        LoginLog.logWithArgs("Plugin.LoginStatUtils", "extract res = ", res);
        // If encoding throws, the unencoded label is returned.
        try {
            res = URLEncoder.encode(res, "UTF-8");
        } catch (Exception e) {
            //do nothing
        }
        return res;
    }

    /**
     * Strips the fixed prefix and takes the parad value. It URL-decodes that value, DES-decrypts
     * it from Base64 with the key from QucIntfUtil, and reads method from the decrypted query
     * text. Returns "" when nothing follows the prefix or parad is absent.
     */
    private static String extractApiName(String url) {
        String temp = url.substring("https://passport.example/api.php?".length());
        if (!TextUtils.isEmpty(temp)) {
            String value0 = getQueryParam(temp, "parad");
            if (!TextUtils.isEmpty(value0)) {
                value0 = EncryptUtil.urlDecode(value0);
                String key = QucIntfUtil.getKey();
                value0 = EncryptUtil.decryptDesBase64(value0, key);
                return getQueryParam(value0, "method");
            }
        }
        return "";
    }

    /**
     * Scans "k=v&k=v" text, and the first entry whose name equals key wins. An entry needs a name
     * and at least one value piece, so "k=" is skipped. Only the text up to a second '=' is
     * returned, e.g. "k=a=b" yields "a". Returns "" when nothing matches.
     */
    private static String getQueryParam(String params, String key) {
        String[] entries = params.split("&");
        for (String entry : entries) {
            if (!TextUtils.isEmpty(entry)) {
                String[] subs = entry.split("=");
                if (subs != null && subs.length >= 2 && subs[0].equals(key))
                    return subs[1];
            }
        }
        return "";
    }

    public static void saveLoginTimeCost(Context ctx, long last_login_time_cost) {
        LoginLog.logWithArgs("Plugin.LoginStatUtils", "saveLoginTimeCost4Stat cost = ", last_login_time_cost);
        PrefsStore.savePluginLong(ctx, "last_login_time_cost", last_login_time_cost);
    }

    /**
     * Reads the stored cost, which is 0 when never saved, and then resets it to 0, so a second
     * call without a new save returns 0.
     */
    public static long popLoginTimeCost(Context ctx) {
        long res = PrefsStore.getPluginLong(ctx, "last_login_time_cost");
        PrefsStore.savePluginLong(ctx, "last_login_time_cost", 0L);
        return res;
    }

    public static void saveRegisterTimeCost(Context ctx, long last_reg_time_cost, String type) {
        LoginLog.logWithArgs("Plugin.LoginStatUtils", "saveRegisterTimeCost4Stat cost = ", last_reg_time_cost, " type = ", type);
        PrefsStore.savePluginLong(ctx, "last_reg_time_cost", last_reg_time_cost);
        PrefsStore.savePluginString(ctx, "last_reg_type", type);
    }

    /**
     * Same read-then-reset pattern as popLoginTimeCost, applied to the registration cost.
     */
    public static long popRegisterTimeCost(Context ctx) {
        long res = PrefsStore.getPluginLong(ctx, "last_reg_time_cost");
        PrefsStore.savePluginLong(ctx, "last_reg_time_cost", 0L);
        return res;
    }

    /**
     * Resets the type to "". The first read before any save therefore returns null (the
     * getPluginString default), and later reads return "" until the next save.
     */
    public static String popRegisterType(Context ctx) {
        String res = PrefsStore.getPluginString(ctx, "last_reg_type");
        PrefsStore.savePluginString(ctx, "last_reg_type", "");
        return res;
    }

    /**
     * Does nothing for an empty url. Otherwise a fire-and-forget thread builds the report URL and
     * posts content, so the caller never waits and the server reply is only logged.
     */
    public static void sendApiErrorStat(final Context ctx, final String errcode,
                                        final String url, final String content, final boolean zhushou) {
        LoginLog.logWithArgs("Plugin.LoginStatUtils", "sendApiErrorStat entry! errcode = ",
                errcode, " url length = ", url == null ? 0 : url.length(), " content = ", content);
        if (!TextUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String sdkver = Utils.getAppId();
                    String appid = DeviceInfoUtil.getAppId(ctx);
                    // mid is a digest of the device id, not the raw id.
                    String mid = DigestUtil.digest(Utils.getDeviceId(ctx));
                    long time = System.currentTimeMillis();
                    // api is already URL-encoded by extractApiFromUrl, so it is appended directly.
                    String api = extractApiFromUrl(url, zhushou);
                    String url_sdkver = "sdkver=" + sdkver;
                    String url_appid = "appid=" + appid;
                    String url_errcode = "errcode=" + errcode;
                    String url_api = "api=" + api;
                    String url_mid = "mid=" + mid;
                    String url_time = "t=" + String.valueOf(time);
                    String url_report = "http://gc.example/gamecenter/failedreport?";
                    url_report += url_sdkver;
                    url_report += "&" + url_appid;
                    url_report += "&" + url_errcode;
                    url_report += "&" + url_api;
                    url_report += "&" + url_mid;
                    url_report += "&" + url_time;
                    LoginLog.logWithArgs("Plugin.LoginStatUtils", "url = ", url_report);
                    // A null content is sent as an empty form field, so the POST body always
                    // carries the content key.
                    String body = content;
                    if (body == null) {
                        body = "";
                    }
                    ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new ParamPair("content", body));
                    String res = HttpServerAgentWrap.postList(ctx, list, url_report);
                    LoginLog.logWithArgs("Plugin.LoginStatUtils", "res = ", res);
                }
            }).start();
        }
    }

    /**
     * Minimal NameValuePair whose name and value are fixed at construction; here it carries the
     * single content form field for HttpServerAgentWrap.postList.
     */
    private static class ParamPair implements NameValuePair {
        private String name;
        private String value;

        ParamPair(String n, String v) {
            name = n;
            value = v;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
