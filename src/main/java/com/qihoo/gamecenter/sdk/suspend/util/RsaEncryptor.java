/*
 * Encrypts bytes with a fixed RSA public key, building the cipher from the embedded Base64 key on
 * first use and reusing it afterwards.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.util.Base64;

public class RsaEncryptor {
    private static com.qihoo.gamecenter.sdk.suspend.crypto.RsaEncryptor cipher = null;

    public static byte[] encrypt(byte[] content) {
        if (cipher == null) {
            try {
                String publicKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";
                byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
                // If building fails, cipher stays null and the next call tries again.
                cipher = new com.qihoo.gamecenter.sdk.suspend.crypto.RsaEncryptor(publicKeyBytes);
            } catch (Exception e) {
            }
        }
        try {
            // Returns null instead of throwing when no cipher exists or encryption fails.
            return cipher != null ? cipher.encrypt(content) : null;
        } catch (Exception e) {
        }
        return null;
    }
}
