/*
 * ImageView playing a looping twelve-frame animation, which runs only while the view is attached
 * to a window.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * 等待时转动的图标(loading1.png 到 loading12.png).
 */
final class LoadingPanel extends ImageView {

	private final AnimationDrawable animation = new AnimationDrawable();

	LoadingPanel(Activity activity) {
		super(activity);
		DrawableLoader loader = DrawableLoader.getInstance(activity);
		for (int i = 1; i <= 12; i++) {
			// At 80 ms per frame, one full cycle takes 960 ms.
			animation.addFrame(loader.getDrawable("loading" + i + ".png"), 80);
		}
		animation.setOneShot(false);
		setImageDrawable(animation);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starting on attach and stopping on detach keeps the animation from running while the
		// view is off screen.
		animation.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		animation.stop();
		super.onDetachedFromWindow();
	}
}
