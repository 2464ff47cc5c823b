/*
 * Holds shared text sizes for the login plugin's UI, plus a few mode flags. The size fields start
 * as plain numbers. initSizes replaces them once with values scaled by Utils.scaleDimension for
 * the first activity passed. It then copies textSize14, textSize13_3 and textSize16_7 into
 * tipText, linkText and titleText so those aliases match their sources.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;

/**
 * 字体大小
 */
public class FontSizes {
    public static float textSize24 = 24;
    public static float textSize22 = 22;
    public static float textSize20 = 20;
    public static float textSize18 = 18;
    public static float textSize17 = 17;
    public static float textSize16_7 = 16.7f;
    public static float textSize16 = 16;
    public static float textSize13_3 = 13.3f;
    public static float textSize12 = 12;
    public static float textSize14 = 14;
    public static float textSize15 = 15;
    public static float textSize14_7 = 14.7f;
    public static float textSize36 = 36;
    public static float tipText = 14;
    public static float linkText = 13.3f;
    public static float titleText = 16.7f;

    /**
     * 测试模式
     */
    public static boolean isDebugMode = false;
    /**
     * 离线模式
     */
    public static boolean isOfflineMode = false;
    /**
     * 社交支付
     */
    public static boolean isSocialPay = "PAY".toUpperCase().contains("SOCIAL") ? true : false;
    /**
     * 支付
     */
    public static boolean isPay = "PAY".toUpperCase().contains("PAY") ? true : false;

    /**
     * Set to true before any scaling happens, so every later initSizes call does nothing, even
     * when a different activity is passed.
     */
    private static boolean sizesScaled = false;

    /**
     * 初始化
     * 
     * @param activity
     */
    public static void initSizes(Activity activity) {
        if (!sizesScaled) {
            sizesScaled = true;
            textSize24 = Utils.scaleDimension(activity, 24.0f);
            textSize22 = Utils.scaleDimension(activity, 22.0f);
            textSize20 = Utils.scaleDimension(activity, 20.0f);
            textSize18 = Utils.scaleDimension(activity, 18.0f);
            textSize17 = Utils.scaleDimension(activity, 17.0f);
            // The fractional sizes 16.7, 13.3 and 14.7 are scaled like the whole-number ones; only
            // the starting value differs.
            textSize16_7 = Utils.scaleDimension(activity, 16.7f);
            textSize16 = Utils.scaleDimension(activity, 16.0f);
            textSize13_3 = Utils.scaleDimension(activity, 13.3f);
            textSize12 = Utils.scaleDimension(activity, 12.0f);
            textSize14 = Utils.scaleDimension(activity, 14.0f);
            textSize15 = Utils.scaleDimension(activity, 15.0f);
            textSize14_7 = Utils.scaleDimension(activity, 14.7f);
            textSize36 = Utils.scaleDimension(activity, 36.0f);
            // The aliases are copied after scaling rather than scaled on their own, so each stays
            // equal to its source; for example, tipText takes the scaled result for 14.
            tipText = textSize14;
            linkText = textSize13_3;
            titleText = textSize16_7;
        }
    }
}
