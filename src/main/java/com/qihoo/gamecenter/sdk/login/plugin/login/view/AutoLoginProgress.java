/*
 * A white, rounded card shown during automatic login: a spinner, the account name, a "logging in"
 * line, and a switch-account button. show() looks up the saved record for the given name. Without
 * a usable saved password it posts a return to state 2; otherwise it starts loginWithPassword with
 * that stored password. Every result delivered to the login callback is moved onto the main thread
 * and handled as a failure: an error toast, then state 2. The switch button cancels the login in
 * progress and goes straight to state 2.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 自动登录进度：用保存的帐号密码登录，显示帐号名、“正在登录...”和“切换帐号”按钮
 */
public class AutoLoginProgress extends LinearLayout implements LoginDialog {

	private static final String TAG = "AutoLoginProgress";

	private final Activity activity;
	private final LayerCallback callback;
	/**
	 * Bound to the main looper, so UI work coming from login callbacks and deferred state changes
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView nameView;

	public AutoLoginProgress(Activity activity, Intent intent, String sdkVersion, LayerCallback callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;

		// Centering rules only take effect when the parent is a RelativeLayout.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(rlp);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = Utils.dpToPx(activity, 16.0F);
		setPadding(padding, padding, padding, padding);
		setMinimumWidth(Utils.dpToPx(activity, 260.0F));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(Utils.dpToPx(activity, 6.0F));
		setBackgroundDrawable(bg);

		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(new ProgressBar(activity));
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(Utils.dpToPx(activity, 12.0F), 0, 0, 0);
		nameView = new TextView(activity);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize16);
		nameView.setTextColor(Color.rgb(51, 51, 51));
		nameView.setSingleLine(true);
		// Long account names are shortened in the middle, so both the start and the end of the
		// name stay visible.
		nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		texts.addView(nameView);
		TextView tipView = new TextView(activity);
		tipView.setText(LoginStrings.getString(LoginStringKey.login_ongoing));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		tipView.setTextColor(Color.rgb(102, 102, 102));
		texts.addView(tipView);
		row.addView(texts);
		addView(row);

		Button switchButton = new Button(activity);
		switchButton.setText(LoginStrings.getString(LoginStringKey.switch_account));
		switchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginLog.debug(TAG, "switch account");
				// The running auto login is cancelled before the state changes, so the player
				// lands on the input form (state 2) without waiting for the login result.
				Utils.getAccountManager(AutoLoginProgress.this.callback).cancelLogin();
				AutoLoginProgress.this.callback.changeState(2, null);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.dpToPx(activity, 12.0F);
		addView(switchButton, lp);
	}

	/**
	 * 显示并开始自动登录
	 *
	 * @param params login_progress_username: 帐号名，用它保存的密码登录
	 */
	public void show(Map<String, String> params) {
		// With null params the name is null, so the name view is blank and the lookup below is
		// skipped, which sends the flow back to state 2.
		String name = params != null ? params.get("login_progress_username") : null;
		nameView.setText(name);
		setVisibility(View.VISIBLE);
		// Brought to the front so the card draws above sibling dialogs in the same parent.
		bringToFront();

		AccountManager accountManager = Utils.getAccountManager(callback);
		// An empty name skips the lookup, and the missing record is then handled like a record
		// without a usable password.
		UserManager.AccountRecord record = TextUtils.isEmpty(name) ? null : accountManager.getUserManager().findRecord(name);
		if (record == null || !record.hasValidPassword()) {
			// 没有保存的密码，回到登录输入(在状态切换结束后)
			LoginLog.debug(TAG, "no stored password");
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.changeState(2, null);
				}
			});
			// Returning here ensures no login is started when there is no stored password.
			return;
		}
		// true is passed here, whereas the manual login paths in the input dialog and the dialog
		// base pass false.
		accountManager.loginWithPassword(name, record.getPassword(), true, new ResultCallback() {
			@Override
			public void onResult(final JSONObject json) {
				// The callback may run off the UI thread, so handling is posted to the main
				// handler before the views are touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onLoginFailed(json);
					}
				});
			}
		});
	}

	private void onLoginFailed(JSONObject json) {
		// A null json gives errno -1 and a null errmsg, and getLoginErrMsg turns that pair into
		// the text for the toast.
		int errno = json != null ? json.optInt("errno", -1) : -1;
		String errmsg = json != null ? json.optString("errmsg", null) : null;
		ToastUtil.show(activity, LoginUtils.getLoginErrMsg(errno, errmsg));
		callback.changeState(2, null);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
	}
}
