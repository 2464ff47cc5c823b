/*
 * Hands out a new CryptoHelper built from the given Context on every call; nothing is cached.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * 取得带登录会话的网络请求助手
 */
public class CryptoFactory {

	public static CryptoHelper getInstance(Context context) {
		return new CryptoHelper(context);
	}
}
