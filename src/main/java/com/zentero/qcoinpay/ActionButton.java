/*
 * Builds a title bar from a back button made by backText and a centered white title on a themed
 * background. backText must supply the button first, because the constructor extends the button's
 * RelativeLayout params. setActionListener then wires the button the constructor stored.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面的标题栏:左边是返回按钮,中间是标题.
 */
final class ActionButton extends RelativeLayout {

	private final TextView backText;

	/** @param backText 返回按钮,带有自己的 RelativeLayout.LayoutParams */
	ActionButton(Activity activity, TextView backText) {
		super(activity);
		this.backText = backText;
		DrawableLoader.getInstance(activity).setBackground(this, "bg_titlebar.png");
		// The cast needs RelativeLayout.LayoutParams on backText, which backText() sets. Other
		// params throw ClassCastException, and none at all throws NullPointerException.
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backText.getLayoutParams();
		// -1 is RelativeLayout.TRUE, which switches the rule on.
		backParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		backParams.leftMargin = PPUtils.dpToPx(activity, 8);
		addView(backText, backParams);

		TextView title = new TextView(activity);
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setText(Res.getString(StringKeys.app_title));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centering in the parent keeps the title in the middle whatever the back button's width.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(title, titleParams);
	}

	/** @return 标题栏左边的「返回」按钮 */
	static TextView backText(Activity activity) {
		TextView back = new TextView(activity);
		DrawableLoader.getInstance(activity).setStateBackground(back, "bg_titlebtn_nor.9.png",
				"bg_titlebtn_press.9.png", "bg_titlebtn_nor.9.png");
		back.setTextColor(0xFFFFFFFF);
		back.setTextSize(13);
		back.setGravity(Gravity.CENTER);
		back.setText(Res.getString(StringKeys.goback));
		// 55.5 by 32.5 dp, converted to pixels for the device density.
		back.setLayoutParams(new RelativeLayout.LayoutParams(PPUtils.dpToPx(activity, 55.5f),
				PPUtils.dpToPx(activity, 32.5f)));
		return back;
	}

	/** 点击返回按钮时 */
	void setActionListener(View.OnClickListener listener) {
		backText.setOnClickListener(listener);
	}
}
