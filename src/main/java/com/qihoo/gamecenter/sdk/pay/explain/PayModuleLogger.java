/*
 * Forwards toast and log calls to DebugFlags, passing the fixed tag "PayModule." on each log call
 * so pay-module messages share one tag.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

public class PayModuleLogger {
    private static final String tag = "PayModule.";

    public static void showToast(Context context, String msg) {
        DebugFlags.showToast(context, msg);
    }

    public static void logInfo(String msg, Object... args) {
        DebugFlags.logInfo(tag, msg, args);
    }

    public static void logWarn(String msg, Object... args) {
        DebugFlags.logWarn(tag, msg, args);
    }

    public static void logError(String msg, Object... args) {
        DebugFlags.logError(tag, msg, args);
    }
}
