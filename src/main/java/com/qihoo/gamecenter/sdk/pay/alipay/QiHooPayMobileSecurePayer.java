/*
 * Hands server pay data to the Alipay SDK on a new worker thread and posts the raw result string
 * to the handler as message what. The paying flag is static and shared by all instances, so a
 * second call returns false until the first finishes.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

/**
 * 支付宝安全支付: 把支付数据交给支付宝(PayTask, 在后台线程中等它返回), 支付宝的结果串以
 * Message(what, 结果串) 交给 handler. 同一时间只进行一次支付.
 */
public class QiHooPayMobileSecurePayer {

	private static boolean paying;

	/**
	 * @param payData 服务器给的支付数据
	 * @return 是否已交给支付宝; 已有一次支付在进行时为false
	 */
	public boolean pay(final String payData, final Handler handler, final int what, final Activity activity) {
		synchronized (QiHooPayMobileSecurePayer.class) {
			if (paying) {
				return false;
			}
			paying = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					result = new PayTask(activity).pay(payData, true);
				} catch (RuntimeException e) {
					PayModuleLogger.logError("QiHooPayAlipay", e.toString());
				} finally {
					synchronized (QiHooPayMobileSecurePayer.class) {
						// Cleared before the message is posted, so the handler may start another
						// payment at once.
						paying = false;
					}
				}
				// After a runtime exception, result stays "" and the handler still gets a message.
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}, "alipay").start();
		return true;
	}
}
