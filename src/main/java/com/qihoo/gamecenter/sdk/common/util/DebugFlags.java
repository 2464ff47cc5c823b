/*
 * Central log sink: every method checks the mutable enabled switch before handing a message to
 * android.util.Log, or to ToastUtil in the case of showToast. Most methods take a module prefix
 * and a sub-tag, which are concatenated into the Log tag, plus varargs that join flattens into one
 * string. The log*, logArgs and trace variants either route through info, error or debug, or call
 * Log directly with a single tag.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.util.Log;

/**
 * <pre>
 * SDK的日志开关与日志输出(基于android.util.Log)
 *
 * 各模块的日志类(CommonLog/LoginLog/PayModuleLogger/SupportLog)都经由这里输出,
 * tag = 模块前缀 + 子tag, 例如 "CommonModule." + "Matrix";
 * 可变参数依次拼接为一条消息, Throwable 参数拼接其调用栈.
 *
 * 使用示例:
 * DebugFlags.info("CommonModule.", "subtag", "message ", param);
 * </pre>
 */
public class DebugFlags {

    /** 调试版本开关(调试期的参数检查等), 发布版本为false */
    public static final boolean DEBUG = false;

    /** 日志输出开关, 默认打开 */
    public static boolean enabled = true;

    public static void info(String prefix, String tag, Object... msgs) {
        if (enabled) {
            Log.i(prefix + tag, join(msgs));
        }
    }

    public static void error(String prefix, String tag, Object... msgs) {
        if (enabled) {
            Log.e(prefix + tag, join(msgs));
        }
    }

    public static void debug(String prefix, String tag, Object... msgs) {
        if (enabled) {
            Log.d(prefix + tag, join(msgs));
        }
    }

    public static void logInfo(String prefix, String tag, Object... msgs) {
        info(prefix, tag, msgs);
    }

    public static void logWarn(String prefix, String tag, Object... msgs) {
        if (enabled) {
            Log.w(prefix + tag, join(msgs));
        }
    }

    public static void logError(String prefix, String tag, Object... msgs) {
        error(prefix, tag, msgs);
    }

    /**
     * Arguments are written at debug level, not info.
     */
    public static void logArgs(String prefix, String tag, Object... args) {
        debug(prefix, tag, args);
    }

    /**
     * The single string still goes through join, so a null msg is written as "null".
     */
    public static void logDebug(String prefix, String tag, String msg) {
        debug(prefix, tag, msg);
    }

    public static void logDebugWithThrowable(String prefix, String tag, String msg, Throwable t) {
        if (enabled) {
            Log.d(prefix + tag, msg, t);
        }
    }

    /**
     * Unlike the prefixed methods, the tag is used as given.
     */
    public static void logThrowable(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * 流程跟踪日志(接口开始/结束等)
     */
    public static void trace(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * 调试提示: 日志打开时以Toast显示消息
     */
    public static void showToast(Context context, String msg) {
        if (enabled) {
            ToastUtil.show(context, msg);
        }
    }

    /**
     * 依次拼接消息, null 输出为 "null", Throwable 输出其调用栈
     */
    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        // A null array, as from passing (Object[]) null, yields an empty message instead of an
        // exception.
        if (msgs != null) {
            for (Object msg : msgs) {
                if (msg instanceof Throwable) {
                    // The newline comes first so the stack trace starts on its own line after any
                    // preceding text.
                    sb.append('\n').append(Log.getStackTraceString((Throwable) msg));
                } else {
                    // For example, the arguments ("a", null, 3) produce "anull3".
                    sb.append(msg);
                }
            }
        }
        return sb.toString();
    }
}
