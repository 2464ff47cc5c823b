/*
 * Fetches images by URL through a file cache under the app cache directory. It offers a
 * synchronous loader plus thread-based wrappers that post the result to a Handler. loadBitmap
 * first purges cache files older than seven days, then tries the file named by the URL digest, and
 * downloads only when that file is missing or fails to decode. Downloads go to a _temp file first
 * and are then copied to the cache name, so an interrupted transfer is deleted rather than kept
 * under the final name.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RemoteBitmapLoader {
    public static Bitmap loadBitmap(Context ctx, String url) {
        File remoteCacheDir = new File(ctx.getCacheDir(), "remote_pic");
        if (!remoteCacheDir.exists()) {
            remoteCacheDir.mkdirs();
        }
        deleteStaleCache(remoteCacheDir);

        String fn = DigestUtil.digest(url);
        File pic = new File(remoteCacheDir, fn);
        String pic_abs_path = pic.getAbsolutePath();
        Bitmap bm = null;
        // A present file that decodes to null, such as a truncated one, falls through to a fresh
        // download.
        if (pic.exists()) {
            bm = BitmapFactory.decodeFile(pic_abs_path);
            LoginLog.logWithArgs("Utils.RemoteBitmap", "loadPic from cache : " + pic_abs_path);
        }

        if (bm == null) {
            LoginLog.logWithArgs("Utils.RemoteBitmap", "loadPic from url begin : " + url);
            String download_pic_abs_path = pic.getAbsolutePath() + "_temp";
            File downloadTempPic = new File(download_pic_abs_path);
            // Any network or write error deletes the temp file, so the exists check below skips
            // the copy and null is returned.
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                FileUtil.saveStream(is, downloadTempPic);
            } catch (Exception e) {
                LoginLog.debugLogWithThrowable("Utils.RemoteBitmap", "loadPic from url error : "+e.getMessage(), e);
                downloadTempPic.delete();
            }
            if (downloadTempPic.exists()) {
                if (pic.exists()) {
                    LoginLog.logWithArgs("Utils.RemoteBitmap", "delete org cache file");
                    pic.deleteOnExit();
                }

                try {
                    LoginLog.logWithArgs("Utils.RemoteBitmap", "copy tempFile to cacheFile");
                    FileUtil.copyFile(downloadTempPic, pic);
                } catch (Exception e) {
                    LoginLog.debugLogWithThrowable("Utils.RemoteBitmap", "", e);
                    // If copying fails, the fallback is renaming the temp file to the cache name.
                    downloadTempPic.renameTo(pic);
                }
                downloadTempPic.deleteOnExit();
                bm = BitmapFactory.decodeFile(pic_abs_path);
            }
        }

        return bm;
    }

    public static void loadBitmapAsync(final Context ctx, final String url, final Handler handler) {
        loadBitmapAsyncToHandler(ctx, url, handler, 0);
    }

    /**
     * Runs loadBitmap on a new thread and sends a Message whose what is msgid and whose obj is the
     * Bitmap, null when nothing could be loaded; loadBitmapAsync passes msgid 0.
     */
    public static void loadBitmapAsyncToHandler(final Context ctx, final String url, final Handler handler, final int msgid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = loadBitmap(ctx, url);
                handler.obtainMessage(msgid, b).sendToTarget();
            }
        }).start();

    }

    /**
     * Deletes regular files last modified more than 604,800,000 ms (seven days) ago, e.g. a file
     * written eight days ago is removed on the next load.
     */
    private static void deleteStaleCache(final File touxiangCacheDir) {
        File[] files = touxiangCacheDir.listFiles();
        long now = System.currentTimeMillis();
        final long delta = 7 * 24 * 60 * 60 * 1000l;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile() && f.exists()) {
                long lastModified = f.lastModified();
                if ((lastModified + delta) < now) {//delete stale cache
                    LoginLog.logWithArgs("Utils.RemoteBitmap", "delete  cache : " + f);
                    f.delete();
                }
            }
        }
    }
}
