/*
 * Passes each click on its view to goBack of the SetPwdPanel it was built with.
 */
package com.zentero.qcoinpay;

import android.view.View;

/**
 * 设置支付密码页面的返回.
 */
final class BackClickListener implements View.OnClickListener {
	final SetPwdPanel panel;

	BackClickListener(SetPwdPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		panel.goBack();
	}
}
