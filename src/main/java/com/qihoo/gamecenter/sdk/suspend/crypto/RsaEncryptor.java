/*
 * Builds an RSA public key from raw bytes and encrypts data with it. The constructor accepts
 * either a 140-byte buffer, which it prefixes with keyHeader to form X.509 key data, or a 162-byte
 * buffer used as is. encrypt then uses the stored key.
 */
package com.qihoo.gamecenter.sdk.suspend.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

    // 此头用于把140字节的裸RSA公钥数据补成完整的X.509格式PublicKey
    private static final byte[] keyHeader = new byte[] { 0x30, (byte) 0x81,
            (byte) 0x9F, 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48,
            (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00, 0x03,
            (byte) 0x81, (byte) 0x8D, 0x00 };
    
    private RSAPublicKey publicKey = null;
    
    /**
     * The two accepted lengths agree: 22 header bytes plus 140 key bytes makes 162. Either way
     * KeyFactory gets a 162-byte X.509 buffer, and any other length throws before parsing.
     */
    public RsaEncryptor(byte[] key) throws Exception {
        byte[] pk = null;
        if (key.length == 256 - 116) {
            pk = new byte[44 - keyHeader.length + 256 - 116];
            int i, n;
            for (i = 0; i < keyHeader.length; ++i) {
                pk[i] = keyHeader[i];
            }
            n = 0;
            for (; i < pk.length; ++i) {
                pk[i] = key[n++];
            }
        }else if(key.length == 162){
            pk = key;
        }else{
            throw new Exception("Invalid Buffer Length: " + key.length
                    + " of Public Key");
        }
        this.publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(pk));
    }

    public byte[] encrypt(byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is built on every call, so no cipher state is shared between calls. doFinal
        // throws IllegalBlockSizeException when the data is too long for the key under PKCS#1
        // padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
