/*
 * Encrypts data with a built-in public key through a lazily created, shared RsaEncryptor,
 * returning null whenever setup or encryption fails.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.Base64Util;

public class RsaUtils {
    private static RsaEncryptor encryptor = null;

    public static byte[] encryptData(byte[] data) {
        // Setup is retried on each call until it succeeds, because a failure leaves encryptor
        // null.
        if (encryptor == null) {
            try {
                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";
                // The embedded key text is Base64-decoded before RsaEncryptor checks its length.
                byte[] pubKey = Base64Util.decode(publicKey.getBytes("UTF-8"), 0);
                encryptor = new RsaEncryptor(pubKey);
            } catch (Exception e) {
                // key stays unset; encryption below then yields null
            }
        }

        byte[] encryptedData = null;
        try {
            encryptedData = encryptor.encrypt(data);
        } catch (Exception e) {
            // any failure, including a missing key, results in null
        }
        return encryptedData;
    }
}
