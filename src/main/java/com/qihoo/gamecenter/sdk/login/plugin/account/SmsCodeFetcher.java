/*
 * Asks the server to send a verification SMS, on a background thread, and hands the server's JSON
 * reply to the caller's callback. When autoFetch is on and a callback is set, it also tries to
 * read the six-digit code back from the incoming SMS and puts it into the reply. A broadcast
 * receiver and a one-second polling wait share the volatile smsCode field. After the wait, the
 * newest inbox messages are checked as well. The receiver is registered before the HTTP request
 * and unregistered once the outcome is known, and the callback runs on the handler's thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 发送验证码
 * 
 */
public class SmsCodeFetcher {

	/**
	 * Replaced by every fetchCode call; read on the worker thread and again inside the posted
	 * Runnable.
	 */
	private MessageCallback listener;
	private Context context;
	/**
	 * A plain Handler() binds to the Looper of the thread running the constructor, so that thread
	 * needs a Looper and callbacks are delivered on it.
	 */
	private Handler handler;

	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	private static final String[] projection = new String[] { "body", "date" };

	/**
	 * Written by the receiver on the main thread and by the worker, and read by the wait loop on
	 * the worker, so changes must be visible across threads.
	 */
	private volatile String smsCode;
	private String account;

	public SmsCodeFetcher(Context context, String account) {
		this.account = account;
		this.context = context;
		handler = new Handler();
	}

	/**
	 * Checks once a second until smsCode is set or about 8 s have passed, then scans the inbox
	 * anyway; a recent matching message there can overwrite a code the receiver already stored.
	 */
	private void waitForSmsCode() {
		long t1 = System.currentTimeMillis();
		while (System.currentTimeMillis() - t1 <= 8000 && TextUtils.isEmpty(smsCode)) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable("Plugin.SmsCodeFetcher", "wait dl sms error!", e);
			}
		}

		queryInboxForCode();
	}

	private void startListening(Context context) {
		registerSmsReceiver(context);
	}

	/**
	 * The pattern needs the fixed sender text, optional whitespace and six digits; the code is the
	 * tail of the match, so if SMS_CODE_LEN is 6, a match ending in ": 123456" gives "123456".
	 */
	private boolean matchSmsCode(String body) {
		boolean isFound = false;
		String regexStr = "【360】360安全中心：\\s*\\d{6}";
		Pattern p = Pattern.compile(regexStr);
		Matcher m = p.matcher(body);
		if (m.find()) {
			String code = m.group();
			smsCode = code.substring(code.length() - LoginUtils.SMS_CODE_LEN);// 验证码固定为6位数字
			isFound = true;
		}
		return isFound;
	}

	/**
	 * Rows come newest first, and only messages dated within 20 s of now are matched; because
	 * smsCount is tested after moveToNext, at most three rows are examined (counts 1, 2, 3).
	 */
	private void queryInboxForCode() {
		long now = System.currentTimeMillis();
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			Cursor cur = cr.query(SMS_INBOX_URI, projection, null, null, "date desc");
			if (cur != null) {
				int smsCount = 0;
				while (cur.moveToNext() && smsCount <= 2) {
					smsCount += 1;
					String body = cur.getString(0);
					if (now - cur.getLong(1) < 20 * 1000 && matchSmsCode(body)) {
						break;
					}
				}
				cur.close();
			}
		}
	}

	private void stopListening(Context context) {
		unregisterSmsReceiver(context);
	}

	private void registerSmsReceiver(Context context) {
		try {
			IntentFilter i = new IntentFilter();
			i.addAction("android.provider.Telephony.SMS_RECEIVED");
			// A high priority places this receiver early among the receivers of the SMS broadcast.
			i.setPriority(1000);

			// registerReceiver returns the current sticky intent or null, and this action normally
			// has none, so null is logged but is not treated as an error.
			if (context.registerReceiver(smsReceiver, i) == null)
				LoginLog.logWithArgs("Plugin.SmsCodeFetcher", "register receiver return null!");
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("Plugin.SmsCodeFetcher", "reg sms rec error!", e);
		}
	}

	/**
	 * Errors such as unregistering a receiver that is not registered are logged and swallowed.
	 */
	private void unregisterSmsReceiver(Context context) {
		try {
			context.unregisterReceiver(smsReceiver);
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("Plugin.SmsCodeFetcher", "unreg sms rec error!", e);
		}
	}

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A long SMS arrives as several PDUs, so their bodies are joined before matching; a
			// match sets smsCode for the waiting worker.
			StringBuilder bodyBuffer = new StringBuilder();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] message = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				for (SmsMessage currentMessage : message) {
					bodyBuffer.append(currentMessage.getDisplayMessageBody());
				}
				String body = bodyBuffer.toString();
				matchSmsCode(body);
			}
		}
	};

	/**
	 * The JSON text delivered to the listener; set on the worker and read later on the handler
	 * thread.
	 */
	private String result;

	public void fetchCode(final String phone, final boolean autoFetch, final boolean needCode, MessageCallback listener) {
		this.listener = listener;

		new Thread() {
			@Override
			public void run() {
				if (context != null) {
					String sendSmsCodeUrl = LoginUtils.getSendSmsCodeUrl(context, phone, needCode, account);
					if (sendSmsCodeUrl != null) {
						// Bit 1 records that the receiver was registered, so only a registered
						// receiver is unregistered.
						int needListening = 0;
						if (autoFetch && SmsCodeFetcher.this.listener != null) {
							// Registered before the request so that an SMS arriving during the
							// HTTP call is not missed.
							startListening(context);
							needListening |= 1;
						}
						String resultJson = HttpServerAgentWrap.fetchContent(context, sendSmsCodeUrl);
						ResponseHolder responseHolder = Utils.parseUserCenterResult("Plugin.SmsCodeFetcher", context, resultJson, sendSmsCodeUrl);
						// The raw reply is delivered unchanged unless one of the branches below
						// rewrites it.
						result = resultJson;
						if (autoFetch && SmsCodeFetcher.this.listener != null && responseHolder != null && responseHolder.json != null) {
							try {
								// A missing errno counts as -1, which is treated as a failure.
								int errno = responseHolder.json.optInt("errno", -1);
								if (errno == 0) {
									waitForSmsCode();
									if (!TextUtils.isEmpty(smsCode)) {
										responseHolder.json.put("smscode", smsCode);
										// Cleared so that a later fetchCode on the same instance
										// does not reuse this code.
										smsCode = "";
									}
									result = responseHolder.json.toString();
								} else if (1353 == errno) {
									responseHolder.json.put("errmsg", LoginStrings.getString(LoginStrings.LoginStringKey.serverret_smscode_wrong_toomuch_times));
									result = responseHolder.json.toString();
								} else if (1403 == errno) {
									responseHolder.json.put("errmsg", LoginStrings.getString(LoginStrings.LoginStringKey.serverret_sms_send_toomuch_times));
									result = responseHolder.json.toString();
								}
							} catch (Exception e) {
								LoginLog.debugLogWithThrowable("Plugin.SmsCodeFetcher", "fetch code error!", e);
							} finally {
								// Inside finally, so the receiver is removed even if a JSON put
								// throws.
								if ((needListening & 1) != 0) {
									stopListening(context);
								}
							}
						} else {
							if ((needListening & 1) != 0) {
								stopListening(context);
							}
						}
						// A zero delay just moves the callback to the handler's thread; no
						// callback happens if context or the URL is null.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (SmsCodeFetcher.this.listener != null)
									SmsCodeFetcher.this.listener.onMessage(result);
							}
						}, 0);
					}
				}
			}
		}.start();
	}

}
