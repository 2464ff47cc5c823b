package com.zentero.qcoinpay;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ResultHandler extends Handler {

	WeakReference<PayPasswordResetPage> activityRef;

	ResultHandler(PayPasswordResetPage page) {
		activityRef = new WeakReference(page);
	}

	@Override
	public final void handleMessage(Message msg) {
		PayPasswordResetPage activity = activityRef.get();
		if (activity != null) {
			switch (msg.what) {
			case 1:
				int subWhat = msg.arg1;
				if (subWhat == 1) {
					activity.cancelTimer();
					activity.resetIdentifyButton();
				} else if (subWhat == 2) {
					int time = msg.arg2;
					activity.showCountdown(time);
				}
				break;
			}
			super.handleMessage(msg);
		}

	}
}
