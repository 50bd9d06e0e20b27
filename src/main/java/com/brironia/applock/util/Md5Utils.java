/*
 * Returns the lower-case hex MD5 of a string's default-charset bytes, always 32 characters, or
 * null if the digest can't be set up or the input is null, because the exception is caught.
 */
package com.brironia.applock.util;

import java.security.MessageDigest;

public final class Md5Utils {
    public static String computeMd5(String value) {
        String md5Value = null;
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
            instance.update(value.getBytes());
        } catch (Exception e) {
            return md5Value;
        }

        byte[] digest = instance.digest();
        if (digest != null) {
            StringBuilder hex = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // High nibble first, e.g. byte 0x0F becomes "0f", so leading zeros are kept.
                hex.append("0123456789abcdef".charAt((b & 0xF0) >>> 4)).append("0123456789abcdef".charAt(b & 0x0F));
            }
            md5Value = hex.toString();
        }
        return md5Value;
    }

}
