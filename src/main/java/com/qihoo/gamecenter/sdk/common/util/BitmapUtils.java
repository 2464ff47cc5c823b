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
     * @param decodeBounds 是否使用 configureOptions 配置的解码参数
     * @return Bitmap
     */
    public static Bitmap decodeFile(String pathString, boolean decodeBounds) {
        Bitmap mBitmap = null;
        if (pathString != null) {
            File patt = new File(pathString);

            if (patt.exists()) {
                CommonLog.info("BitmapUtils", "decodeFile patt :", pathString);
                CommonLog.info("BitmapUtils", "decodeFile patt size :", patt.length());

                BitmapFactory.Options newOpts = new BitmapFactory.Options();

                if(decodeBounds) {
                    newOpts = configureOptions(newOpts);
                }

                newOpts.inDensity = 240;
                newOpts.inTargetDensity = DisplayMetrics.DENSITY_DEVICE;
                // 内存不足时回收后重试一次
                try {
                    mBitmap = BitmapFactory.decodeFile(pathString, newOpts);
                } catch (OutOfMemoryError e1) {
                    try {
                        System.gc();
                        mBitmap = BitmapFactory.decodeFile(pathString, newOpts);
                    }catch (OutOfMemoryError e2){
                        System.gc();
                    }
                }
            }
        }

        return mBitmap;
    }

    /**
     * 配置 BitmapFactory.Options
     *
     * @param options BitmapFactory.Options
     */
    public static BitmapFactory.Options configureOptions(
        BitmapFactory.Options options) {
        if (null == options) {
            options = new BitmapFactory.Options();
        }
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false; // 不进行图片抖动处理
        options.inInputShareable = true;
        return options;
    }
}
