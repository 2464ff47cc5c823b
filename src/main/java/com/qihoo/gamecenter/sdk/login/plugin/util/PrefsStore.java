/*
 * Wraps two SharedPreferences stores behind static getters and setters. Methods with Plugin in the
 * name use a private file named gamecenter_sdk_plugin_pre, and all others use the app's default
 * preferences. Each store is fetched on the first call that needs it and then cached in a static
 * field, so later Context arguments do not change which store is used. Every write goes through
 * commit, which writes synchronously before returning; its boolean result is discarded.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefsStore {
    /**
     * Cached default preferences; null until getDefaultPrefs first runs.
     */
    private static SharedPreferences defaultPrefs = null;
    /**
     * Cached plugin-file preferences; null until getPluginPrefs first runs.
     */
    private static SharedPreferences pluginPrefs = null;

    public static String getMemoryPassword(Context ctx) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        // Returns null when nothing was stored under this key.
        return prefs.getString("memory_password_key", null);
    }

    public static void setMemoryPassword(Context ctx, String password) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putString("memory_password_key", password);
        editor.commit();
    }

    public static void saveInt(Context ctx, String key, int value) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void savePluginLong(Context ctx, String key, long value) {
        SharedPreferences prefs = getPluginPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveString(Context ctx, String key, String value) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void savePluginBoolean(Context ctx, String key, boolean value) {
        SharedPreferences prefs = getPluginPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getCurrentUser(Context ctx) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        return prefs.getString("qihoo_login_service_curruser", null);
    }

    public static void setMemoryUsername(Context ctx, String username) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putString("memory_username_key", username);
        editor.commit();
    }

    public static void savePluginString(Context ctx, String key, String value) {
        SharedPreferences prefs = getPluginPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getMemoryUsername(Context ctx) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        return prefs.getString("memory_username_key", null);
    }

    public static void setCurrentUser(Context ctx, String username) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        Editor editor = prefs.edit();
        editor.putString("qihoo_login_service_curruser", username);
        editor.commit();
    }

    /**
     * Unlike the other string readers, a missing key yields "" instead of null.
     */
    public static String getStringOrEmpty(Context ctx, String key) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        return prefs.getString(key, "");
    }

    public static boolean isUserExperienceEnabled(Context ctx) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        // Defaults to enabled when the flag was never written.
        return prefs.getBoolean("user_experience_key", true);
    }

    public static int getInt(Context ctx, String key) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return prefs.getInt(key, 0);
    }

    /**
     * Fetched from the first Context passed; later calls return the cached instance whatever
     * Context they receive.
     */
    private static SharedPreferences getDefaultPrefs(Context ctx) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        return defaultPrefs;
    }

    private static SharedPreferences getPluginPrefs(Context ctx) {
        if (pluginPrefs == null) {
            // MODE_PRIVATE restricts the file to this app.
            pluginPrefs = ctx.getSharedPreferences("gamecenter_sdk_plugin_pre", Context.MODE_PRIVATE);
        }

        return pluginPrefs;
    }

    public static boolean getPluginBoolean(Context ctx, String key) {
        SharedPreferences prefs = getPluginPrefs(ctx);
        return prefs.getBoolean(key, false);
    }

    public static long getPluginLong(Context ctx, String key) {
        SharedPreferences prefs = getPluginPrefs(ctx);
        // Returns 0 for a missing key, so the pop methods in LoginStatUtils return 0 before any
        // save.
        return prefs.getLong(key, 0);
    }

    public static String getPluginString(Context ctx, String key) {
        SharedPreferences prefs = getPluginPrefs(ctx);
        // Returns null for a missing key, unlike getStringOrEmpty.
        return prefs.getString(key, null);
    }
}
