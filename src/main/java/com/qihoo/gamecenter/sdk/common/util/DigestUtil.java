/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, returning null
 * instead of throwing; digest is another name for md5.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;

/**
 * 摘要工具类
 */
public class DigestUtil {

    /**
     * @param source 字符串(UTF-8)
     * @return MD5摘要的小写十六进制串, source为null或出错时为null
     */
    public static String md5(String source) {
        if (source == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf after the shift removes sign extension, so byte -1 gives "ff".
                // forDigit emits lowercase digits and keeps leading zeros, so 0x0a gives "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            CommonLog.error("DigestUtil", e.toString());
            return null;
        }
    }

    /**
     * 同 md5(String)
     */
    public static String digest(String source) {
        return md5(source);
    }
}
