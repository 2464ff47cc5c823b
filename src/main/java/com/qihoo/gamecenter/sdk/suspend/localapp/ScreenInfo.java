/*
 * Takes the display size in pixels once, at construction. A later rotation does not update an
 * existing instance, so make a new one after an orientation change.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸(像素, 按当前方向)
 */
public class ScreenInfo {

    private final int width;
    private final int height;

    public ScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
