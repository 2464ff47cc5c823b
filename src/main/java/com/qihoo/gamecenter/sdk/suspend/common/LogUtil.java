/*
 * Logging wrapper for the floating-menu module. Each method forwards to the matching DebugFlags
 * call with the fixed "FloatModule." prefix and the caller's sub-tag, so DebugFlags decides where,
 * and whether, the output appears.
 */
package com.qihoo.gamecenter.sdk.suspend.common;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/**
 * <pre>
 * 悬浮菜单模块的日志, 经由DebugFlags输出, tag = "FloatModule." + 子tag
 *
 * 使用示例:
 * LogUtil.log("subtag", "message");
 * LogUtil.error("subtag", throwable);
 * </pre>
 */
public class LogUtil {

    private static final String PREFIX = "FloatModule.";

    public static void log(String tag, String msg) {
        DebugFlags.info(PREFIX, tag, msg);
    }

    public static void debug(String tag, String msg) {
        DebugFlags.debug(PREFIX, tag, msg);
    }

    public static void error(String tag, Throwable t) {
        DebugFlags.error(PREFIX, tag, t);
    }
}
