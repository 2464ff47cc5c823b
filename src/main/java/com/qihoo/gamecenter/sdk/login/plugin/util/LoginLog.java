/*
 * Thin logging front that forwards every call to DebugFlags with the fixed prefix "LoginModule."
 * and the caller's class name. The short names i, d, debug and error only delegate to infoLog,
 * debugLog, debugLogWithThrowable and errorLog, so any change in behavior belongs in the
 * long-named methods.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/**
 * 用于调试的日志输出类
 */
public class LoginLog {

    private static final String LOGGER_NAME = "LoginModule.";

    public static void infoLog(String className, String message) {
        DebugFlags.logInfo(LOGGER_NAME, className, message);
    }

    /**
     * A call with exactly one String message binds to the String overload above and goes to
     * logInfo; every other argument list lands here and goes to logArgs.
     */
    public static void infoLog(String className, Object... parts) {
        DebugFlags.logArgs(LOGGER_NAME, className, parts);
    }

    public static void i(String className, String message) {
        infoLog(className, message);
    }

    public static void debug(String className, String message) {
        debugLog(className, message);
    }

    public static void d(String className, String message) {
        debugLog(className, message);
    }

    public static void d(String className, String message, Throwable t) {
        debugLogWithThrowable(className, message, t);
    }

    public static void error(String className, String message, Throwable throwable) {
        errorLog(className, message, throwable);
    }

    public static void errorLog(String className, String message, Throwable throwable) {
        // The message and throwable are passed to logArgs as two vararg entries, the same path
        // that logWithArgs uses.
        DebugFlags.logArgs(LOGGER_NAME, className, message, throwable);
    }

    public static void logWithArgs(String className, Object... args) {
        DebugFlags.logArgs(LOGGER_NAME, className, args);
    }

    public static boolean isLogEnabled() {
        // Reads the DebugFlags field directly, so the result reflects that flag's value at the
        // moment of the call.
        return DebugFlags.enabled;
    }

    public static void debugLog(String className, String message) {
        DebugFlags.logDebug(LOGGER_NAME, className, message);
    }

    public static void debugLogWithThrowable(String className, String message, Throwable t) {
        DebugFlags.logDebugWithThrowable(LOGGER_NAME, className, message, t);
    }
}
