package com.zentero.qcoinpay;

import java.nio.charset.Charset;

/**
 * 文本与字节的转换.
 */
final class ByteCodec {
	/** @return 文本的 UTF-8 字节 */
	static byte[] decode(String text) {
		return text.getBytes(Charset.forName("UTF-8"));
	}
}
