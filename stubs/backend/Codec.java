/*
 * Stand-in for the back-end servers' side of the SDK's encrypted exchanges (game-center API, billing,
 * passport): the RSA private key matching the public key in com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher,
 * DES/CBC/PKCS5 with key = IV = an 8-character key (as common.util.EncryptUtil), and the passport key of
 * common.account.QucIntfUtil.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decoders and encoders of the exchanges. The client sends {@code k} = RSA(DES key) (URL-safe Base64) and
 * {@code d} = DES-Base64 of the parameters; answers are DES-Base64 with the same key. Passport requests
 * carry {@code parad} = DES-Base64 of the query with {@link #PASSPORT_KEY}.
 */
final class Codec {

	/** Same value as QucIntfUtil.getKey(). */
	static final String PASSPORT_KEY = "Qc8Pz3Lm";

	/** PKCS#8, Base64: private half of the key pair whose public half is in RsaUrlCipher. */
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBANqtn2a5QYCQxopEcGxhP8G4+G4u2uKXXB7Bo26MMdEmJFFpfOTIb8+YSnSi5Esr5LwndBQWzCmrf3JaUcX6EDBW/KWiYZK8KCLa1ege6jD9TR9Sjrg9UGdbfl8DH4gjg13uOPFYm+lHGjR9u4VT1DuifmzmUWhl2BaoSTCfvVgxAgMBAAECgYAYJnoW8GkzP2npzb6jvYa6yIiJNJwAT8qA7A42UH3U9RMoOY/tPVSZ1t4MLQws4BtaCzpm2JCyHmpMEPz8cg408DN7ZIBBWr7rg3VNa7Cc0VCu8p2bedUZ3KpJ84UkL6hbRF0pEEP5da1RtHlYSDwI04VheOwS8lib6KReMP8xhQJBAObKwZtq4KKbpgJ7G33WNVT+2N8Ra23mYfgpYZOnMj4r+uRM8clqbFfuubeaZe+Q5yuX6mVs8a4yRsMm4tA5eQ0CQQDykCYU299h4TmsOmeTu8dP7vqUnJKkS5ZH9YNaeYEZRaI8wpde103Q39O8sVFHRBja4mg2eNrV1Yj4F2gxUUq1AkBZ+5Og1Prga28+aGE/ntUMXpCP6GrKXpiz+O5icz3Tn7IicR2UOjojzp/6ReiYjxaSmJh7Ew7nrBKK5A5qwP3BAkEAuCPmRP+F3XB1r+HGr8hlzrDFWfxi9obLV2VyikSjVOQf/bBb6YvZby/8NcsGwOtZUxF9u5yTxLGOgYiDeK0V4QJBAJE+XbK6zAMfU8xYDQ9MK14DzB0TjPXx4QpaPQRQEsWhXdWUIhxJPElcOPqHU3WAswvzmMEAA2aiDEjWHjvyIn0=";

	private static final int RSA_BLOCK = 128;

	private Codec() {
	}

	/** @return the plain text of {@code k} (URL-safe or standard Base64, padded or not) */
	static String rsaDecrypt(String base64) throws Exception {
		String s = base64.trim().replace(' ', '-').replace('+', '-').replace('/', '_');
		byte[] data = Base64.getUrlDecoder().decode(s);
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += RSA_BLOCK)
			out.write(cipher.doFinal(data, offset, Math.min(RSA_BLOCK, data.length - offset)));
		return out.toString(StandardCharsets.UTF_8);
	}

	static String desEncrypt(String plain, String key) throws Exception {
		byte[] out = des(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** @param base64 standard Base64; a '+' turned into ' ' by URL decoding is mended */
	static String desDecrypt(String base64, String key) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+'));
		return new String(des(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
	}

	private static Cipher des(int mode, String key) throws Exception {
		byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
		if (bytes.length != 8)
			throw new IllegalArgumentException("DES key must be 8 bytes, got " + bytes.length);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes)),
				new IvParameterSpec(bytes));
		return cipher;
	}

	/** "a=1&b=2" (values URL-encoded) to an ordered map; a name without '=' maps to "". */
	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}
}
