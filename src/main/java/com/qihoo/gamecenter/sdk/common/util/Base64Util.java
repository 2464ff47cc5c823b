/*
 * Thin pass-throughs to android.util.Base64 using the caller's flags; decodeString is another name
 * for decode(String, int).
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64编解码, flags 同 android.util.Base64 (0 = DEFAULT, 2 = NO_WRAP ...)
 */
public class Base64Util {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    /**
     * Android's decoder throws IllegalArgumentException on malformed input, and nothing here
     * catches it.
     */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    /**
     * 同 decode(String, int)
     */
    public static byte[] decodeString(String str, int flags) {
        return decode(str, flags);
    }
}
