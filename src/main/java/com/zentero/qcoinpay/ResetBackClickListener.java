/*
 * On a tap of the reset page's back control, only tells the page to reset its identify state.
 */
package com.zentero.qcoinpay;

import android.view.View;

/**
 * 重置支付密码页面的返回.
 */
final class ResetBackClickListener implements View.OnClickListener {
	final PayPasswordResetPage page;

	ResetBackClickListener(PayPasswordResetPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.resetIdentifyState();
	}
}
