/*
 * Base for the SDK's small forms: a vertical card whose builder methods append rows, a busy flag
 * with a progress display, and a background request helper. showBusy and hideBusy toggle busy and
 * show either the overlay progress, when one was set, or an inline ProgressView created on first
 * use; subclasses check isBusy before acting. request fetches a URL on a new thread and hands the
 * parsed reply to its listener on the main thread through handler.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

/**
 * 注册、实名注册、绑定手机、修改资料等表单的公共部分：界面元素、请求进行中的进度提示、通行证请求
 */
public abstract class FormLayout extends LinearLayout {

	private static final int COLOR_TEXT = Color.rgb(51, 51, 51);
	private static final int COLOR_LINK = Color.rgb(34, 119, 204);

	protected final Activity activity;
	protected final Intent intent;
	/**
	 * The runtime subclass's simple name, so log lines name the concrete form.
	 */
	protected final String tag;
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
	 * them.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Created lazily by the first showBusy that runs without an overlay.
	 */
	private ProgressView progressView;
	/**
	 * When set, used in place of the inline progressView.
	 */
	private ManualLoginProgress overlayProgress;
	/**
	 * Set by showBusy, cleared by hideBusy, read through isBusy.
	 */
	private boolean busy;

	protected FormLayout(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		this.tag = getClass().getSimpleName();
		setOrientation(VERTICAL);
		int padding = dp(16.0F);
		setPadding(padding, padding, padding, padding);
		setBackgroundColor(Color.rgb(250, 250, 250));
	}

	/** 进度提示改用盖在整个界面上的(表单放在界面层中时) */
	protected void setOverlayProgress(ManualLoginProgress progress) {
		this.overlayProgress = progress;
	}

	/** 请求进行中：显示进度提示，其间不再接受操作 */
	protected void showBusy(String tip) {
		busy = true;
		// Hides the soft keyboard before the progress appears.
		Utils.hideKeyboard(activity);
		if (overlayProgress != null) {
			overlayProgress.show(tip);
			return;
		}
		if (progressView == null) {
			progressView = new ProgressView(activity);
			progressView.setBackgroundColor(Color.argb(200, 40, 40, 40));
			// Inserted at index 0, so from then on every other child's index is one higher; code
			// that uses getChildAt must run before the first showBusy.
			addView(progressView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		progressView.setViewTips(tip);
		// show also brings the view to the front of this layout.
		progressView.show();
	}

	protected void hideBusy() {
		busy = false;
		if (overlayProgress != null) {
			// Hides both displays, so nothing stays visible even if overlayProgress was set
			// between calls.
			overlayProgress.hide();
		}
		if (progressView != null) {
			progressView.hide();
		}
	}

	public boolean isBusy() {
		return busy;
	}

	/** 通行证请求的结果，已回到主线程 */
	public interface ResponseListener {
		/**
		 * @param response 通行证应答(code 为 errno)，网络失败时为null
		 */
		void onResponse(ResponseHolder response);
	}

	/** 在后台请求通行证接口 */
	protected void request(final String url, final ResponseListener listener) {
		new Thread() {
			@Override
			public void run() {
				// A null URL skips the fetch and, like a failed fetch, reaches the listener as
				// null.
				String content = url == null ? null : HttpServerAgentWrap.fetchContent(activity, url);
				final ResponseHolder response = content == null ? null : Utils.parseUserCenterResult(tag, activity, content, url);
				// Null results are posted too, so every listener must handle a null response.
				handler.post(new Runnable() {
					@Override
					public void run() {
						LoginLog.debugLog(tag, "response " + (response == null ? null : response.getContent()));
						listener.onResponse(response);
					}
				});
			}
		}.start();
	}

	protected boolean checkNetwork() {
		// Passes the not-connected text and the in-SDK version read from the launch intent;
		// callers stop at once on false.
		return Utils.checkNetworkAndToast(activity, str(LoginStringKey.network_not_connected), LaunchParams.getInsdkVersion(intent));
	}

	// ---------------------------------------------------------------- 界面元素

	protected int dp(float value) {
		// Converted by Utils.dpToPx using this form's activity.
		return Utils.dpToPx(activity, value);
	}

	protected static String str(LoginStringKey key) {
		return LoginStrings.getString(key);
	}

	protected static String textOf(EditText edit) {
		// Never returns null and trims surrounding whitespace, e.g. " 1380 " becomes "1380".
		return edit.getText() == null ? "" : edit.getText().toString().trim();
	}

	protected void toast(String msg) {
		// Null or empty text is skipped, so callers may pass a server errmsg that might be blank.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showToast(activity, msg);
		}
	}

	protected TextView addTitle(String text) {
		// Built as a normal text row, then restyled.
		TextView title = addText(text);
		title.setTextColor(COLOR_TEXT);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.titleText);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		return title;
	}

	protected TextView addText(String text) {
		TextView view = newText(text);
		addRow(view);
		return view;
	}

	protected TextView addLink(String text, View.OnClickListener listener) {
		TextView view = addText(text);
		view.setTextColor(COLOR_LINK);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.linkText);
		// ORs the underline flag into the current paint flags so the other flags are kept.
		view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		view.setOnClickListener(listener);
		return view;
	}

	protected TextView newText(String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.rgb(119, 119, 119));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.tipText);
		return view;
	}

	protected EditText newEdit(String hint, int inputType) {
		EditText edit = new EditText(activity);
		edit.setSingleLine(true);
		edit.setHint(hint);
		edit.setInputType(inputType);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		return edit;
	}

	protected Button newButton(String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize15);
		button.setOnClickListener(listener);
		return button;
	}

	protected Button addButton(String text, View.OnClickListener listener) {
		Button button = newButton(text, listener);
		addRow(button);
		return button;
	}

	protected void addRow(View view) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Every row spans the full width and has an 8dp gap below it.
		lp.bottomMargin = dp(8.0F);
		addView(view, lp);
	}

	/** 一行：标签和输入框，返回行以便再加按钮 */
	protected LinearLayout addInputRow(String label, EditText edit) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView labelView = newText(label);
		labelView.setTextColor(COLOR_TEXT);
		row.addView(labelView);
		// Width 0 with weight 1 makes the edit box take all the width the label leaves.
		row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
		addRow(row);
		return row;
	}
}
