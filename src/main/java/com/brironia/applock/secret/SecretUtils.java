/*
 * Stateless helpers for the secret-file code: packing an int into four big-endian bytes and back,
 * hashing text to a lowercase hex MD5 string, and placing a warning text file or an empty .nomedia
 * file in a folder, creating the folder first when it is missing.
 */
package com.brironia.applock.secret;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecretUtils {

    /**
     * Most significant byte first, so 0x01020304 gives {1, 2, 3, 4} and -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int x) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (x >>> 24);
        bytes[1] = (byte) (x >>> 16);
        bytes[2] = (byte) (x >>> 8);
        bytes[3] = (byte)x;
        return bytes;
    }

    /**
     * Inverse of intToBytes. Only the first four bytes are read, so extra bytes are ignored and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int j = 0; j < 4; j++) {
            value <<= 8;
            // The mask stops sign extension. Without it, byte 0xFF would OR in -1 and overwrite
            // every byte already shifted in.
            value |= (bytes[j] & 0xFF);
        }
        return value;
    }

    public static String md5(String text) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md5.update(text.getBytes());
        byte[] bytes = md5.digest();

        String result = null;

        if (bytes != null) {
            int len = bytes.length;
            StringBuilder buf = new StringBuilder(len * 2);
            for (int j = 0; j < len; j++) {
                // Each byte becomes two hex digits, high nibble first, so the 16-byte digest gives
                // 32 characters; 0x0A becomes "0a".
                buf.append("0123456789abcdef".charAt((bytes[j] & 0xf0) >>> 4))
                        .append("0123456789abcdef".charAt(bytes[j] & 0xf));
            }
            result = buf.toString();
        }

        return result;
    }

    // write a warning file into the folder so users do not delete it
    public static void createDoNotDeleteMarker(File folder) {
        File marker = new File(folder.getAbsolutePath(), "DO-NOT-DELETE.txt");
        String markerMessage = "\n\nWARNING! THIS FOLDER CONTAINS IMPORTANT PERSONAL ENCRYPTED FILES. DO NOT DELETE AN FILE IN THIS FOLDER!";

        if (!marker.exists()) {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (folder.isDirectory()) {
                try {
                    marker.createNewFile();
                    OutputStream markerStream;
                    markerStream = new FileOutputStream(marker);
                    try {
                        markerStream.write(markerMessage.getBytes());
                        markerStream.flush();
                    } finally {
                        // Closed in finally so the stream is released even if write fails; that
                        // failure is then printed by the outer catch.
                        markerStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void createNoMediaFile(File folder) {
        File noMedia = new File(folder.getAbsolutePath(), ".nomedia");

        if (!noMedia.exists()) {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (folder.isDirectory()) {
                try {
                    noMedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
