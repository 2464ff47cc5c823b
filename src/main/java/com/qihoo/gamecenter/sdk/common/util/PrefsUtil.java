/*
 * Reads and writes primitive values in a single private SharedPreferences file shared by every
 * caller. Each put calls commit, so the write finishes synchronously on the calling thread before
 * the method returns.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的配置存储, 所有模块共用一个SharedPreferences文件
 */
public class PrefsUtil {

    /**
     * Renaming this file makes every value stored under the old name unreachable.
     */
    private static final String PREFS_NAME = "qihoo_gamecenter_sdk_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的值, 没有时为null
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        // Reading a key that was stored as another type, such as one written by putLong, throws
        // ClassCastException from SharedPreferences; this applies to every getter here.
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * @return 保存的值, 没有时为0
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * @return 保存的值, 没有时为0
     */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    /**
     * The put overloads choose the stored type from the argument's static type. For example,
     * put(ctx, k, 5) stores an int, which is readable with getInt but not with getLong.
     */
    public static void put(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }
}
