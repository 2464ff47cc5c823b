/*
 * Writes log lines under one shared tag, prefixing each message with a caller label. Three public
 * static flags switch each level on or off, and Setting can change them at runtime.
 */
package com.pelvaro.sdk360;

import android.util.Log;

//log
public class Deb {
	public static String logTag = "KZXYMsg";
	public static boolean isLogD = true;
	public static boolean isLogE = true;
	public static boolean isLogW = true;

	public static void d(String tag, String msg) {
		if (isLogD) {
			Log.d(logTag, tag + ":" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isLogE) {
			Log.e(logTag, tag + ":" + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isLogW) {
			Log.w(logTag, tag + ":" + msg);
		}
	}
}
