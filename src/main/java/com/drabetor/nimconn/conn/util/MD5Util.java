/*
 * Hashes text to a 32-character lower-case hex MD5 string.
 */
package com.drabetor.nimconn.conn.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "%02x" keeps the leading zero and prints a negative byte unsigned, so 0x0a gives
                // "0a" and 0xff gives "ff". Each of the 16 bytes therefore adds exactly two
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
