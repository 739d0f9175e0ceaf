/*
 * Hex MD5 digest of a string's UTF-8 bytes.
 */
package com.sylevik.zcgame.wzzc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameMD5Tool {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters; null if MD5 is unavailable.
     */
    public static String MD5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte is split into its high and low nibble, and masking after the shift
                // drops the sign bits; for example, byte 0xAB (−85) gives 'a' then 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
