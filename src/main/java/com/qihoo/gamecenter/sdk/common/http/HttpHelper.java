/*
 * Low-level helpers used by HttpExecutor. They open a response body with gzip decoding, read it
 * fully into bytes or a string, percent-encode multi-byte characters of a URL and collect
 * Set-Cookie values. IOExceptions from reading are rethrown through throwUnchecked, so callers get
 * the original exception without a throws clause.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

public class HttpHelper {
	private static String TAG = "HttpHelper";

	/**
	 * Returns null for a null entity. Wraps the stream in GZIPInputStream when Content-Encoding
	 * contains "gzip", and download relies on that wrapper type to skip its length check.
	 */
	public static InputStream getContent(HttpEntity entity) {
		InputStream inputStream = null;
		if (entity != null) {
			try {
				inputStream = entity.getContent();
				Header header = entity.getContentEncoding();
				if (header != null) {
					String encoding = header.getValue();
					CommonLog.info(TAG, "Content Encoding = ", encoding);
					if ((!TextUtils.isEmpty(encoding)) && (encoding.contains("gzip")))
						inputStream = new GZIPInputStream(inputStream);
				}
			} catch (IOException e) {
				throw HttpHelper.<RuntimeException>throwUnchecked(e);
			}
		}

		return inputStream;
	}

	public static String readString(InputStream inputStream) throws UnsupportedEncodingException {
		return readString(inputStream, "UTF-8");
	}

	/**
	 * A null stream gives null and an empty stream gives an empty string. An empty charset falls
	 * back to UTF-8.
	 */
	public static String readString(InputStream inputStream, String charset)
			throws UnsupportedEncodingException {
		byte[] data = readBytes(inputStream);
		CommonLog.info(TAG, "stream2String bytes's length = ", Integer.valueOf(data == null ? 0 : data.length));
		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}
		String ret = null;
		if(data != null)
			ret = new String(data, charset);
		return ret;
	}

	/**
	 * Returns null for null or empty input. Spaces become %20 first. Each code point whose
	 * default-charset encoding is one byte is kept as is, so ASCII such as ?, & and = stays.
	 * Longer ones are percent-encoded as UTF-8; with the platform's UTF-8 default, "é" becomes
	 * "%C3%A9".
	 */
	public static String encodeUrl(String str) throws UnsupportedEncodingException {
		CommonLog.info(TAG, "encodeUrl length = ", str == null ? 0 : str.length());
		String ret = null;
		if (TextUtils.isEmpty(str)) {
			ret = null;
		} else {
			str = str.replaceAll(" ", "%20");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < str.length(); i++) {
				// 基本平面以外的字符(如表情)由两个char组成, 一起编码
				String c = str.substring(i, str.offsetByCodePoints(i, 1));
				// Skips the second char of a surrogate pair, since c already holds both chars.
				i += c.length() - 1;
				byte[] b = c.getBytes();
				if ((b != null) && (b.length > 0)) {
					if (b.length == 1) {
						sb.append(c);
					} else
						sb.append(URLEncoder.encode(new String(b), "UTF-8"));
				} else {
					throw new UnsupportedEncodingException();
				}
			}
			ret = sb.toString();
		}
		return ret;
	}

	public static byte[] readBytes(InputStream inputStream) {
		CommonLog.info(TAG, "stream2String is = ", inputStream == null ? "null" : "yes");
		byte[] ret = null;
		if (inputStream != null) {
			byte[] raw = new byte[1024];
			ByteArrayBuffer baf = new ByteArrayBuffer(0);
			int size = 0;
			try {
				// Reads until read returns 0 or -1, appending each chunk to a buffer that grows as
				// needed.
				while ((size = inputStream.read(raw)) > 0) {
					baf.append(raw, 0, size);
				}
				ret = baf.toByteArray();
			} catch (IOException e) {
				throw HttpHelper.<RuntimeException>throwUnchecked(e);
			}
		}
		return ret;
	}

	/**
	 * Returns one slot per Set-Cookie header. Slots for empty values stay null, and HttpExecutor's
	 * getCookieString skips them.
	 */
	public static String[] getCookies(HttpResponse response) {
		String[] cookies = null;
		Header[] cookieHeaders = response.getHeaders("set-cookie");
		if (cookieHeaders != null) {
			int length = cookieHeaders.length;
			cookies = new String[length];
			for (int i = 0; i < length; i++) {
				String value = cookieHeaders[i].getValue();
				if (!TextUtils.isEmpty(value)) {
					cookies[i] = value;
				}
			}

		}

		return cookies;
	}

	// 不声明受检异常，原样抛出给调用方
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable e) throws T {
		throw (T) e;
	}
}
