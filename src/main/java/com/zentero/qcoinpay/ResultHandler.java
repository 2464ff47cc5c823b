/*
 * Relays countdown messages to a reset page held only weakly, so queued messages do not keep the
 * page alive and are dropped once it is gone. what 1 with arg1 1 stops the timer and restores the
 * button; arg1 2 shows arg2 as the remaining time.
 */
package com.zentero.qcoinpay;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ResultHandler extends Handler {

	WeakReference<PayPasswordResetPage> pageRef;

	ResultHandler(PayPasswordResetPage page) {
		pageRef = new WeakReference(page);
	}

	@Override
	public final void handleMessage(Message msg) {
		PayPasswordResetPage page = pageRef.get();
		if (page != null) {
			switch (msg.what) {
			case 1:
				int subWhat = msg.arg1;
				if (subWhat == 1) {
					page.cancelTimer();
					page.resetIdentifyButton();
				} else if (subWhat == 2) {
					int time = msg.arg2;
					page.showCountdown(time);
				}
				break;
			}
			super.handleMessage(msg);
		}

	}
}
