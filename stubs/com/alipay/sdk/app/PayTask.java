/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): it hands the pay data to the Alipay app and waits
 * for the app's result string. The Alipay app is outside this program: the stand-in never pays, it answers as the
 * app does when the player leaves without paying (resultStatus 6001), whatever the order. Only the members the
 * SDK calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private static final String TAG = "AlipayPayTask";

	public PayTask(Activity activity) {
	}

	/**
	 * Runs off the main thread, as the real one must.
	 *
	 * @param orderInfo the pay data: key="value" pairs joined by '&', out_trade_no among them
	 * @return "resultStatus={6001};memo={...};result={}": not paid
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Log.i(TAG, "pay " + orderInfo);
		// isShowPayLoading is ignored here; Alipay's PayTask shows a loading view.
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
