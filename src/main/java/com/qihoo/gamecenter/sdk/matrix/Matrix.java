/*
 * Static SDK entry point. init loads the app info and logs the app id and channel. execute looks
 * up a module by the intent's function_code and hands it the intent and callback. invokeActivity
 * registers the callback and opens ContainerActivity with the callback id. The getters delegate to
 * DeviceInfoUtil or read this package's PackageInfo.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

/**
 * SDK入口：应用信息取自应用的manifest meta-data，功能按intent的function_code交给模块
 */
public class Matrix {

	private static final String TAG = "Matrix";

	public static void init(Activity activity) {
		AppInfo.init(activity);
		CommonLog.info(TAG, "init appid=", getAppId(activity), ", channel=", getChannel(activity));
	}

	public static void destroy(Context context) {
		// The only action here is the broadcast; any cleanup is left to whatever receives
		// "action_matrix_destroyed".
		context.sendBroadcast(new Intent("action_matrix_destroyed"));
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		// A missing function_code reads as -1. When the lookup gives no module, the call is only
		// logged and the callback is never invoked.
		int functionCode = intent.getIntExtra("function_code", -1);
		ModuleInterface.DispatchModule module = ModuleTable.getDispatchModule(context, functionCode);
		if (module != null) {
			module.dispatch(context, intent, callback);
		} else {
			CommonLog.error(TAG, "no module for function_code ", functionCode);
		}
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		// The registry id goes into the intent as a long extra, so the opened activity can find
		// the callback again by that id.
		intent.putExtra("callback_id", (long) CallbackRegistry.registerCallback(callback));
		intent.setClass(context, ContainerActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
		// context, for example an Application or Service context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getAppId(Context context) {
		return DeviceInfoUtil.getAppId(context);
	}

	public static String getAppKey(Context context) {
		return DeviceInfoUtil.getAppKey(context);
	}

	public static String getChannel(Context context) {
		return DeviceInfoUtil.getChannel(context);
	}

	public static String getPrivateKey(Context context) {
		return DeviceInfoUtil.getPrivateKey(context);
	}

	public static int getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 when the package info cannot be read; getVersionName returns "" in that case.
		return info != null ? info.versionCode : 0;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : "";
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Queries this app's own package with flags 0. Any exception is logged and turned into
			// null, which the callers map to 0 or "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			CommonLog.error(TAG, e.toString());
			return null;
		}
	}
}
