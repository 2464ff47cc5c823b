/*
 * Looks up an installed package by name and turns its manifest meta-data into a LocalAppInfo, or
 * null when no such package is installed.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 查找本机已安装的应用
 */
public class LocalAppFinder {

    /**
     * @return 应用的SDK配置(manifest的 &lt;meta-data&gt; QIHOO_APP_KEY, QIHOO_APP_ID, 没有的一项为""), 未安装时为null
     */
    public static LocalAppInfo findApp(Context context, String pkg) {
        try {
            // GET_META_DATA is required, since without it info.metaData is null and both values
            // would come back empty.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            return new LocalAppInfo(metaData(info.metaData, "QIHOO_APP_KEY"), metaData(info.metaData, "QIHOO_APP_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String metaData(Bundle metaData, String name) {
        // The Bundle may hold non-string values, so an integer 123 becomes "123". A missing Bundle
        // or key gives "".
        Object value = metaData != null ? metaData.get(name) : null;
        return value != null ? String.valueOf(value) : "";
    }
}
