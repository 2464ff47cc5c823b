/*
 * Looks up the installed version code of any package by name, using 0 for a package that is not
 * installed.
 */
package com.qihoo.gamecenter.sdk.suspend.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用的信息
 */
public class PackageUtil {

    /**
     * @return 应用的versionCode, 未安装时为0
     */
    public static int getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is mapped to 0; other exceptions reach the caller.
            return 0;
        }
    }
}
