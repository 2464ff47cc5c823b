/*
 * Builds a message box in code. It has a title bar with an icon, a title and a close view, then a
 * message line, then a row of one or two equal-width buttons styled through DrawableLoader. The
 * constructor picks the button layout from cancelText, and the setters fill in text and attach the
 * caller's click handlers. With two buttons, button is the cancel one and confirmButton the
 * confirm one. With one button, confirmButton stays null.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框(显示在遮罩层上):标题栏带图标与关闭按钮,一条消息,一个或两个按钮.
 * 有取消文字时两个按钮为「确认」与「取消」(按钮),否则只有「确认」(按钮).
 */
final class NoticeDialog extends LinearLayout {

	private final TextView titleView;
	private final TextView messageView;
	private final TextView closeView;
	/**
	 * Not final because it is assigned only when cancelText is non-empty. setOnConfirmClick needs
	 * that case.
	 */
	private TextView confirmButton;
	private final TextView button;

	NoticeDialog(Activity activity, String iconFile, String confirmText, String cancelText) {
		super(activity);
		DrawableLoader loader = DrawableLoader.getInstance(activity);
		int padding = PPUtils.dpToPx(activity, 12);
		setOrientation(VERTICAL);
		loader.setBackground(this, "bg_errornote.9.png");
		setPadding(padding, padding, padding, padding);
		// At least three quarters of the screen width. For example, a 1080 px screen gives 810 px.
		setMinimumWidth(ScreenUtil.getScreenWidth(activity) * 3 / 4);

		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(activity);
		loader.setImage(icon, iconFile);
		int iconSize = PPUtils.dpToPx(activity, 20);
		titleBar.addView(icon, new LayoutParams(iconSize, iconSize));
		titleView = new TextView(activity);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(16);
		titleView.setText(Res.getString(StringKeys.app_title));
		// Zero width with weight 1 lets the title fill the space left between the icon and the
		// close view.
		LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		titleParams.leftMargin = padding / 2;
		titleBar.addView(titleView, titleParams);
		closeView = new TextView(activity); // 关闭按钮: 图片上写着「关闭」
		closeView.setGravity(Gravity.CENTER);
		closeView.setTextSize(12);
		// Integer division, so a 36 px padding gives 12 px on each side.
		closeView.setPadding(padding / 3, 0, padding / 3, 0);
		closeView.setTextColor(0xFFFFFFFF);
		closeView.setText(Res.getString(StringKeys.close));
		loader.setBackground(closeView, "img_close.png");
		titleBar.addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize));
		addView(titleBar);

		messageView = new TextView(activity);
		messageView.setTextColor(0xFF333333);
		messageView.setTextSize(15);
		LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = padding;
		messageParams.bottomMargin = padding;
		addView(messageView, messageParams);

		LinearLayout buttons = new LinearLayout(activity);
		// TextUtils.isEmpty treats null and the empty string alike, so either one gives the
		// single-button layout.
		if (!TextUtils.isEmpty(cancelText)) {
			confirmButton = addButton(activity, buttons, confirmText);
			button = addButton(activity, buttons, cancelText);
		} else {
			button = addButton(activity, buttons, confirmText);
		}
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, PPUtils.dpToPx(activity, 40)));
	}

	private static TextView addButton(Activity activity, LinearLayout buttons, String text) {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		view.setTextColor(0xFFFFFFFF);
		DrawableLoader.getInstance(activity).setStateBackground(view, "btn_nor.9.png", "btn_press.9.png",
				"btn_nor.9.png");
		view.setText(text);
		// Zero width with weight 1 splits the row equally among the buttons.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// Only buttons after the first get the 10 dp gap before them.
		if (buttons.getChildCount() > 0) {
			params.leftMargin = PPUtils.dpToPx(activity, 10);
		}
		buttons.addView(view, params);
		return view;
	}

	void setTitle(String title) {
		titleView.setText(title);
	}

	void setMessage(String message) {
		messageView.setText(message);
	}

	/** 两个按钮时的「确认」 */
	void setOnConfirmClick(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	void setOnCloseClick(View.OnClickListener listener) {
		closeView.setOnClickListener(listener);
	}

	/** 唯一的按钮,或两个按钮时的「取消」 */
	void setOnButtonClick(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
