/*
 * Resolves launch settings for the plugin. Each getter uses the same three-step fallback: a named
 * extra on the launching intent, then a device or SDK lookup, then the literal "default".
 * TextUtils.isEmpty treats null and "" alike, so none of these getters returns null or an empty
 * string. A null intent just skips the first step.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

/**
 * 获取配置类方法
 */
public class LaunchParams {
    public static String getAppKey(Context context, Intent intent) {
        String key = "";
        if (intent != null)
            key = intent.getStringExtra("app_key");
        if (TextUtils.isEmpty(key))
            key = DeviceInfoUtil.getAppKey(context);
        if (TextUtils.isEmpty(key))
            key = "default";
        return key;
    }

    /**
     * Takes no context because its fallback version comes from Utils.getSdkVersion rather than
     * from a device lookup.
     */
    public static String getInsdkVersion(Intent intent) {
        String version = "";
        if (intent != null)
            version = intent.getStringExtra("insdk_version");
        if (TextUtils.isEmpty(version))
            version = Utils.getSdkVersion();
        if (TextUtils.isEmpty(version))
            version = "default";
        return version;
    }

    public static String getAppChannel(Context context, Intent intent) {
        String channel = "";
        if (intent != null)
            channel = intent.getStringExtra("app_channel");
        if (TextUtils.isEmpty(channel))
            channel = DeviceInfoUtil.getAppChannel(context);
        if (TextUtils.isEmpty(channel))
            channel = "default";
        return channel;
    }

    public static String getAppImei(Context context, Intent intent) {
        String imei = "";
        if (intent != null)
            imei = intent.getStringExtra("app_imei");
        // Unlike the other getters, this one skips the device lookup when context is null, so a
        // null context with no extra yields "default".
        if (TextUtils.isEmpty(imei) && context != null)
            imei = Utils.getDeviceId(context);
        if (TextUtils.isEmpty(imei))
            imei = "default";
        return imei;
    }
}
