/*
 * Static helpers the SDK uses around requests: manifest meta-data lookups, parameter signing with
 * an MD5 over sorted pairs, random DES key strings, dp/sp conversion, lenient number parsing,
 * device identifiers read from system services, and network, SIM and foreground checks plus an
 * error toast. Meta-data lookups all go through getMetaData, which turns any miss into "". Many
 * public methods are aliases that delegate to one implementation, so changes in behaviour belong
 * in that implementation. The only shared object is the SecureRandom used for keys.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * <pre>
 * 应用配置、设备信息、参数签名等工具方法.
 *
 * 应用配置取自应用manifest中 &lt;application&gt; 下的 &lt;meta-data&gt;:
 * QIHOO_APP_ID, QIHOO_APP_KEY, QIHOO_PRIVATE_KEY, QIHOO_CHANNEL (没有时为"").
 * QIHOO_PRIVATE_KEY 是应用与服务器共享的签名密钥(getSignKey 等).
 * </pre>
 */
public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";

    /** SDK版本 */
    private static final String SDK_VERSION = "1.0.0";

    /** 客户端类型: Android版SDK(与支付参数 platform_id=2 一致) */
    private static final int CLIENT_TYPE = 2;

    /** 随机密钥的长度: 用作DES密钥和IV, 必须是8个字符 */
    private static final int RANDOM_KEY_LENGTH = 8;

    /**
     * Holds 62 letters and digits; nextInt over its length picks each one with equal chance.
     */
    private static final String RANDOM_KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Created once and reused by every generateRandomKey call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** wap接入点(经代理上网, 见 HttpExecutor.getApnProxy) */
    private static final String[] WAP_APNS = {"cmwap", "uniwap", "3gwap", "ctwap"};

    /** 中国移动的 MCC+MNC */
    private static final String[] CMCC_OPERATORS = {"46000", "46002", "46004", "46007", "46008"};

    /** 没有权限时 WifiInfo.getMacAddress 返回的固定值 */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    // ------------------------------------------------------------ 应用配置

    public static String getAppId(Context context) {
        // An absent key gives "" rather than null, so callers should test with isEmpty.
        return getMetaData(context, "QIHOO_APP_ID");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "QIHOO_APP_KEY");
    }

    public static String getPrivateKey(Context context) {
        return getMetaData(context, "QIHOO_PRIVATE_KEY");
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "QIHOO_CHANNEL");
    }

    /**
     * 同 getChannel
     */
    public static String getAppChannel(Context context) {
        return getChannel(context);
    }

    /**
     * @return 签名密钥(= getPrivateKey)
     */
    public static String getSignKey(Context context) {
        return getPrivateKey(context);
    }

    /**
     * 同 getSignKey
     */
    public static String getSignSecret(Context context) {
        return getSignKey(context);
    }

    /**
     * 同 getSignKey
     */
    public static String getAppSecret(Context context) {
        return getSignKey(context);
    }

    /**
     * 同 getSignKey
     */
    public static String getSecretKey(Context context) {
        return getSignKey(context);
    }

    /**
     * @return 开放平台的client id(= getAppKey)
     */
    public static String getClientId(Context context) {
        return getAppKey(context);
    }

    /**
     * @return 客户端类型, Android版SDK为2
     */
    public static int getClientType(Context context) {
        // The context argument is ignored; the result is always the constant.
        return CLIENT_TYPE;
    }

    /**
     * @return SDK版本
     */
    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    /**
     * @return 支付请求的来源(src)参数: 应用的渠道, 没有配置时为 "default"
     */
    public static String getSrc(Context context) {
        String channel = getChannel(context);
        // An empty or missing channel maps to "default"; for example, a manifest with no
        // QIHOO_CHANNEL gives src "default".
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    /**
     * @return 通行证接口地址追加的查询串: "from=" + 本应用的来源标识
     */
    public static String getUrlParam(Context context) {
        // The tag from QucIntfUtil is appended as-is, without URL encoding.
        return "from=" + QucIntfUtil.getContextFromTag(context);
    }

    /**
     * @return HTTP请求的User-Agent, 如 "360GameSDK/1.0.0 (Linux; Android 15; Pixel 8)"
     */
    public static String getUserAgent(Context context) {
        return "360GameSDK/" + getSdkVersion(context) + " (Linux; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    private static String getMetaData(Context context, String name) {
        try {
            // GET_META_DATA is required; without it the metaData bundle is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data at all.
            Object value = metaData != null ? metaData.get(name) : null;
            // String.valueOf keeps non-string meta-data usable: an integer value 12345 declared in
            // the manifest comes back as "12345".
            return value != null ? String.valueOf(value) : "";
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.error(TAG, "getMetaData ", name, ": ", e.toString());
            return "";
        }
    }

    // ------------------------------------------------------------ 参数签名

    /**
     * 对参数签名, 并把 sign 放入参数
     *
     * @return 带签名的查询串, 见 signInto
     */
    public static String sign(Map<String, String> params, String secret) {
        // All four public signing names delegate here, so each of them also writes "sign" into the
        // caller's map.
        return signInto(params, secret);
    }

    /**
     * 同 sign
     */
    public static String signParams(Map<String, String> params, String secret) {
        return signInto(params, secret);
    }

    /**
     * 同 sign
     */
    public static String buildSignedQuery(Map<String, String> params, String secret) {
        return signInto(params, secret);
    }

    /**
     * 同 sign
     */
    public static String buildSignedParams(Map<String, String> params, String secret) {
        return signInto(params, secret);
    }

    /**
     * 签名: 除 sign 和空值外的参数按名排序, base = "k1=v1&k2=v2..."(值不编码),
     * sign = md5(base + secret) 的小写十六进制. sign 放入 params
     * (有的调用者签名后直接提交 params).
     *
     * @return "k1=v1&k2=v2...&sign=..." (值做UTF-8的url编码)
     */
    private static String signInto(Map<String, String> params, String secret) {
        // TreeMap sorts keys in natural, case-sensitive String order (uppercase before lowercase),
        // so the signed base string does not depend on the caller's map order.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An existing sign entry is excluded, so signing the same map twice gives the same
            // result. Null and empty values are dropped from both the base and the query rather
            // than being sent as "k=".
            if (!"sign".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        StringBuilder base = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // A separator goes before every pair except the first; for example, {b=2, a=1} gives
            // the base "a=1&b=2".
            if (base.length() > 0) {
                base.append('&');
                query.append('&');
            }
            base.append(entry.getKey()).append('=').append(entry.getValue());
            // The base hashes raw values while the query carries them URL-encoded, so a value
            // containing spaces is hashed as written but sent encoded.
            query.append(entry.getKey()).append('=').append(EncryptUtil.urlEncode(entry.getValue()));
        }
        // The secret is appended with no separator: base "a=1&b=2" with secret "k" hashes
        // "a=1&b=2k".
        String sign = DigestUtil.md5(base.toString() + secret);
        // The signature is written back after hashing so that callers posting params directly also
        // send it; this replaces any sign value the map already held.
        params.put("sign", sign);
        // When every value is empty, the query is just "sign=" plus md5 of the secret alone, with
        // no leading &.
        if (query.length() > 0) {
            query.append('&');
        }
        return query.append("sign=").append(sign).toString();
    }

    // ------------------------------------------------------------ 随机密钥

    /**
     * @return 8个字符(字母和数字)的随机串, 用作DES密钥
     */
    public static String generateRandomKey() {
        // Eight draws from 62 symbols give 62^8, about 2.2e14, possible keys.
        StringBuilder sb = new StringBuilder(RANDOM_KEY_LENGTH);
        for (int i = 0; i < RANDOM_KEY_LENGTH; i++) {
            sb.append(RANDOM_KEY_CHARS.charAt(RANDOM.nextInt(RANDOM_KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 同 generateRandomKey
     */
    public static String randomKey() {
        return generateRandomKey();
    }

    /**
     * 同 generateRandomKey
     */
    public static String generateToken() {
        return generateRandomKey();
    }

    // ------------------------------------------------------------ 尺寸

    /**
     * @return dp 对应的像素数(四舍五入)
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 1.5 is 15.0 and becomes 15, while 3dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 同 dip2px
     */
    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * 同 dip2px
     */
    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * 按用户的字体缩放调整字号: 返回 sp 字号对应的 dp 值
     * (调用者以 TypedValue.COMPLEX_UNIT_DIP 设置字号)
     */
    public static float scaleTextSize(Context context, float sp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // scaledDensity/density is the user's font scale. For example, 14sp at density 2 with
        // scaledDensity 2.6 gives 14*2.6/2 = 18.2.
        return sp * dm.scaledDensity / dm.density;
    }

    /**
     * 同 scaleTextSize (调用者以 TypedValue.COMPLEX_UNIT_DIP 设置字号)
     */
    public static float spToPx(Context context, float sp) {
        return scaleTextSize(context, sp);
    }

    // ------------------------------------------------------------ 数字

    /**
     * @param s 整数串(如金额, 单位分), 可带首尾空白
     * @return 数值, null或不是整数时为0
     */
    public static long parseLong(String s) {
        if (s == null) {
            return 0L;
        }
        try {
            // trim lets " 150 " parse as 150, while "1.5", an empty string or a value beyond the
            // long range throws and becomes 0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 同 parseLong
     */
    public static long parseAmount(String s) {
        return parseLong(s);
    }

    /**
     * 同 parseLong
     */
    public static long toLong(String s) {
        return parseLong(s);
    }

    // ------------------------------------------------------------ 设备信息

    /**
     * @return 设备标识: IMEI, 取不到时为 ANDROID_ID, 都取不到时为""
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is read only when getImei yields "".
        String id = getImei(context);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Settings.Secure.getString can return null, which is why the final guard is needed.
        return id != null ? id : "";
    }

    /**
     * @return IMEI, 取不到(无权限等)时为""
     */
    public static String getImei(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission. Catching
            // RuntimeException also covers a null TelephonyManager, which surfaces as a
            // NullPointerException.
            return nonNull(getTelephonyManager(context).getDeviceId());
        } catch (RuntimeException e) {
            CommonLog.info(TAG, "getImei: ", e.toString());
            return "";
        }
    }

    /**
     * @return IMSI, 取不到(无SIM卡、无权限等)时为""
     */
    public static String getImsi(Context context) {
        try {
            return nonNull(getTelephonyManager(context).getSubscriberId());
        } catch (RuntimeException e) {
            CommonLog.info(TAG, "getImsi: ", e.toString());
            return "";
        }
    }

    /**
     * @return 本机号码, 取不到时为""
     */
    public static String getMobileNumber(Context context) {
        try {
            return nonNull(getTelephonyManager(context).getLine1Number());
        } catch (RuntimeException e) {
            CommonLog.info(TAG, "getMobileNumber: ", e.toString());
            return "";
        }
    }

    /**
     * @return WLAN的MAC地址, 取不到时为""
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null anywhere along the chain (no WifiManager, no connection info, no address)
            // ends as "".
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            // The fixed value returned without permission is treated as unknown, so it also
            // becomes "".
            return mac != null && !UNKNOWN_MAC.equals(mac) ? mac : "";
        } catch (RuntimeException e) {
            CommonLog.info(TAG, "getMac: ", e.toString());
            return "";
        }
    }

    /**
     * @return 登录用户的qid(UserSession.getQid), 未登录时为""
     */
    public static String getQid(Context context) {
        // The context is ignored; the qid comes from the static UserSession.
        return nonNull(UserSession.getQid());
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    // ------------------------------------------------------------ 状态判断

    /**
     * @return 当前网络是否wap接入点(cmwap/uniwap/3gwap/ctwap)
     */
    public static boolean isWapNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // On mobile connections the extra info holds the APN name. Lower-casing with Locale.US
        // lets "CMWAP" match, and startsWith also accepts names with a suffix, such as "cmwap2".
        String apn = info != null ? info.getExtraInfo() : null;
        if (!TextUtils.isEmpty(apn)) {
            apn = apn.toLowerCase(Locale.US);
            for (String wap : WAP_APNS) {
                if (apn.startsWith(wap)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return 是否飞行模式
     */
    public static boolean isAirMode(Context context) {
        return ConnectionUtils.isAirplaneModeOn(context);
    }

    /**
     * @return SIM卡是否中国移动的
     */
    public static boolean isCmcc(Context context) {
        String operator = null;
        try {
            // A missing TelephonyManager or a refused call is logged here, and the IMSI fallback
            // below is tried next.
            operator = getTelephonyManager(context).getSimOperator();
        } catch (RuntimeException e) {
            CommonLog.info(TAG, "isCmcc: ", e.toString());
        }
        if (TextUtils.isEmpty(operator)) {
            // The IMSI begins with the same MCC+MNC digits. getImsi returns "" rather than null,
            // so the loop below never sees a null operator.
            operator = getImsi(context);
        }
        for (String cmcc : CMCC_OPERATORS) {
            // Matches on a 5-digit prefix: "46002..." matches, while "46001" does not.
            if (operator.startsWith(cmcc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 能否显示悬浮窗: 应用有悬浮窗权限, 且应用在前台
     */
    public static boolean canShowFloatView(Context context) {
        // On API 23 and later, overlay permission is a runtime setting; below 23 this check is
        // skipped and only the foreground test applies.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this process's own entry decides the result; a null list or no matching pid
                // gives false.
                if (process.pid == pid) {
                    // Any importance other than IMPORTANCE_FOREGROUND, including visible or
                    // service, counts as not in the foreground.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 以Toast提示请求的错误
     *
     * @param errCode        错误码, 0 表示成功(不提示)
     * @param errMsg         错误信息
     * @param isConnectError 是否网络连接错误: 是则提示检查网络, 否则提示 errMsg
     */
    public static void showError(Context context, int errCode, String errMsg, boolean isConnectError) {
        // Zero means success, so nothing is logged or shown.
        if (errCode == 0) {
            return;
        }
        CommonLog.info(TAG, "showError errCode=", errCode, ", errMsg=", errMsg, ", connectError=", isConnectError);
        // A connection error always shows the fixed check-network string and ignores errMsg.
        String msg = isConnectError
                ? StringTable.getString(StringTable.StringKey.pls_check_net_then_retry) : errMsg;
        // An empty errMsg on a non-connection error shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, msg);
        }
    }
}
