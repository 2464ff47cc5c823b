/*
 * Shows the rapid registration form in a host activity by installing a RegisterControl on the
 * CallbackActivity host. When the host calls onCreateControl, it builds RegisterMainLayout and
 * then shows it in a 320 dp wide, centered scroll view. Back presses are offered to the layout
 * before the default handling.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

public class RegisterPlugin implements ModuleInterface.ActivityModule {

	private RegisterMainLayout registerLayout;
	private Intent intent;
	private Activity activity;

	private void createRegisterLayout() {
		this.registerLayout = new RegisterMainLayout(this.activity, this.intent);
	}

	/**
	 * Requires createRegisterLayout to have run first, since the scroll view adds registerLayout
	 * directly.
	 */
	private void showContent() {
		ScrollView scrollView = new ScrollView(this.activity);
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(layoutParams);
		scrollView.addView(this.registerLayout);

		// The content is 320 dp wide and centered by gravity; these params are applied to the
		// scroll view through setContentView.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Utils.dpToPx(activity, 320.0F),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		this.activity.setContentView(scrollView, flp);
	}

	@Override
	public void run(ActivityHost activityHost, Intent intent) {
		this.activity = ((Activity) activityHost);
		this.intent = intent;

		// The intent must carry extras; screen_orientation defaults to true when the key is
		// missing.
		Utils.setScreenOrientation(this.intent.getExtras().getBoolean("screen_orientation", true), this.activity);
		// A host that is not a CallbackActivity fails the cast; the exception is logged and no
		// control is installed.
		try {
			((CallbackActivity) this.activity).setActivityControl(new RegisterControl(activityHost));
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("Register", "set control in run error!", e);
		}
	}

	private class RegisterControl extends ActivityControlEx {

		public RegisterControl(ActivityHost host) {
			super(host);
		}

		/**
		 * Relies on onCreateControl having created registerLayout; presses the layout does not
		 * consume fall through to the base handling.
		 */
		@Override
		public void onBackPressedControl() {
			// The layout consumes the back press first, if it can
			if (!registerLayout.handleBackPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			createRegisterLayout();
			showContent();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
	}
}
