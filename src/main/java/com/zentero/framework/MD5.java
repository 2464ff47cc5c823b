package com.zentero.framework;

import com.qihoo.gamecenter.sdk.common.util.DigestUtil;

/**
 * MD5 摘要.
 */
public final class MD5 {

	/** @return UTF-8 字节的 MD5,小写十六进制 */
	public static String getMD5(String text) {
		return DigestUtil.md5(text);
	}
}
