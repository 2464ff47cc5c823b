/*
 * Lazily created singleton that parses an embedded X.509 RSA public key once and encrypts strings
 * with it block by block, returning URL-safe Base64. If key parsing fails, the instance keeps a
 * null key and every encryption returns null.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器公钥RSA加密(RSA/ECB/PKCS1Padding), 结果为URL安全的Base64(不换行).
 * 用于加密请求参数 k (DES密钥) 等短数据; 超过一个RSA块(117字节)时按块加密后拼接.
 */
public class RsaUrlCipher {

	private static final String TAG = "RsaUrlCipher";

	/** 服务器公钥(X.509, Base64); 私钥只在服务器一端 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDarZ9muUGAkMaKRHBsYT/BuPhuLtril1wewaNujDHRJiRRaXzkyG/PmEp0ouRLK+S8J3QUFswpq39yWlHF+hAwVvylomGSvCgi2tXoHuow/U0fUo64PVBnW35fAx+II4Nd7jjxWJvpRxo0fbuFU9Q7on5s5lFoZdgWqEkwn71YMQIDAQAB";

	/**
	 * Plaintext bytes per doFinal call; PKCS#1 v1.5 padding uses 11 bytes of each block, so longer
	 * chunks would be rejected.
	 */
	private static final int BLOCK_SIZE = 117;

	private static RsaUrlCipher instance;

	private PublicKey publicKey;

	private RsaUrlCipher() {
		try {
			byte[] encoded = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			CommonLog.error(TAG, e.toString());
		}
	}

	/**
	 * synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized RsaUrlCipher getInstance() {
		if (instance == null) {
			instance = new RsaUrlCipher();
		}
		return instance;
	}

	/**
	 * @param plain 明文(UTF-8)
	 * @return 密文的URL安全Base64, 失败时为null
	 */
	public String encryptUrlSafe(String plain) {
		if (plain == null || publicKey == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] data = plain.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offset = 0;
			// The do-while runs at least once, so an empty string still yields one encrypted
			// block; a 250-byte input is split into 117, 117 and 16 bytes, and the three
			// ciphertext blocks are joined in order.
			do {
				int len = Math.min(BLOCK_SIZE, data.length - offset);
				out.write(cipher.doFinal(data, offset, len));
				offset += len;
			} while (offset < data.length);
			// URL_SAFE replaces '+' and '/' with '-' and '_', and NO_WRAP omits line breaks, so
			// the result fits in a single query value.
			return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (Exception e) {
			CommonLog.error(TAG, e.toString());
		}
		return null;
	}
}
