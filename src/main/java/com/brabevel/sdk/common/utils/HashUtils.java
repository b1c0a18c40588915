/*
 * Hashes strings to lowercase hex through MessageDigest, with md5 and sha1 as fixed-algorithm
 * shortcuts over hashString.
 */
package com.brabevel.sdk.common.utils;

import java.security.MessageDigest;

public class HashUtils {
    public static String md5(String string) {
        return hashString(string, "md5");
    }

    public static String sha1(String string) {
        return hashString(string, "sha");
    }

    public static String hashString(String message, String algorithm) {
        String result = null;
        // Null or blank messages give null, and a null or blank algorithm name defaults to MD5; a
        // failing digest also gives null.
        if (message == null || message.trim().length() == 0) {
            return result;
        }
        algorithm = algorithm == null || algorithm.trim().length() == 0 ? "MD5" : algorithm;
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.reset();
            byte[] bytes = message.getBytes("UTF-8");
            digester.update(bytes);
            byte[] bts = digester.digest();
            result = toHex(bts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toHex(byte[] bts) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bts.length; i++) {
            // OR-ing 0x100 forces three hex digits and the substring keeps the last two, so 0x0a
            // becomes 10a and then 0a.
            builder.append(Integer.toHexString(bts[i] & 0xFF | 0x100).substring(1, 3));
        }
        return builder.toString();
    }

}
