/*
 * Keeps the home screen's payment area: a layout container, the coin panel built up front, and the
 * order whose amounts are compared.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 首页的支付方式区域:订单加载后放入该支付方式的面板(360币:QcoinPanel)与版本号.
 */
final class PayModeView {
	final Activity activity;
	final RelativeLayout container;
	final QcoinPanel qcoinPanel;
	OrderModel order;
	/** 当前显示的支付方式 */
	String payType;
	TextView versionView;
	RelativeLayout.LayoutParams versionParams;

	PayModeView(Activity activity, Navigator navigator) {
		this.activity = activity;
		container = new RelativeLayout(activity);
		qcoinPanel = new QcoinPanel(activity, navigator);
	}

	/** @return 余额是否够付订单金额 */
	boolean isBalanceEnough() {
		// compareTo ignores scale, so a balance of "5.00" against an amount of "5" gives 0 and
		// counts as enough. A null or non-numeric field throws.
		return new BigDecimal(order.balance).compareTo(new BigDecimal(order.recAmount)) >= 0;
	}
}
