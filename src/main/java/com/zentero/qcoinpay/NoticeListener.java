/*
 * Click handler that either finishes the whole QcoinActivity or, when finish is false, only hides
 * the page controller's overlay and leaves the current page in place.
 */
package com.zentero.qcoinpay;

import android.view.View;

/**
 * 提示框的按钮:关闭支付界面,或只关闭提示框.
 */
final class NoticeListener implements View.OnClickListener {
	final QcoinActivity activity;
	final boolean finish;

	NoticeListener(QcoinActivity activity, boolean finish) {
		this.activity = activity;
		this.finish = finish;
	}

	@Override
	public void onClick(View v) {
		if (finish) {
			activity.finish();
		} else {
			activity.pageController.hideOverlay();
		}
	}
}
