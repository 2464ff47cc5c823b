/*
 * Checks through the package manager whether the game-hall package is installed. Both public
 * methods depend only on that lookup, and getUserName returns null in every case, whether or not
 * the package is installed.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

/**
 * 360游戏大厅(GameBox)应用中已登录的帐号
 */
public class GameBoxHelper {

	private static final String TAG = "GameBoxHelper";

	private static final String GAMEBOX_PACKAGE = "com.qihoo.gameunion";

	private GameBoxHelper() {
	}

	/**
	 * @return 游戏大厅已安装，可以同步帐号
	 */
	public static boolean isVersionSupported(Context context) {
		return getPackageInfo(context) != null;
	}

	/**
	 * @return 游戏大厅登录的用户名；未安装或取不到时为null
	 */
	public static String getUserName(Context context) {
		if (getPackageInfo(context) == null) {
			return null;
		}
		// 游戏大厅没有公开读取登录帐号的接口
		LoginLog.debug(TAG, "gamebox user name unavailable");
		return null;
	}

	/**
	 * Flag 0 requests basic package info. Any failure, including a missing package, becomes null,
	 * which callers treat as not installed.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(GAMEBOX_PACKAGE, 0);
		} catch (Exception e) {
			return null;
		}
	}
}
