/*
 * Percent-encodes only characters that take more than one byte in the default charset and leaves
 * single-byte ones, even & and =, untouched; spaces first become %20.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
	public static String encode(String str) {
		try {
			str=str.replaceAll(" ","%20");
			StringBuffer encoded = new StringBuffer();
			for (int i = 0; i < str.length(); ++i) {
				char c = str.charAt(i);
				byte[] bytes = String.valueOf(c).getBytes();
				if (bytes != null && bytes.length > 0) {
					if (bytes.length == 1) {
						encoded.append(c);
					} else {
						// Each such character is encoded on its own as UTF-8, so a Chinese
						// character yields three percent escapes.
						encoded.append(URLEncoder.encode(new String(bytes), "UTF-8"));
					}
				} else {
					throw new UnsupportedEncodingException();
				}

			}
			return encoded.toString();
		} catch (UnsupportedEncodingException e) {
			throw rethrow(e);
		}
	}

	// Passes the checked exception on to the caller without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
