/*
 * Maps image URLs to files in a float_icon folder under the app's cache directory, each named by
 * HashUtil.hash of its URL. init must run first to set the folder; before that, or for an empty
 * URL, both path methods return "". getDownloadPath also creates the folder so a download can be
 * written there. getCachedPath reports a file only once it exists and is non-empty.
 */
package com.qihoo.gamecenter.sdk.suspend.imageloader.cache;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.core.util.HashUtil;

import java.io.File;

/**
 * 悬浮菜单图标的本地缓存: 每个图片地址一个文件(应用cache目录下 float_icon/, 文件名为地址的摘要)
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private static final String FOLDER_NAME = "float_icon";

    /**
     * Created without a context; the folder is set by init.
     */
    private static ImageCache instance;

    private File folder;

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * 设置缓存所在的应用(使用前调用)
     */
    public synchronized void init(Context context) {
        // Calling init again switches the folder for all later lookups.
        folder = new File(context.getCacheDir(), FOLDER_NAME);
    }

    private synchronized File getFile(String url) {
        if (folder == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // The same URL always maps to the same file name, so a new download of that URL overwrites
        // the old file.
        return new File(folder, HashUtil.hash(url));
    }

    /**
     * @return 下载图片要保存到的路径(目录不存在时创建); 没有init或url为空时为""
     */
    public String getDownloadPath(String url) {
        File file = getFile(url);
        if (file == null) {
            return "";
        }
        File dir = file.getParentFile();
        // A failure to create the folder is only logged; the path is still returned, and writing
        // to it will fail.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.log(TAG, "cannot create " + dir);
        }
        return file.getAbsolutePath();
    }

    /**
     * @return 已缓存的图片的路径, 没有缓存时为""
     */
    public String getCachedPath(String url) {
        File file = getFile(url);
        // A zero-length file, such as one left by an empty download, counts as not cached, so
        // FloatingIconView shows its placeholder.
        return file != null && file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }
}
