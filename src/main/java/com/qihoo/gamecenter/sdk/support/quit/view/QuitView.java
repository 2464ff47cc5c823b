/*
 * Builds the exit dialog of an activity entirely in code: a dimmed backdrop holds a fixed-width
 * white box with a title row, configurable content, a tips line and two buttons. buildContent
 * picks the content from the loaded SupportConfig and falls back to a default text whenever the
 * chosen picture or news yields nothing. Each button path runs through close, which reports the
 * choice as JSON to a CallbackActivity and finishes the activity; the closed flag turns later
 * calls into no-ops.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.task.QuitConfigTask;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出窗口: 按 SupportConfig 取到的配置显示默认文字(default), 一张图片(pic, 点击打开图片链接)
 * 或图片加新闻列表(news, 点击打开新闻); 下面是"进入论坛"(打开浏览器里的论坛)和"退出游戏", 右上角X关闭.
 * 选择以 {"which":n,"label":"..."} 回传给游戏: 0 返回键/X关闭, 1 进入论坛, 2 退出游戏.
 */
public class QuitView extends FrameLayout {

    /**
     * Set by the first close call and never reset, so an instance reports at most one choice and
     * finishes the activity once.
     */
    private boolean closed = false;

    public QuitView(final Activity activity, Intent intent) {
        super(activity);
        // Black at alpha 160 of 255, dimming the game behind the box.
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        int padding = DeviceInfoUtil.dip2px(activity, 12);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(Color.WHITE);
        // The box is 300dp wide, converted to pixels for the device, and centered; its height
        // follows its content.
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(DeviceInfoUtil.dip2px(activity, 300),
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(box, boxParams);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setTextSize(18);
        title.setText(StringTable.getString(StringTable.StringKey.quit_alert_title));
        // Zero width with weight 1 lets the title take the space left after the X button.
        header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button closeButton = new Button(activity);
        closeButton.setText("X");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(activity, 0, "返回键/X关闭");
            }
        });
        header.addView(closeButton);
        box.addView(header);

        // Content sits between the title row and the tips, so its height decides the box height.
        box.addView(buildContent(activity));

        TextView tips = new TextView(activity);
        tips.setTextColor(Color.rgb(153, 153, 153));
        tips.setTextSize(12);
        tips.setPadding(0, padding / 2, 0, padding / 2);
        tips.setText(StringTable.getString(StringTable.StringKey.quit_alert_tips));
        box.addView(tips);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final String bbsLabel = StringTable.getString(StringTable.StringKey.to_bbs_btn);
        Button bbsButton = new Button(activity);
        bbsButton.setText(bbsLabel);
        bbsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes with choice 1 only when openBbs runs this callback; when that
                // happens is up to BbsHelper.
                BbsHelper.openBbs(activity, new Runnable() {
                    @Override
                    public void run() {
                        close(activity, 1, bbsLabel);
                    }
                });
            }
        });
        // Both buttons get zero width and weight 1, so they split the row evenly.
        buttons.addView(bbsButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        final String quitLabel = StringTable.getString(StringTable.StringKey.quit_btn);
        Button quitButton = new Button(activity);
        quitButton.setText(quitLabel);
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(activity, 2, quitLabel);
            }
        });
        buttons.addView(quitButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        box.addView(buttons);
    }

    /**
     * 关闭窗口, 把选择回传给游戏(只回传第一次的选择)
     *
     * @param which 0 返回键/X关闭, 1 进入论坛, 2 退出游戏
     * @param label 选择的说明
     */
    public void close(Activity activity, int which, String label) {
        if (closed) {
            return;
        }
        closed = true;
        SupportLog.logDebug("QuitView", "close which=", which, ", label=", label);
        // The payload is which plus label, where label is the button text the user saw, or the
        // fixed text 返回键/X关闭 for the X button.
        JSONObject result = new JSONObject();
        try {
            result.put("which", which);
            result.put("label", label);
        } catch (JSONException e) {
            SupportLog.logError("QuitView", e.toString());
        }
        // Activities that are not a CallbackActivity get no result but are still finished below.
        if (activity instanceof CallbackActivity) {
            ((CallbackActivity) activity).execCallback(result.toString());
        }
        activity.finish();
    }

    /**
     * @return 配置的内容; 没有取到配置, 或配置的图片/新闻还没有时, 是默认文字
     */
    private View buildContent(final Activity activity) {
        // Until the config is loaded no display type is read and the default text is used; an
        // unrecognized type also ends at the default text below.
        String displayType = SupportConfig.isLoaded() ? SupportConfig.getDisplayType() : "default";
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // If the picture is missing or cannot be decoded, this branch adds nothing and falls
        // through to the default text with content still empty.
        if ("pic".equals(displayType)) {
            ImageView picture = buildPicture(activity, SupportConfig.getPicPath());
            if (picture != null) {
                final String link = SupportConfig.getPicLink();
                // Without a link the picture is shown but does not react to taps.
                if (!TextUtils.isEmpty(link)) {
                    picture.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BbsHelper.openBrowser(activity, link, null);
                        }
                    });
                }
                content.addView(picture);
                // Extra text is appended only in the pic and news layouts, never under the default
                // text.
                addExtra(activity, content);
                return content;
            }
        } else if ("news".equals(displayType)) {
            // In the news layout the picture is an optional header; the list alone is enough.
            ImageView picture = buildPicture(activity, SupportConfig.getNewsPath());
            if (picture != null) {
                content.addView(picture);
            }
            QuitConfigTask.NewsItem[] newsItems = SupportConfig.getNewsItems();
            // A null items array is treated as empty.
            for (int i = 0; newsItems != null && i < newsItems.length; i++) {
                final QuitConfigTask.NewsItem item = newsItems[i];
                // Items without a title are skipped entirely, even when they carry a URL.
                if (TextUtils.isEmpty(item.getTitle())) {
                    continue;
                }
                TextView news = new TextView(activity);
                news.setTextColor(Color.rgb(0, 102, 204));
                news.setTextSize(14);
                news.setPadding(0, DeviceInfoUtil.dip2px(activity, 4), 0, DeviceInfoUtil.dip2px(activity, 4));
                news.setText(item.getTitle());
                if (!TextUtils.isEmpty(item.getUrl())) {
                    news.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BbsHelper.openBrowser(activity, item.getUrl(), null);
                        }
                    });
                }
                content.addView(news);
            }
            // Example: no header picture and two items, one with an empty title, gives one child,
            // so the list is used; no picture and no titled items gives zero and falls through.
            if (content.getChildCount() > 0) {
                addExtra(activity, content);
                return content;
            }
        }
        // Reached with content empty in every case (default type, unloaded config, unknown type,
        // or a pic/news branch that added nothing), so this text is its only child.
        TextView text = new TextView(activity);
        text.setTextColor(Color.rgb(102, 102, 102));
        text.setTextSize(15);
        text.setPadding(0, DeviceInfoUtil.dip2px(activity, 12), 0, DeviceInfoUtil.dip2px(activity, 12));
        text.setText(StringTable.getString(StringTable.StringKey.quit_alert_txt));
        content.addView(text);
        return content;
    }

    /**
     * @return 下载好的图片, 没有或打不开时为null
     */
    private static ImageView buildPicture(Activity activity, String path) {
        // An empty path or one that is not a regular file returns null without logging; only a
        // decode failure is logged.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            SupportLog.logError("QuitView", "picture does not open: ", path);
            return null;
        }
        ImageView picture = new ImageView(activity);
        // Bounds adjustment with FIT_CENTER keeps the image's aspect ratio within the box width.
        picture.setAdjustViewBounds(true);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        picture.setImageBitmap(bitmap);
        return picture;
    }

    private static void addExtra(Activity activity, LinearLayout content) {
        // Called only after a pic or news layout succeeded; a null or empty extra adds nothing.
        String extra = SupportConfig.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.rgb(102, 102, 102));
            text.setTextSize(13);
            text.setText(extra);
            content.addView(text);
        }
    }
}
