/*
 * Hosts the forum inside the SDK window: a header with back and close, a thin load-progress bar, a
 * message line and a WebViewEx. The constructor picks the URL from page_url, then the configured
 * bbs_url, then a BbsForumTask lookup. openPage plants the stored session cookies before loading.
 * The host activity must forward its lifecycle to onHostResume, onHostPause and onHostDestroy, set
 * the request code before any chooser opens, and pass the picked Uri back through getUploadMsg.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.support.bbs.task.BbsForumTask;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import org.json.JSONObject;

/**
 * SDK窗口里的论坛: 标题栏("返回", 标题, "关闭")和打开论坛页的WebView.
 * 论坛地址: intent的page_url; 没有时是预拉取下发的bbs_url; 再没有时向服务器查询本游戏的论坛(BbsForumTask).
 * 登录会话的cookie种给论坛页. 返回先在网页内后退. 网页选择文件时以 setFileChooserActivityCode 的请求码
 * 打开选择器, 宿主把选到的文件经 getUploadMsg() 交回网页.
 */
public class BBSView extends LinearLayout {

    private final Activity activity;
    private final WebViewEx webView;
    private final ProgressBar progressBar;
    private final TextView messageView;
    /**
     * Request code used by chooseFile. It stays 0 until the host sets it, and each chooser uses
     * the value set at that moment.
     */
    private int fileChooserActivityCode;
    /**
     * The one pending file request. It adapts a single Uri to the WebView's Uri[] callback.
     */
    private ValueCallback<Uri> uploadMsg;
    /**
     * Lets a late BbsForumTask result be ignored once the host has torn the view down.
     */
    private boolean destroyed = false;

    public BBSView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(Color.rgb(60, 160, 60));
        Button backButton = new Button(activity);
        backButton.setText("返回");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back in the web history first and closes the activity only when there is no
                // earlier page.
                if (!handleBack()) {
                    BBSView.this.activity.finish();
                }
            }
        });
        header.addView(backButton);
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setText(StringTable.getString(StringTable.StringKey.bbs_header_title));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button closeButton = new Button(activity);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BBSView.this.activity.finish();
            }
        });
        header.addView(closeButton);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A horizontal bar 3dp high with a range of 0 to 100, shown only while a page is loading.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfoUtil.dip2px(activity, 3)));

        messageView = new TextView(activity);
        messageView.setTextColor(Color.rgb(102, 102, 102));
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        int padding = DeviceInfoUtil.dip2px(activity, 24);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setVisibility(View.GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        webView = new WebViewEx(activity);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Only the first accept type is used; when there is none, chooseFile falls back to
                // images.
                String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
                chooseFile(filePathCallback, acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null);
                // Returning true commits to calling filePathCallback later, which happens through
                // uploadMsg or the cancel paths.
                return true;
            }
        });
        // Zero height with weight 1 lets the page fill the space below the header, the bar and the
        // message line.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        String pageUrl = intent.getStringExtra("page_url");
        SupportLog.logDebug("BBSView", "page_url=", pageUrl, ", page_from=", intent.getStringExtra("page_from"));
        // An empty page_url falls back to the configured URL, and if that is also empty the server
        // is asked.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = SupportConfig.getBbsUrl(activity);
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            openPage(pageUrl);
        } else {
            queryForumUrl(intent);
        }
    }

    public void setFileChooserActivityCode(int code) {
        this.fileChooserActivityCode = code;
    }

    public ValueCallback<Uri> getUploadMsg() {
        return uploadMsg;
    }

    public void setUploadMsg(ValueCallback<Uri> uploadMsg) {
        this.uploadMsg = uploadMsg;
    }

    /**
     * @return 是否在网页内后退了; false 时宿主关闭论坛
     */
    public boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onHostResume() {
        webView.onResume();
    }

    public void onHostPause() {
        webView.onPause();
    }

    /**
     * Answers a pending file request with null before destroying the WebView, so the page is not
     * left waiting for a file.
     */
    public void onHostDestroy() {
        destroyed = true;
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(null);
            uploadMsg = null;
        }
        WebViewUtil.destroyWebView(webView);
    }

    private void openPage(String url) {
        SupportLog.logDebug("BBSView", "open ", url);
        messageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Plants the stored cookies for the target URL with path "/" before the load starts.
        WebViewUtil.setCookies(activity, url, CookieStore.loadCookies(), null, "/", null);
        WebViewUtil.loadUrl(webView, url);
    }

    private void showMessage(String msg) {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * 向服务器查询本游戏的论坛地址
     */
    private void queryForumUrl(Intent intent) {
        // The placeholder message stays until the query result either opens the page or replaces
        // it with the unavailable text.
        showMessage("正在打开论坛...");
        new BbsForumTask(activity, intent).start(new TaskCallback() {
            @Override
            public void onResult(String jsonData, Context context) {
                if (destroyed) {
                    return;
                }
                SupportLog.logDebug("BBSView", "QueryForumTask=>", jsonData);
                // Expects an outer JSON object whose "content" field is itself JSON text holding
                // forum_url. Any missing level ends in the unavailable message, because optString
                // returns "" for absent keys.
                JSONObject outObj = JsonUtils.parseJsonObject(jsonData);
                JSONObject inObj = outObj != null ? JsonUtils.parseJsonObject(outObj.optString("content")) : null;
                String forumUrl = inObj != null ? inObj.optString("forum_url") : null;
                if (!TextUtils.isEmpty(forumUrl)) {
                    openPage(forumUrl);
                } else {
                    showMessage("暂不可用，请稍后再试~");
                }
            }
        });
    }

    /**
     * 打开文件选择器; 选择的结果由宿主经 getUploadMsg() 交回, 取消时为null
     */
    private void chooseFile(final ValueCallback<Uri[]> filePathCallback, String acceptType) {
        // A request still pending is answered with null before a new one replaces it, so no
        // WebView callback is left unanswered.
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(null);
        }
        uploadMsg = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A null Uri (cancelled) becomes a null array, which the WebView treats as no file
                // chosen.
                filePathCallback.onReceiveValue(uri != null ? new Uri[] { uri } : null);
            }
        };
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty or missing accept type defaults to any image.
        pick.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
        try {
            activity.startActivityForResult(Intent.createChooser(pick, "选择图片"), fileChooserActivityCode);
        } catch (ActivityNotFoundException e) {
            SupportLog.logError("BBSView", e.toString());
            // With no activity able to pick content, the request is cancelled at once so the page
            // is not left waiting.
            uploadMsg.onReceiveValue(null);
            uploadMsg = null;
        }
    }
}
