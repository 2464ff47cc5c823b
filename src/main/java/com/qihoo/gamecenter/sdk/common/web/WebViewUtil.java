/*
 * Static helpers for an Android WebView and its cookies: loading a URL, detaching and destroying a
 * view, and writing, checking, reading and clearing cookies in the global CookieManager. The
 * methods that write or clear cookies create the CookieSyncManager instance first and call sync()
 * at the end. hasCookie reads through getCookie, so both see the same store. Exceptions from
 * loading and destroying are swallowed, and exceptions from clearing are only logged, so callers
 * never see them from those three methods.
 */
package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

public class WebViewUtil {

	/*
	 * 加载url
	 */
	public static void loadUrl(WebView webView, String url) {
		CommonLog.info("WebViewUtil", "webView=", webView !=null? webView.toString(): "null");
		CommonLog.info("WebViewUtil", "loadUrl=", url);
		// A null WebView or an empty URL does nothing.
		if (webView != null && !TextUtils.isEmpty(url)) {
			try {
				// Before the real page loads, this javascript: URL sets the page global
				// searchBoxJavaBridge_ to an empty string, and void(0) keeps the current document
				// from being replaced.
				webView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 销毁WebView
	 */
	public static void destroyWebView(WebView webView) {
		CommonLog.info("WebViewUtil", "destroy webView");
		if (webView != null) {
			try {
				// The view is removed from its parent before destroy(), which comes last because a
				// destroyed WebView must not be used again.
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					parent.removeView(webView);
				}
				webView.removeAllViews();
				webView.clearHistory();
				webView.destroy();
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 设置cookie
	 */
	public static boolean setCookies(Context ctx, String url, String[] cookies, String expires, String path, String domain) {
		boolean result;
		// With an empty URL or an empty array, the store is not touched and the method returns
		// false. An array holding only empty strings still returns true.
		if (TextUtils.isEmpty(url) || cookies == null || cookies.length < 1) {
			CommonLog.info("WebViewUtil", "The url or cookie is undefined");
			result = false;
		} else {
			// The sync manager must be created before getInstance() is called for the sync at the
			// end.
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			for (String s : cookies) {
				if (!TextUtils.isEmpty(s)) {
					String feature = s.trim();
					// 将expires参数也写到cookie中
					if (!TextUtils.isEmpty(expires) && feature.indexOf("expires=") == -1) {
						if (!feature.endsWith(";")) {
							feature = feature + "; ";
						}
						feature = feature + "expires=" + expires.trim();
					}
					// 将path参数也写到cookie中
					if (!TextUtils.isEmpty(path) && feature.indexOf("path=") == -1) {
						if (!feature.endsWith(";")) {
							feature = feature + "; ";
						}
						feature = feature + "path=" + path.trim();
					}
					// 将domain参数也写到cookie中
					if (!TextUtils.isEmpty(domain) && feature.indexOf("domain=") == -1) {
						if (!feature.endsWith(";")) {
							feature = feature + "; ";
						}
						feature = feature + "domain=" + domain.trim();
					}
					CommonLog.info("WebViewUtil", "set cookie: ", feature);
					cookieManager.setCookie(url, feature);
				}
			}
			// The result is true even when some entries were skipped as empty.
			CookieSyncManager.getInstance().sync();
			result = true;
		}
		return result;
	}

	/*
	 * true-有Cookie,false-没有Cookie
	 */
	public static boolean hasCookie(String url) {
		boolean isSuccess;
		if (TextUtils.isEmpty(url)) {
			CommonLog.info("WebViewUtil", "The url is undefined");
			isSuccess = false;
		} else {
			String cookies = getCookie(url);
			CommonLog.info("WebViewUtil", "The Synced Cookie: ", cookies);
			// A null or empty string from the store counts as no cookie.
			isSuccess = !TextUtils.isEmpty(cookies);
		}
		return isSuccess;
	}

	/**
	 * CookieManager returns null when nothing is stored for the URL.
	 */
	public static String getCookie(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	/*
	 * 清除所有的Cookie
	 */
	public static void clearCookies(Context ctx) {
		CommonLog.info("WebViewUtil", "clear all cookies");
		try {
			// The sync manager is created here too, so clearing works even if setCookies never
			// ran.
			CookieSyncManager.createInstance(ctx);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			CommonLog.error("WebViewUtil", e.toString());
		}
	}
}
