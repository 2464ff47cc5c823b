/*
 * Holds the SDK support settings in two places: static fields filled by the quit-window config
 * download, and shared preferences written by the prefetch request. For a non-empty qid,
 * doPrefetch stores flags and message intervals, then calls loadConfig. loadConfig resets the
 * cache paths and starts the config task. The config result sets the display type, item data and
 * loaded flag, and starts a picture download. Getters read these fields or preferences and reflect
 * each request only after its asynchronous result arrives.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.support.task.PictureDownloadTask;
import com.qihoo.gamecenter.sdk.support.task.PrefetchTask;
import com.qihoo.gamecenter.sdk.support.task.QuitConfigTask;
import com.qihoo.gamecenter.sdk.suspend.core.util.HashUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

public class SupportConfig {

    /**
     * Stays false from each loadConfig call until a valid config result arrives, and goes back to
     * false on a null or invalid one.
     */
    private static boolean loaded = false;
    private static String displayType = "default";

    /**
     * These placeholder names are what getPicPath and getNewsPath return until loadConfig sets
     * full cache paths.
     */
    private static String picPath = "pic";
    private static String newsPath = "news";

    private static String extra = null;

    private static QuitConfigTask.NewsItem[] newsItems = null;
    private static String picLink = null;

    /**
     * 下载配置文件，并为退出提示消息异步下载图片。
     *
     * @param context 上下文
     * @param qid qid
     */
    public static void loadConfig(final Context context, final String qid, final boolean isLandscape) {

        // Paths are per package inside the cache directory. With cache dir /c and package hash H,
        // pictures go to /c/H_pic and news images to /c/H_news.
        String basePath = context.getCacheDir() + "/" + HashUtil.hash(context.getPackageName());
        picPath = basePath + "_pic";
        newsPath = basePath + "_news";


        // Cleared before the request, so isLoaded reports false while a download is in flight.
        loaded = false;
        QuitConfigTask quitConfigTask = new QuitConfigTask(context, new HttpAsyncTask.ResultListener() {

            @Override
            public void onResult(int id, String tag, Object obj) {

                QuitConfigTask.Result response = (QuitConfigTask.Result) obj;

                if (response == null || !response.isValid()) {
                    loaded = false;
                    return;
                }

                loaded = true;

                displayType = response.getDisplayType();

                // Only the pic and news types store anything. Any other type, including the
                // initial default, only updates displayType and leaves picLink, extra and
                // newsItems as they were.
                if ("pic".equals(displayType)) {
                    downloadPicture(response.getPicUrl(), picPath);
                    picLink = response.getPicLink();
                    extra = response.getExtra();

                } else if ("news".equals(displayType)) {
                    // The news layout also has a picture; it is saved to newsPath, apart from the
                    // pic layout's file.
                    downloadPicture(response.getPicUrl(), newsPath);
                    extra = response.getExtra();
                    newsItems = response.getNewsItems();

                }

            }

            public void downloadPicture(final String picUrl, final String savePath) {

                // An empty picture URL skips the download, but the config has already been marked
                // loaded.
                if (TextUtils.isEmpty(picUrl)) {
                    return;
                }

                SupportLog.logDebug("SupportConfig", "quit window picture Path: ", savePath);

                PictureDownloadTask bmTask = new PictureDownloadTask(context);
                bmTask.execute(picUrl, savePath);

            }
        });

        // The orientation goes to the task as the string true or false, after the qid.
        quitConfigTask.execute(qid, String.valueOf(isLandscape));

    }

    /**
     * Calls callback once per call. It passes null when qid is empty, null when the request fails,
     * or the result's data on success. An empty qid ends here without loading the quit config.
     */
    public static void doPrefetch(final Context context, final String qid, final boolean isLandscape, final IDispatcherCallback callback) {
        SupportLog.logDebug("SupportConfig", "doPrefetch, qid=" + qid);
        if (TextUtils.isEmpty(qid)) {
            // qid为空格式有问题不需要请求
            if (callback != null) {
                callback.onFinished(null);
            }
        } else {
            PrefetchTask task = new PrefetchTask(context, new HttpAsyncTask.ResultListener() {
                @Override
                public void onResult(int id, String tag, Object obj) {
                    PrefetchTask.Result result = (PrefetchTask.Result) obj;
                    // id 0 is the success case. The callback runs before the preferences are
                    // written, so code reading them inside the callback still sees the previous
                    // values.
                    if (id == 0 && result != null) {
                        if (callback != null) {
                            callback.onFinished(result.getData());
                        }
                        PrefsUtil.put(context, "has_show_message", result.hasShowMessage());
                        PrefsUtil.put(context, "message_min_interval", result.getMessageMinInterval());
                        PrefsUtil.put(context, "message_max_interval", result.getMessageMaxInterval());
                        PrefsUtil.put(context, "has_show_memory_clear", result.hasShowMemoryClear());
                        PrefsUtil.put(context, "has_show_service", result.hasShowService());
                        PrefsUtil.put(context, "has_show_bbs", result.hasShowBbs());
                        PrefsUtil.put(context, "bbs_url", result.getBbsUrl());
                    } else {
                        if (callback != null) {
                            callback.onFinished(null);
                        }
                    }
                    // Runs after both success and failure, so the quit config is fetched even when
                    // the prefetch fails.
                    SupportConfig.loadConfig(context, qid, isLandscape);
                }
            });
            task.execute(qid);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean shouldShowMessage(Context context) {
        // Defaults to true when nothing has been stored, so the feature stays on before the first
        // successful prefetch; the other boolean getters below follow the same rule.
        return PrefsUtil.getBoolean(context, "has_show_message", true);
    }

    public static int getMessageMinInterval(Context context) {
        // A stored 0 is treated as unset and becomes 600000. Any other value, such as 30000, is
        // returned unchanged.
        int interval = PrefsUtil.getInt(context, "message_min_interval");
        if (interval == 0) {
            interval = 600000;
        }
        return interval;
    }

    public static String getDisplayType() {
        return displayType;
    }

    public static int getMessageMaxInterval(Context context) {
        // Same rule as the minimum interval, with 900000 replacing a stored 0.
        int interval = PrefsUtil.getInt(context, "message_max_interval");
        if (interval == 0) {
            interval = 900000;
        }
        return interval;
    }

    public static String getPicPath() {
        return picPath;
    }

    public static String getNewsPath() {
        return newsPath;
    }

    public static boolean shouldShowMemoryClear(Context context) {
        return PrefsUtil.getBoolean(context, "has_show_memory_clear", true);
    }

    public static boolean shouldShowService(Context context) {
        return PrefsUtil.getBoolean(context, "has_show_service", true);
    }

    public static QuitConfigTask.NewsItem[] getNewsItems() {
        // Returns the array stored by the last news-type result, or null if none has arrived yet.
        return newsItems;
    }

    public static String getPicLink() {
        return picLink;
    }

    public static String getExtra() {
        return extra;
    }

    public static String getBbsUrl(Context context) {
        // Reads the bbs_url value saved by the last successful prefetch.
        return PrefsUtil.getString(context, "bbs_url");
    }
}
