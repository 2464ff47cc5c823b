/*
 * Encrypts byte arrays with an RSA public key using PKCS#1 v1.5 padding. The constructor turns the
 * raw key bytes into an X.509-encoded key spec and builds the RSAPublicKey once. encrypt then
 * creates a fresh Cipher per call, so calls share no cipher state.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

    /**
     * Fixed 22-byte header placed in front of a 140-byte key body, giving the 162-byte form that
     * X509EncodedKeySpec parses.
     */
    private static final byte[] x509Prefix = {
            0x30, -127, -97, 0x30, 0x0D,
            0x06, 0x09, 0x2A, -122, 0x48,
            -122, -9, 0x0D, 0x01, 0x01,
            0x01, 0x05, 0x00, 0x03, -127,
            -115, 0x00
    };
    private RSAPublicKey publicKey;

    public RsaEncryptor(final byte[] key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        byte[] x509key;
        // A 140-byte key gets the header copied in front (22 + 140 = 162), a 162-byte key is used
        // unchanged, and any other length throws RuntimeException.
        if (key.length == 140) {
            x509key = new byte[162];
            int i = 0;
            while (i < x509Prefix.length) {
                x509key[i] = x509Prefix[i];
                i++;
            }

            int j = 0;
            while (i < x509key.length) {
                x509key[i] = key[j];
                i++;
                j++;
            }
        } else if (key.length == 162) {
            x509key = key;
        } else {
            throw new RuntimeException("Invalid Buffer Length: "
                    + key.length + " of Public Key");
        }

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(x509key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * data must fit in one RSA block less the 11 bytes of PKCS#1 padding, or doFinal throws
     * IllegalBlockSizeException.
     */
    public byte[] encrypt(byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }

}
