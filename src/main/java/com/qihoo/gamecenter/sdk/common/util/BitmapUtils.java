/*
 * Decodes an image file into a Bitmap, optionally with the memory-saving options from
 * configureOptions, and scales it from high density to the device density. A null path or a
 * missing file gives null. An OutOfMemoryError triggers one garbage collection and one retry; if
 * that also fails, the method gives up and returns null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

public class BitmapUtils {

    /**
     * 解码影像档
     *
     * @param pathString path
     * @param useConfiguredOptions 是否使用 configureOptions 配置的解码参数
     * @return Bitmap
     */
    public static Bitmap decodeFile(String pathString, boolean useConfiguredOptions) {
        Bitmap bitmap = null;
        if (pathString != null) {
            File file = new File(pathString);

            if (file.exists()) {
                CommonLog.info("BitmapUtils", "decodeFile patt :", pathString);
                CommonLog.info("BitmapUtils", "decodeFile patt size :", file.length());

                BitmapFactory.Options newOpts = new BitmapFactory.Options();

                if(useConfiguredOptions) {
                    newOpts = configureOptions(newOpts);
                }

                // Declaring the source as high density (240 dpi) and targeting the device density
                // makes BitmapFactory scale the image; e.g. a 100-pixel-wide file on a 480 dpi
                // device decodes 200 pixels wide.
                newOpts.inDensity = DisplayMetrics.DENSITY_HIGH;
                newOpts.inTargetDensity = DisplayMetrics.DENSITY_DEVICE;
                // 内存不足时回收后重试一次
                try {
                    bitmap = BitmapFactory.decodeFile(pathString, newOpts);
                } catch (OutOfMemoryError e1) {
                    try {
                        System.gc();
                        bitmap = BitmapFactory.decodeFile(pathString, newOpts);
                    }catch (OutOfMemoryError e2){
                        // A second failure is swallowed, so bitmap stays null.
                        System.gc();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * 配置 BitmapFactory.Options
     *
     * @param options BitmapFactory.Options
     */
    public static BitmapFactory.Options configureOptions(
        BitmapFactory.Options options) {
        // A null argument gets a fresh options object, so callers may pass null.
        if (null == options) {
            options = new BitmapFactory.Options();
        }
        options.inPurgeable = true;
        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false; // 不进行图片抖动处理
        options.inInputShareable = true;
        return options;
    }
}
