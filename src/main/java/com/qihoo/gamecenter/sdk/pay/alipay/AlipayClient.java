/*
 * Prepares an Alipay payment. isInstalled checks that the Alipay package is on the device, and
 * when it is absent it reports VERIFY_NO_RETRY with an install prompt to the callback itself, so a
 * caller just stops on false. requestOrder then fetches the server's order data synchronously.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.pay.PayContract;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

/**
 * 支付宝支付的准备: 支付宝是否已安装(未安装时答复支付的一方), 向服务器取支付宝的订单(支付数据).
 */
public class AlipayClient {

	/** 支付宝 */
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	private final Activity activity;
	private final PayContract.PayCallback callback;

	public AlipayClient(Activity activity, PayContract.PayCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @return 支付宝是否已安装; 未安装时以支付失败(不能用此方式)答复 callback
	 */
	public boolean isInstalled() {
		try {
			activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			PayModuleLogger.logWarn("QiHooPayAlipay", "alipay not installed");
			callback.onResult(PayContract.PayStatus.VERIFY_NO_RETRY, "", "为保证您的交易安全，需要您安装支付宝后才能进行付款。");
			return false;
		}
	}

	/**
	 * 向服务器取支付宝订单, 在后台线程中调用
	 *
	 * @param orderInfo 订单的请求地址(带签名的支付参数)
	 * @return 结果JSON {"error_code","error_msg","content":{error_code, error, code, paydata}}
	 */
	public String requestOrder(String orderInfo) {
		// Blocking HTTP GET on the full request URL, run on the calling thread.
		return HttpExecutor.getInstance(activity).get(orderInfo);
	}
}
