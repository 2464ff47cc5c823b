/*
 * Shows a titled web page or HTML snippet in a host activity, with a close button, a loading
 * overlay and a network-error panel with a refresh link. run stores the activity, intent and theme
 * loader, then installs a WebViewControl. Its onCreateControl calls buildLayout, which creates
 * every view and the WebViewClient, and then loadContent, which starts loading, so the client and
 * progressView exist before the first page event. Back presses walk the WebView history before
 * closing, and destroy detaches the WebView and destroys it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

@SuppressLint("NewApi")
public class WebViewLayerPlugin implements ModuleInterface.ActivityModule {

	private Activity activity;
	private Intent intent;
	private LinearLayout contentLayout;
	private ResourceLoader theme;
	private TextView titleView;
	private WebViewEx webView;
	private String sdkVersion;
	private ProgressView progressView;
	private String currentUrl = null;
	private LinearLayout errorLayout;
	private TextView refreshHint;

	private void loadContent() {
		String title = this.intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE");
		String url = this.intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
		// WEBVIEW_LAYER_EXTRA_URL is treated as HTML markup unless
		// WEBVIEW_LAYER_EXTRA_LOAD_URLDATA is explicitly false, because the flag defaults to true.
		boolean isLoadData = this.intent.getBooleanExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);

		this.titleView.setText(title);
		// Either the extra holds HTML content or a URL to load
		if (isLoadData){
			// HTML content leaves currentUrl null, so reloadPage does nothing for it; only a URL
			// load records a target to refresh.
			this.webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		} else {
			this.currentUrl = url;
			this.webView.loadUrl(url);
		}
	}

	private void initProgress(Context context){
		progressView = new ProgressView(context);
		// The overlay is a translucent dark gray and is shown at once, before any page has
		// started.
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(LoginStrings.getString(LoginStrings.LoginStringKey.loading_tip));
		progressView.show();
	}

	/**
	 * Builds the error panel that shares the web area with the WebView; it starts GONE and is
	 * toggled by showErrorView and showWebView.
	 */
	private View buildErrorView(Context context){
		errorLayout = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		errorLayout.setLayoutParams(layoutParams);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

		TextView errorText = new TextView(context);
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
				);
		errorText.setLayoutParams(infoLayoutParams);
		errorText.setTextColor(Color.BLACK);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.tipText);
		errorText.setText("网络异常，等会儿再试吧");
		errorLayout.addView(errorText);

		refreshHint = new TextView(context);
		LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int topMargin = Utils.dpToPx(context, 10.0F);
		hintLayoutParams.topMargin = topMargin;
		refreshHint.setLayoutParams(hintLayoutParams);
		refreshHint.setTextColor(Color.BLACK);
		refreshHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.linkText);
		refreshHint.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		// Refresh reloads currentUrl and hides the error panel again; if the reload fails,
		// onReceivedError shows the panel once more.
		refreshHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				reloadPage();
				showWebView();
			}
		});
		errorLayout.addView(refreshHint);
		errorLayout.setVisibility(View.GONE);
		return errorLayout;
	}

	/**
	 * Builds a vertical column: first a 39 dp top bar with a close button on the left and a
	 * centered title. Below it, a FrameLayout takes the remaining height and stacks the WebView,
	 * the error panel and the progress overlay, which is added last so it draws on top.
	 */
	private void buildLayout() {
		this.contentLayout = new LinearLayout(this.activity);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout topLayout = new RelativeLayout(this.activity);
		this.theme.setViewBackground(topLayout, -1073741772);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(this.activity, 39.0F));

		this.contentLayout.addView(topLayout, topLayoutParams);

		int padding = Utils.dpToPx(this.activity, 4.0F);
		int leftMargin = Utils.dpToPx(this.activity, 12.0F);
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(
				Utils.dpToPx(this.activity, 34.0F), Utils.dpToPx(this.activity, 34.0F));
		closeButtonLayoutParams.leftMargin = leftMargin;
		closeButtonLayoutParams.addRule(15, -1);
		ImageView closeButton = new ImageView(this.activity);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closePage();
			}
		});
		this.theme.setViewBackgroundStates(closeButton, 1073741877, 1073741878, 0);
		closeButton.setPadding(padding, padding, padding, padding);
		topLayout.addView(closeButton, closeButtonLayoutParams);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(13, -1);
		this.titleView = new TextView(this.activity);
		this.titleView.setTextColor(Color.rgb(102, 102, 102));
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.titleText);
		topLayout.addView(this.titleView, titleLayoutParams);

		FrameLayout webLayout = new FrameLayout(this.activity);
		this.webView = new WebViewEx(this.activity);
		this.webView.getSettings().setDefaultTextEncodingName("utf-8");
		this.webView.setVerticalScrollBarEnabled(false);
		// removeJavascriptInterface exists only from API 11, hence the version check before
		// removing the searchBoxJavaBridge_ object.
		if (Build.VERSION.SDK_INT >= 11) {
			this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		// Swallow long clicks so no context menu appears
		this.webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
		FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		webLayout.addView(this.webView, webLayoutParams);

		webLayout.addView(buildErrorView(this.activity));

		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);

		// Zero height with weight 1 makes the web area fill whatever height the top bar leaves.
		contentLayoutParams.weight = 1.0F;
		this.contentLayout.addView(webLayout, contentLayoutParams);

		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String url) {
				progressView.hide();
				super.onPageFinished(webView, url);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				progressView.show();
				super.onPageStarted(webView, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				progressView.hide();
				showErrorView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		// progressView is created after the client is set but before loadContent runs, so the
		// client's first onPageStarted finds it non-null.
		initProgress(this.activity);
		webLayout.addView(progressView);

		this.activity.setContentView(this.contentLayout);
	}

	/**
	 * Reports a null result through the host callback and finishes the activity; used by the close
	 * button, and by back when there is no history.
	 */
	private void closePage() {
		((CallbackActivity) this.activity).execCallback(null);
		this.activity.finish();
	}

	private void showErrorView(){
		this.webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showWebView(){
		errorLayout.setVisibility(View.GONE);
		this.webView.setVisibility(View.VISIBLE);
	}

	private void reloadPage(){
		if (!(TextUtils.isEmpty(this.currentUrl))) {
			webView.loadUrl(currentUrl);
		}
	}

	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.activity = ((Activity) activityHost);
		this.intent = intent;
		this.sdkVersion = LaunchParams.getInsdkVersion(this.intent);
		this.theme = ResourceLoader.getInstance(this.activity);

		// The intent must carry extras; screen_orientation defaults to true.
		Utils.setScreenOrientation(this.intent.getExtras().getBoolean("screen_orientation", true), this.activity);

		// Casting to CallbackActivity fails for other hosts; the error is logged and the page is
		// never built.
		try {
			((CallbackActivity) this.activity).setActivityControl(new WebViewControl(activityHost));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("WebViewLayer", "set control in run error!", e);
		}
	}

	private class WebViewControl extends ActivityControlEx {

		public WebViewControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onBackPressedControl() {
			// The null check covers a back press before onCreateControl has built the WebView, in
			// which case the page simply closes.
			if ((WebViewLayerPlugin.this.webView != null) && (WebViewLayerPlugin.this.webView.canGoBack())) {
				WebViewLayerPlugin.this.webView.goBack();
			} else {
				WebViewLayerPlugin.this.closePage();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			WebViewLayerPlugin.this.buildLayout();
			WebViewLayerPlugin.this.loadContent();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();

			// The WebView is removed from its parent before destroy(), since a WebView must be
			// detached from the view system before it is destroyed. The null check covers a
			// destroy without a prior create.
			if (WebViewLayerPlugin.this.webView != null) {
				if (WebViewLayerPlugin.this.webView.getParent() instanceof ViewGroup) {
					((ViewGroup) WebViewLayerPlugin.this.webView.getParent()).removeView(WebViewLayerPlugin.this.webView);
				}
				WebViewLayerPlugin.this.webView.removeAllViews();
				WebViewLayerPlugin.this.webView.destroy();
			}
		}
	}
}
