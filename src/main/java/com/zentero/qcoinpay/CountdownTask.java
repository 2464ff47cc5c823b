/*
 * Timer task that decrements the page's shared countdownSeconds on each run, posts the result, and
 * cancels itself at zero.
 */
package com.zentero.qcoinpay;

import java.util.TimerTask;

/**
 * 重新获取验证码的倒计时,每秒一次:把剩余秒数(arg1 = 2)或倒计时结束(arg1 = 1)交给页面的 ResultHandler.
 */
final class CountdownTask extends TimerTask {
	final PayPasswordResetPage page;

	CountdownTask(PayPasswordResetPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		int left = --page.countdownSeconds;
		// arg2 is the remaining time. Starting from 60, the first run posts 59 with arg1 2, and
		// the run reaching 0 posts arg1 1.
		page.phoneVerifier.obtainMessage(1, left > 0 ? 2 : 1, left).sendToTarget();
		if (left <= 0) {
			cancel();
		}
	}
}
