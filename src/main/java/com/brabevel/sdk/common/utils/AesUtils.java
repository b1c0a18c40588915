/*
 * Shares one AES encrypt cipher and one decrypt cipher, both built once when the class loads from
 * the ASCII bytes of secretKey; DeviceUtils uses them for its encrypted files, preferences and
 * asset.
 */
package com.brabevel.sdk.common.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils
{
    public static Cipher encryptCipher, decryptCipher;
    public static String secretKey = "";

    static {
        // Any failure is only printed, leaving the cipher fields not yet initialized unset.
        try {
            byte[] keyData = secretKey.getBytes("ASCII");
            SecretKey secretKey = new SecretKeySpec(keyData, "AES");
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when encryption fails, so callers must check for null.
     */
    public static byte[] encrypt(byte[] src) {
        byte[] encrypted = null;
        try {
            encrypted = encryptCipher.doFinal(src);
        } catch (Exception e) {
        }

        return encrypted;
    }

    public static byte[] decrypt(byte[] data) {
        byte[] clear = null;
        try {
            clear = decryptCipher.doFinal(data);
        } catch (Exception e) {
        }
        return clear;
    }
}
