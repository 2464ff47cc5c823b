/*
 * Passes the bytes straight to EncryptUtil.base64Encode and returns its text unchanged.
 */
package com.zentero.qcoinpay;

import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;

/**
 * Base64 编码(不换行).
 */
final class Base64Coder {
	static String encode(byte[] data) {
		return EncryptUtil.base64Encode(data);
	}
}
