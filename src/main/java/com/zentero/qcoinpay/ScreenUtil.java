/*
 * Locks an activity to its current portrait or landscape orientation and reports the screen size
 * in pixels from display metrics cached in one static field.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕方向与尺寸.
 */
final class ScreenUtil {

	/**
	 * This field is shared by every caller. The getters fill it on first use, and each initDensity
	 * call replaces it.
	 */
	private static DisplayMetrics metrics;

	/** 固定为当前的横竖屏方向 */
	static void lockOrientation(Activity activity) {
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** 读取屏幕尺寸与密度 */
	static void initDensity(Activity activity) {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	static int getScreenWidth(Activity activity) {
		if (metrics == null) {
			initDensity(activity);
		}
		return metrics.widthPixels;
	}

	static int getScreenHeight(Activity activity) {
		if (metrics == null) {
			initDensity(activity);
		}
		return metrics.heightPixels;
	}
}
