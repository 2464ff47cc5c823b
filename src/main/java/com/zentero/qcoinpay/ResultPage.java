/*
 * Builds the payment result screen in code as one vertical column centred horizontally: a
 * full-width action bar labelled for going back, a success icon, a title and a message. Callers
 * set the text of the exposed title and message views after construction.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付结果页:标题栏(actionView),结果图标,结果标题与消息.
 */
final class ResultPage {
	final LinearLayout rootView;
	final ActionButton actionView;
	final TextView titleView;
	final TextView messageView;

	ResultPage(Activity activity) {
		DrawableLoader loader = DrawableLoader.getInstance(activity);
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);

		actionView = new ActionButton(activity, ActionButton.backText(activity));
		// The bar's 48.5dp height is converted to pixels for the current screen density.
		rootView.addView(actionView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PPUtils.dpToPx(activity, 48.5f)));

		ImageView icon = new ImageView(activity);
		// The success image is always loaded here, whatever the result shown.
		loader.setImage(icon, "img_success.png");
		int size = PPUtils.dpToPx(activity, 48);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
		iconParams.topMargin = PPUtils.dpToPx(activity, 40);
		rootView.addView(icon, iconParams);

		titleView = new TextView(activity);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(20);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = PPUtils.dpToPx(activity, 12);
		rootView.addView(titleView, titleParams);

		messageView = new TextView(activity);
		messageView.setTextColor(0xFF888888);
		messageView.setTextSize(14);
		// Copies the title's layout params, so the message also wraps its content and gets the
		// same 12dp top margin.
		rootView.addView(messageView, new LinearLayout.LayoutParams(titleParams));
	}
}
