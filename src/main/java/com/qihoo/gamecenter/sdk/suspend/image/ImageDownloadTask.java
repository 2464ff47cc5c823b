/*
 * Downloads one image into the image cache on whatever thread runs it. It then reports the cached
 * path, the source URL and a status code to an optional callback, with run calling downloadImage
 * before deliverResult.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.imageloader.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.net.HttpDownloader;

import java.io.IOException;

public class ImageDownloadTask implements Runnable {

    private final String tag = "DownLoadImageTask";
    private DownloadCallback callback;
    private Context context;
    /**
     * Stays 0 unless an exception occurs; 100 marks IllegalStateException and 101 marks
     * IOException.
     */
    private int status = 0;
    private String url;

    public ImageDownloadTask(Context context, String url, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.url = url;
    }

    protected String downloadImage() {
        String downloadPath = ImageCache.getInstance().getDownloadPath(url);
        String result = "";
        try {
            // On a false return the result stays empty and status stays 0, so the empty path alone
            // signals this failure.
            if (!HttpDownloader.downloadFile(this.context, this.url, downloadPath)) {
                LogUtil.log("DownLoadImageTask", "下载 图片 失败");
            } else {
                result = ImageCache.getInstance().getCachedPath(this.url);
                LogUtil.log("DownLoadImageTask", "下载 图片 成功" + result);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.status = 100;
            result = "";
        } catch (IOException e) {
            e.printStackTrace();
            this.status = 101;
            result = "";
        }
        return result;
    }

    protected void deliverResult(String result) {
        // A null callback is allowed, and the result is then dropped.
        if (this.callback != null) {
            this.callback.onResult(result, this.url, this.status);
        }
    }

    public void run() {
        String result = this.downloadImage();
        this.deliverResult(result);
    }
}
