/*
 * Thin static wrappers over android.util.Log, one per level used. Each passes tag, message and
 * throwable through unchanged.
 */
package com.zentero.framework;

import android.util.Log;

/**
 * 日志输出.
 */
public final class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
