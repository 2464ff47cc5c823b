/*
 * A full-screen translucent overlay holding a dark, centered box with a spinner and a tip line.
 * show sets the text, makes the overlay visible and raises it above its siblings; hide sets it to
 * GONE; isShowing reports whether it is visible. Its touch listener consumes every event, so
 * nothing under the overlay can be tapped while it shows.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

/**
 * 登录、注册等请求进行中时盖在界面上的进度提示，显示时挡住下面的点击
 */
public class ManualLoginProgress extends RelativeLayout {

	private final TextView tipView;

	public ManualLoginProgress(Activity activity, String sdkVersion) {
		super(activity);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Alpha 96 out of 255 dims the screen with about 38% black.
		setBackgroundColor(Color.argb(96, 0, 0, 0));
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		int padding = Utils.dpToPx(activity, 12.0F);
		box.setPadding(padding, padding, padding, padding);
		box.setBackgroundColor(Color.argb(230, 40, 40, 40));
		box.addView(new ProgressBar(activity));
		tipView = new TextView(activity);
		tipView.setTextColor(Color.WHITE);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize14);
		tipView.setPadding(padding, 0, 0, 0);
		box.addView(tipView);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, lp);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, which blocks the views underneath.
				return true;
			}
		});
	}

	/** 显示“正在登录...” */
	public void show() {
		show(LoginStrings.getString(LoginStrings.LoginStringKey.login_ongoing));
	}

	public void show(String tip) {
		tipView.setText(tip);
		setVisibility(View.VISIBLE);
		// Raises the overlay so views added to the parent later do not draw or receive touches
		// above it.
		bringToFront();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		// Both GONE and INVISIBLE count as not showing.
		return getVisibility() == View.VISIBLE;
	}
}
