/*
 * Wraps one Cipher, initialised once for encryption with a key and IV taken from strings. Every
 * encrypt call reuses it.
 */
package com.zentero.qcoinpay;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密,密钥与向量取自签名密钥(各 16 字节).
 */
final class AesCipher {

	private final Cipher cipher;

	/**
	 * @param key            16 字节密钥
	 * @param iv             16 字节向量
	 * @param transformation 如 "AES/CBC/PKCS5Padding"
	 * @throws IllegalArgumentException 密钥或向量长度不对
	 */
	AesCipher(String key, String iv, String transformation) throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		cipher = Cipher.getInstance(transformation);
		try {
			// The key and IV are the UTF-8 bytes of the strings, so 16 ASCII characters give a
			// 16-byte AES-128 key. A bad key or IV length surfaces as IllegalArgumentException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteCodec.decode(key), "AES"),
					new IvParameterSpec(ByteCodec.decode(iv)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	byte[] encrypt(String text) {
		return encrypt(ByteCodec.decode(text));
	}

	byte[] encrypt(byte[] data) {
		try {
			// doFinal resets the cipher to its initialised state, so every call uses the same IV.
			// With PKCS5 padding, 20 input bytes give 32 output bytes.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
