/*
 * Reads each part of an incoming SMS broadcast and pulls out a number of the expected length. The
 * first one found is handed to the activity.
 */
package com.zentero.qcoinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.zentero.framework.LogUtil;

/**
 * 收到短信时取出其中的验证码,填入重置支付密码页面.
 * 验证码的位数为服务器告知的 smscodelen,未告知时为 6 位.
 */
final class SmsReceiver extends BroadcastReceiver {
	final QcoinActivity activity;

	SmsReceiver(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Zero or less falls back to six: 0 gives 6, while 4 stays 4.
		int length = activity.smsCodeLength > 0 ? activity.smsCodeLength : 6;
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String code = PPUtils.extractNumber(message.getMessageBody(), length);
			LogUtil.d("SmsReceiver", "sms from " + message.getOriginatingAddress() + ", code " + code);
			if (code != null) {
				QcoinActivity.fillSmsCode(activity, code);
				// Stops after the first code, so later parts are not searched.
				return;
			}
		}
	}
}
