/*
 * Resolves the SDK's private folder under the app's files directory and creates it on first use.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.io.File;

/**
 * SDK的文件目录
 */
public class SdkPaths {

    /** SDK在应用files目录下的目录名 */
    private static final String BASE_FOLDER_NAME = "360sdk";

    /**
     * @return SDK的根目录(应用files目录下的 360sdk, 不存在时创建), 以 "/" 结尾
     */
    public static String getBaseFolder(Context context) {
        File folder = new File(context.getFilesDir(), BASE_FOLDER_NAME);
        // exists() is checked first so mkdirs() runs only when needed; a failed creation is only
        // logged and the path is still returned, so callers may get a folder that does not exist.
        if (!folder.exists() && !folder.mkdirs()) {
            CommonLog.error("SdkPaths", "cannot create ", folder);
        }
        return folder.getAbsolutePath() + File.separator;
    }
}
