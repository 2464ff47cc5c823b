/*
 * Decodes an image file and sets it as the window background of whichever activity AppInfo reports
 * as current. When there is no activity, no path or no decodable image, it logs and leaves the
 * background unchanged.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.app.AppInfo;

/**
 * 界面背景: 把游戏传入的背景图片(intent 的 ui_background_pictrue)设为当前Activity窗口的背景
 */
public class BackgroundUtil {

    /**
     * 把图片文件设为当前Activity(AppInfo.getCurrentActivity)窗口的背景;
     * 路径为空、没有当前Activity或图片无法解码时不改变背景
     *
     * @param picturePath 图片文件路径
     */
    public static void setBackground(String picturePath) {
        Activity activity = AppInfo.getCurrentActivity();
        if (activity == null || TextUtils.isEmpty(picturePath)) {
            CommonLog.info("BackgroundUtil", "no background: activity=", activity, ", path=", picturePath);
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeFile(picturePath, true);
        if (bitmap == null) {
            CommonLog.error("BackgroundUtil", "cannot decode ", picturePath);
            return;
        }
        // Building the drawable with the activity's resources gives it that screen's density
        // rather than the default density.
        activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
