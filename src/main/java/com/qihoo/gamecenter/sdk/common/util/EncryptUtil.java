/*
 * Provides URL encoding, Base64 and DES-CBC encryption, and chains them: encryptDesUrlEncoded runs
 * DES, then Base64, then URL encoding, and decryptDesUrlEncoded undoes the same steps in reverse
 * order. Each step returns null on null, empty or failing input and logs the exception, so a null
 * passes through the rest of the chain and the whole call yields null. A new cipher is built on
 * every call from the secret's UTF-8 bytes.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 编码器, 提供URLEncoder / Base64 / DES加解密操作
 *
 */
public class EncryptUtil {

    /**
     * 对字符串进行url编码操作
     *
     * @param source 要进行编码的字符串
     * @return 编码后的字符串
     */
    public static String urlEncode(String source) {
        String result = null;

        // An empty string is treated like null and gives null, not "".
        if (source != null && source.length() > 0) {
            try {
                result = URLEncoder.encode(source, "UTF-8");
            } catch (Exception e) {
                CommonLog.error("EncryptUtil", e.toString());
            }
        }

        return result;
    }

    /**
     * 对字符串进行des加密和urlEncode操作.
     * 首先对字符串先进行des加密, 然后进行urlEcode操作
     *
     * @param source 字符串
     * @param key    加密秘钥key
     * @return 返回加密后的字符串
     */
    public static String encryptDesUrlEncoded(String source, String key) {
        // The order matters: Base64 output can contain +, / and =, which URL encoding then escapes
        // for use in a query.
        return urlEncode(encryptDesBase64(source, key));
    }

    /**
     * 对byte数组进行base64编码操作
     *
     * @param source 要进行编码的byte数组
     * @return 编码后的字符串
     */
    public static String base64Encode(byte[] source) {
        String result = null;
        if (source != null) {
            try {
                // NO_WRAP keeps the encoded output on a single line with no line breaks.
                result = new String(Base64Util.encode(source, Base64.NO_WRAP));
            } catch (Exception e) {
                CommonLog.error("EncryptUtil", e.toString());
            }
        }

        return result;
    }

    /**
     * 对byte数组进行des解密操作
     *
     * @param desData byte数组
     * @param secret  解密秘钥密
     * @return 返回解密后的字符串
     */
    public static String decryptDesBytes(byte[] desData, String secret) {
        String result = null;
        if (desData != null) {
            try {
                // A wrong key, bad padding or a null secret throws inside the try and is logged,
                // leaving result null.
                Cipher cipher = createDecryptCipher(secret);
                result = new String(cipher.doFinal(desData), "UTF-8");
            } catch (Exception e) {
                CommonLog.error("EncryptUtil", e.toString());
            }
        }
        return result;
    }

    /**
     * 对字符串进行url解码操作
     *
     * @param source 字符串
     * @return 返回解码后字符串
     */
    public static String urlDecode(String source) {
        String result = null;

        if (source != null && source.length() > 0) {
            try {
                result = URLDecoder.decode(source, "UTF-8");
            } catch (Exception e) {
                CommonLog.error("EncryptUtil", e.toString());
            }
        }

        return result;
    }

    /**
     * 对字符串进行urlDecode和des解密操作.
     * 首先对字符串先进行urlDecode操作, 然后进行des解密
     *
     * @param desString 字符串
     * @param secret    解密秘钥key
     * @return 返回解密后字符串
     */

    public static String decryptDesUrlEncoded(String desString, String secret) {
        // Reverses encryptDesUrlEncoded: URL decoding first, then Base64 decoding, then DES
        // decryption.
        return decryptDesBase64(urlDecode(desString), secret);
    }

    /**
     * 对字符串进行des加密和base64编码操作.
     * 首先对字符串先进行des加密, 然后进行base64Encode操作
     *
     * @param data   字符串
     * @param secret 加密秘钥key
     * @return 返回加密后字符串
     */
    public static String encryptDesBase64(String data, String secret) {
        return base64Encode(encryptDesBytes(data, secret));
    }

    /**
     * 对字符串进行base64解码操作
     *
     * @param source 字符串
     * @return 返回解码后的byte数组
     */
    public static byte[] base64Decode(String source) {
        byte[] result = null;
        if (source != null && source.length() > 0) {
            try {
                result = Base64Util.decode(source, Base64.NO_WRAP);
            } catch (Exception e) {
                CommonLog.error("EncryptUtil", e.toString());
            }
        }
        return result;
    }

    /**
     * 对字符串进行des解密和base64解码操作.
     * 首先对字符串先进行base64解码, 然后进行des解密操作
     *
     * @param desString 字符串
     * @param secret    解密秘钥key
     * @return 返回解密后字符串
     */
    public static String decryptDesBase64(String desString, String secret) {
        return decryptDesBytes(base64Decode(desString), secret);
    }

    /**
     * 根据加密秘钥密创建加密 Cipher对象
     *
     * @param secret 加密秘钥密
     * @return 返回构建好的加密Cipher对象
     */
    public static Cipher createEncryptCipher(String secret) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException {
        // DESKeySpec takes the first 8 bytes of the secret and throws InvalidKeyException when
        // there are fewer than 8.
        DESKeySpec keySpec = new DESKeySpec(secret.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DES in CBC mode needs an 8-byte IV, so the secret must encode to exactly 8 UTF-8 bytes
        // for init to succeed; e.g. a 10-byte secret fails here.
        IvParameterSpec iv = new IvParameterSpec(secret.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        return cipher;
    }

    /**
     * 根据加密秘钥 key创建解密Cipher对象
     *
     * @param secret 解密 key
     * @return 返回构建好的解密Cipher对象
     */
    public static Cipher createDecryptCipher(String secret) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException {
        DESKeySpec keySpec = new DESKeySpec(secret.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(secret.getBytes("UTF-8"));
        // Mirrors createEncryptCipher with DECRYPT_MODE; a round trip works only when both sides
        // use the same secret.
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher;
    }

    /**
     * 对字符串进行des加密操作
     *
     * @param data 字符串数据
     * @param secret 加密 key
     * @return 返回加密后的字节数组
     */
    public static byte[] encryptDesBytes(String data, String secret) {
        byte[] result = null;
        // Empty data gives null rather than the encryption of zero bytes.
        if (data != null && data.length() > 0) {
            try {
                Cipher cipher = createEncryptCipher(secret);
                // PKCS5 padding rounds the output up to the next full 8-byte block; e.g. 5 bytes
                // become 8, and 8 bytes become 16.
                result = cipher.doFinal(data.getBytes("UTF-8"));
            } catch (Exception e) {
                CommonLog.error("EncryptUtil", e.toString());
            }
        }

        return result;
    }

}
