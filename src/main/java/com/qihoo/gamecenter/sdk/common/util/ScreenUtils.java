/*
 * Locks an activity to landscape or portrait. From GINGERBREAD on it uses the sensor-driven
 * variants, which allow either rotation within the chosen orientation; older API levels get the
 * fixed constants.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

/**
 * 手机oritation的控制
 *
 */
public class ScreenUtils {

    /**
     * 设置方向
     *
     * @param landscape 是否横屏
     * @param activity    Activity
     */
    public static void setOrientation(boolean landscape, Activity activity) {
        // The sensor variants arrived in API 9, so earlier versions fall back to the single fixed
        // orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (landscape) {
                // 根据传感器横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                // 根据传感器竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            if (landscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

}
