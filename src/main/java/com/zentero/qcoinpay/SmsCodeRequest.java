/*
 * Holds one SMS-code request: a fixed log tag, the activity as context and the result callback.
 * The constructor leaves service null, so it must be set separately.
 */
package com.zentero.qcoinpay;

import android.content.Context;

import com.zentero.framework.HttpLoaderCallback;

/**
 * 一次短信验证码申请:日志标签、用途(service)、上下文与回调.
 */
final class SmsCodeRequest {
	final String tag = "SmsCodeRequest";
	String service;
	final Context context;
	final HttpLoaderCallback callback;

	SmsCodeRequest(QcoinActivity activity, HttpLoaderCallback callback) {
		this.context = activity;
		this.callback = callback;
	}
}
