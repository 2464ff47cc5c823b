/*
 * WebView that turns on JavaScript and DOM storage in its settings at construction, before any
 * page is loaded.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK内打开网页用的WebView: 创建时打开网页需要的JavaScript和DOM存储
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
