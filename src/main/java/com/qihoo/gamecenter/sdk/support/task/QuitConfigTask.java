/*
 * Fetches the quit-dialog configuration for one user and screen orientation, and turns the JSON
 * answer into a Result. buildUrl assembles a signed query from the app key, the user id, the
 * orientation and a timestamp, and buildParams supplies no form values. parseContent wraps a
 * non-null content object in Result, which also turns the "news" array into NewsItem objects.
 * Callers should check Result.isValid before they rely on the display type and its picture or news
 * fields.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退出窗口的配置: 默认样式, 一张图片(pic), 或图片加新闻列表(news).
 * execute(qid, landscape): 第二个参数为"true"时按横屏取配置.
 */
public class QuitConfigTask extends HttpAsyncTask {

    /**
     * Ends with "?" so the signed query can be appended directly; getUrl returns the same base.
     */
    private static final String URL = "https://mgame.example/mobile/quit_config.json?";

    public QuitConfigTask(Context context, ResultListener listener) {
        super(context, listener, false);
    }

    @Override
    protected String buildUrl(Context ctx, String... params) {
        // TreeMap keeps the keys sorted, so the query is always built in the same order: app_key,
        // screen_orientation, t, user_id.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_key", DeviceInfoUtil.getAppKey(ctx));
        map.put("user_id", getStringParam(0, params));
        // Only the exact string "true" as the second argument selects landscape; a missing or any
        // other value gives portrait.
        map.put("screen_orientation", "true".equals(getStringParam(1, params)) ? "landscape" : "portrait");
        // The millisecond timestamp makes each call's query different.
        map.put("t", String.valueOf(System.currentTimeMillis()));
        String url = URL + DeviceInfoUtil.buildSignedQuery(map, DeviceInfoUtil.getSignKey(ctx));
        SupportLog.logDebug("QuitConfigTask", "url = ", url);
        return url;
    }

    @Override
    protected Map buildParams(Context ctx, String... params) {
        // No form parameters are supplied; every value travels in the query built by buildUrl.
        return null;
    }

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected Object parseContent(JSONObject content) {
        // A null content object yields null rather than an empty Result.
        return content != null ? new Result(content) : null;
    }

    public static class Result {
        private final int errorCode;
        private final String displayType;
        private final String picUrl;
        private final String picLink;
        private final String extra;
        private final NewsItem[] newsItems;

        Result(JSONObject json) {
            // A missing error_code becomes -1, so isValid fails; a missing display_type falls back
            // to "default".
            errorCode = json.optInt("error_code", -1);
            displayType = json.optString("display_type", "default");
            picUrl = json.optString("pic_url");
            picLink = json.optString("pic_link");
            extra = json.optString("extra");
            JSONArray news = json.optJSONArray("news");
            // A missing or non-array "news" gives an empty array, never null; the loop only reads
            // news when its length is above zero, which means news exists.
            newsItems = new NewsItem[news != null ? news.length() : 0];
            for (int i = 0; i < newsItems.length; i++) {
                JSONObject item = news.optJSONObject(i);
                // Entries that are not objects become NewsItems with an empty title and url, so
                // positions in the array still match the JSON indices.
                newsItems[i] = new NewsItem(item != null ? item.optString("title") : "",
                        item != null ? item.optString("url") : "");
            }
        }

        /**
         * @return 回答成功, 且样式是 default / pic / news 之一
         */
        public boolean isValid() {
            // Any other display type, for example "video", makes the result invalid even when
            // error_code is 0.
            return errorCode == 0
                    && ("default".equals(displayType) || "pic".equals(displayType) || "news".equals(displayType));
        }

        public String getDisplayType() {
            return displayType;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getPicLink() {
            return picLink;
        }

        public String getExtra() {
            return extra;
        }

        public NewsItem[] getNewsItems() {
            return newsItems;
        }
    }

    /**
     * 退出窗口的一条新闻
     */
    public static class NewsItem {
        private final String title;
        private final String url;

        public NewsItem(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
