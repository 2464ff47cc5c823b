/*
 * Downloads one file in the background and publishes it under the target path only after the whole
 * transfer is reported successful. params[0] is the URL and params[1] the target path; the boolean
 * result says whether the file is now in place.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.io.File;

import org.json.JSONObject;

/**
 * 下载一张图片到文件: execute(url, savePath).
 * 先写到临时文件, 完整下载后才替换savePath, 读者不会看到半个文件.
 */
public class PictureDownloadTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public PictureDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Fewer than two params returns false without touching any file.
        if (params == null || params.length < 2) {
            return false;
        }
        String url = params[0];
        File target = new File(params[1]);
        // Example: target pic.png downloads into pic.png.tmp.
        File temp = new File(params[1] + ".tmp");
        String answer = HttpExecutor.getInstance(context).download(url, temp.getPath());
        JSONObject json = JsonUtils.parseJsonObject(answer);
        // Short-circuit order: the rename is attempted only when the answer parses, has error_code
        // 0 and its content is success.
        boolean ok = json != null && json.optInt("error_code", -1) == 0
                && "success".equals(json.optString("content")) && temp.renameTo(target);
        if (!ok) {
            // Any failure, including a failed rename, deletes the temporary file and leaves the
            // target file as it was.
            temp.delete();
        }
        SupportLog.logDebug("PictureDownloadTask", "download ", url, " -> ", target, ": ", ok);
        return ok;
    }
}
