/*
 * Closes the option overlay when a touch on it lifts, and consumes every touch so none reaches the
 * views underneath.
 */
package com.zentero.qcoinpay;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点在列表外时收起列表.
 */
final class OverlayTouchListener implements View.OnTouchListener {
	final SetPwdPanel panel;

	OverlayTouchListener(SetPwdPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			panel.hideOverlay();
		}
		return true;
	}
}
