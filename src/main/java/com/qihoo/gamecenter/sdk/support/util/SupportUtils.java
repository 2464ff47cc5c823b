/*
 * Fills a caller-supplied Location with a network-provider fix. A cached fix under 30 minutes old
 * is reused. Otherwise updates are requested on the main looper and the caller blocks for up to
 * 3.5 seconds waiting for one. A separate helper maps a landscape flag to a requested screen
 * orientation.
 */
package com.qihoo.gamecenter.sdk.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 工具类 处理内部业务需要提取的独立逻辑代码块
 */
public class SupportUtils {
	/**
	 * Last fix delivered to any listener, shared across calls. It is written on the main thread
	 * and read on the caller's thread.
	 */
	private static Location lastLocation;

	/**
	 * Success shows as a non-empty provider on loc; if no fix arrives, loc stays reset. Listener
	 * callbacks run on the main looper while this thread sleeps, so a call made on the main thread
	 * cannot receive a fresh fix before it returns.
	 */
	public static void updateLocation(final Context context,
			final Location loc) {
		if (context != null && loc != null) {
			if (lastLocation != null
					&& !TextUtils.isEmpty(lastLocation.getProvider())) {
				// 优先返回最后一次请求的Location
				long updateTime = lastLocation.getTime();
				if (updateTime > 0) {
					long timeDifference = System.currentTimeMillis()
							- updateTime;
					SupportLog.logDebug("SupportUtils", "sLastLocation pastTime="
							,System.currentTimeMillis() - updateTime);
					// A positive difference excludes fixes stamped in the future; 30 * 60 * 1000 =
					// 1,800,000 ms.
					if (timeDifference > 0 && timeDifference < 30 * 60 * 1000) {
						// 只在Location更新30分钟内视为有效
						loc.set(lastLocation);
						return;
					}
				}
			}

			// 请求最新的Location
			loc.reset();

			final long startTime = System.currentTimeMillis();
			SupportLog.logDebug("SupportUtils", "requestLocationUpdates start="+startTime);
			try {
				final LocationManager lm = (LocationManager) context
						.getApplicationContext().getSystemService(
								Context.LOCATION_SERVICE);
				boolean isOpen = lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				SupportLog.logDebug("SupportUtils", "isProviderEnabled="+isOpen);
				if (lm != null && isOpen) {
					LocationListener ll = new LocationListener() {

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(
                                Location location) {
                            SupportLog.logDebug("SupportUtils",
                                   "onLocationChanged cost="
											   ,System.currentTimeMillis()
												- startTime);
							if (location != null
									&& !TextUtils.isEmpty(location
											.getProvider())) {
                                SupportLog.logDebug("SupportUtils","onLocationChanged=", location.toString());
                                SupportLog.logDebug("SupportUtils",
                                        "onLocationChanged pastTime="
												,System.currentTimeMillis()
												- location.getTime());
								lastLocation = location;
								loc.set(lastLocation);
							}
							// Single-shot: the listener unregisters itself after the first
							// callback.
							lm.removeUpdates(this);
						}
					};
					
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0F,
							ll, Looper.getMainLooper());
					
					// 等待3.5秒获取Location结果
					int count = 0;
					// Up to 7 sleeps of 500 ms, which is 3.5 s. The loop ends early once the
					// listener has copied a fix with a provider into loc. An interrupt is only
					// logged and the wait continues.
					while (TextUtils.isEmpty(loc.getProvider()) && count < 7) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							SupportLog.logError("SupportUtils", e.toString());
						}
						count++;
					}
					SupportLog.logDebug("SupportUtils", "count=", count);
					// Also removes the listener when no fix arrived during the wait.
					lm.removeUpdates(ll);
					SupportLog.logDebug("SupportUtils",
							"updateLocation cost=" ,System.currentTimeMillis()
									- startTime);
				}
			} catch (Exception e) {
				SupportLog.logError("SupportUtils", e.toString());
			}
			catch (Error e) {
				SupportLog.logError("SupportUtils", e.toString());
			}
		}
	}
	
	public static void setScreenOrientation(boolean isLandscape, Activity activity)
	{
        int requestedOrientation = 0;
		// From Gingerbread (API 9) the sensor variants let the device rotate within landscape or
		// portrait; older releases get the fixed orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            if (!isLandscape) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
		}
		else
		{
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (!isLandscape) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
		}
        activity.setRequestedOrientation(requestedOrientation);
	}
}
