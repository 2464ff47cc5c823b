/*
 * Queries and toggles Wi-Fi and mobile data, and reports airplane mode and overall connectivity.
 * Wi-Fi goes through WifiManager. Mobile data state and switching go through ReflectionUtils calls
 * on ConnectivityManager methods, or, at FROYO and below, on the telephony interface obtained from
 * TelephonyManager. The public mobile-data methods catch reflection failures: isGPRSEnabled then
 * reports false, and setGPRSEnabled opens a device-specific network settings screen instead.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;

/**
 * 网络连接工具类
 */
public class ConnectionUtils {

    /**
     * 判断是否开启wifi
     *
     * @param context
     * @return boolean
     */
    public static boolean isWifiEnabled(Context context) {
        return ((WifiManager) context.getSystemService(
                Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * 设置wifi开关
     *
     * @param ctx
     * @param bEnabled
     * @return 设置前wifi是否开启
     */
    public static boolean setWifiEnabled(Context ctx, boolean bEnabled) {
        boolean ret = isWifiEnabled(ctx);
        // Changes the state only when it differs from the request; e.g. with Wi-Fi on and bEnabled
        // true, nothing is called and true is returned.
        if (ret == !bEnabled) {
            ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE))
                    .setWifiEnabled(bEnabled);
        }
        return ret;
    }

    /**
     * 判断是否开启移动数据
     *
     * @param cm ConnectivityManager
     * @return boolean
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static boolean isMobileDataEnabled(ConnectivityManager cm)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Empty parameter types and arguments select the no-arg method; a null Boolean counts as
        // disabled.
        Boolean b = (Boolean) ReflectionUtils.invoke(cm, "getMobileDataEnabled",   new Class[] {}, new Object[] {});
        return b != null && b ;
    }

    /**
     * @param context
     * @return boolean
     */
    public static boolean isGPRSEnabled(Context context) {
        boolean isOpen = false;
        try {
            // Any exception, including a reflection failure, is logged and reported as false.
            isOpen = queryMobileDataEnabled(context);
        } catch (Exception e) {
            CommonLog.info("ConnectionTools", "isGPRSEnabled Exception",
                    e.toString());
        }
        return isOpen;
    }
    /**
     * 开启移动网络连接, 失败时打开网络设置页面
     *
     * @param context
     * @param enabled
     * @return 是否打开了网络设置页面
     */
    public static boolean setGPRSEnabled(Context context, boolean enabled) {
        boolean start_setting = false;
        try {
            // Any exception marks the attempt as failed, and finally then opens the settings
            // screen; a successful call returns false.
            setMobileDataEnabledInternal(context, enabled);
        } catch (Exception e) {
            CommonLog.info("ConnectionTools", "setGPRSEnabled Exception",
                    e.toString());
            start_setting = true;
        } finally {
            if (start_setting) {
                openNetworkSettings(context);
            }
        }
        return start_setting;
    }

    /**
     * 开启移动数据
     *
     * @param context
     * @param on
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static void setMobileDataEnabledInternal(Context context, boolean on)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = isMobileDataEnabled(conMgr);
        // Nothing is invoked when the current state already matches the request.
        if (mobileDataEnabled != on) {
            // Above FROYO (API 8) the ConnectivityManager setter is called with a boolean; at
            // FROYO and below, the telephony interface toggles the default APN type and data
            // connectivity instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                Class[] paramClasses = {Boolean.TYPE};
                Object[] args = new Object[1];
                args[0] = Boolean.valueOf(on);
                ReflectionUtils.invoke(conMgr, "setMobileDataEnabled",  paramClasses, args);
            } else {
                Object itelephony = getTelephonyInterface(context);
                if (itelephony != null) {
                    // Each direction makes two calls: the default APN type first, then data
                    // connectivity. A null interface skips both calls without raising an
                    // exception.
                    if (!on) {
                        ReflectionUtils.invoke(itelephony, "disableApnType", new Class[] {String.class}, new Object[] {"default"});
                        ReflectionUtils.invoke(itelephony, "disableDataConnectivity", new Class[] {}, new Object[] {});
                    } else {
                        ReflectionUtils.invoke(itelephony, "enableApnType", new Class[] {String.class}, new Object[] {"default"});
                        ReflectionUtils.invoke(itelephony, "enableDataConnectivity", new Class[] {}, new Object[] {});
                    }
                }
            }
        }
    }

    /**
     * @param context
     * @return boolean
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Reads the system setting as a string and counts only "1" as on, so a missing setting
        // gives false.
        return "1".equals(Settings.System.getString(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON));
    }

    /**
     * @param context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return false;
            } else {
                NetworkInfo[] info = connManager
                        .getAllNetworkInfo();
                if (info != null) {
                    // Returns true as soon as any network is connected or connecting; a null
                    // manager, a null array, no active network or any thrown error gives false.
                    for (NetworkInfo anInfo : info) {
                        // One of the network is on or is connecting, then
                        // consider the network is connected
                        if (anInfo.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 打开网络设置
     *
     * @param context
     */
    private static void openNetworkSettings(Context context) {
        String pkg;
        String cls;
        // Picks the settings activity by device: two listed model names first, then one listed
        // manufacturer, and otherwise the phone app's settings.
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;

        if (model.equalsIgnoreCase("ME525") || model.equalsIgnoreCase("MB525")) {
            pkg = "com.motorola.blur.datamanager.app";
            cls = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            pkg = "com.android.settings";
            cls = "com.android.settings.WirelessSettings";
        } else {
            pkg = "com.android.phone";
            cls = "com.android.phone.Settings";
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setClassName(pkg, cls);
            // A null context skips the launch, and a missing activity is caught and logged.
            if (null != context) {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            CommonLog.error("ConnectionTools", e.toString());
        }
    }

    /**
     * 查询移动网络是否开启
     *
     * @param context
     * @return boolean
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private static boolean queryMobileDataEnabled(Context context)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isMobileDataEnabled(conMgr);
    }

    /**
     * 获取getTelephonyInterface
     *
     * @param context
     * @return Object
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private static Object getTelephonyInterface(Context context)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The reflective call returns the interface as a plain Object, so callers can reach its
        // methods only through further reflection.
        return ReflectionUtils.invoke(telephonyService, "getITelephony", null, null);
    }
}
