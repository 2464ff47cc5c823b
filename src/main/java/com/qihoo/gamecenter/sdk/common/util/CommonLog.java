package com.qihoo.gamecenter.sdk.common.util;

/**
 * <pre>
 * DebugFlags扩展类,使用方法同DebugFlags, 自动带modular标识
 *
 * 使用示例:
 * CommonLog.info("subtag", "message");
 * CommonLog.info("subtag", "message", param);
 *
 * CommonLog.error("subtag", "message");
 * CommonLog.error("subtag", "message", param);
 * </pre>
 */
public class CommonLog {

    public static void info(String subTag, Object... msg) {
        // Every tag gets the "CommonModule." prefix, and the message parts are passed on to
        // DebugFlags as given.
        DebugFlags.info("CommonModule.", subTag, msg);
    }

    public static void error(String subTag, Object... msg) {
        DebugFlags.error("CommonModule.", subTag, msg);
    }

}
