package com.qihoo.gamecenter.sdk.pay;

/**
 * 支付分发状态: 记下正在等待结果的那一次支付(PayContract.startPay), 只有它的结果交给界面.
 * 新的支付取代旧的; reset 之后(如登录失效), 尚未返回的结果都不再交付.
 */
public class DispatcherPay {

	private static PayContract.PayCallback running;

	/**
	 * 登记新的支付, 之前未返回的支付不再交付结果
	 */
	static synchronized void begin(PayContract.PayCallback callback) {
		running = callback;
	}

	/**
	 * @return 该支付是否仍在等待结果(是则此后不再等待), 即结果是否应交付
	 */
	static synchronized boolean end(PayContract.PayCallback callback) {
		if (callback == null || running != callback) {
			return false;
		}
		running = null;
		return true;
	}

	/**
	 * 清除支付分发状态, 未返回的支付结果不再交付
	 */
	public static synchronized void reset() {
		running = null;
	}
}
