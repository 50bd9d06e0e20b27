/*
 * Builds SecretInfo records for files about to be encrypted. create makes a new id from the clock
 * plus a random four-digit suffix and places the encrypted copy in a hidden .EncryptedFolder, on
 * external storage when a path is reported and beside the original otherwise. createWithFileName
 * takes the encrypted path and time from the caller. Both hand off to build, which defaults a null
 * arithmetic to 256.
 */
package com.brironia.applock.secret.client;

import android.text.TextUtils;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.util.StorageUtils;

import java.io.File;
import java.util.Random;

public final class SecretInfoFactory {

    private static Random random = new Random();

    public static SecretInfo create(String originPath, Integer arithmetic, Integer fileFormat) {

        if (originPath == null) {
            throw new RuntimeException("originPath must not be null if you want a origin secret info !");
        }

        File originFile = new File(originPath);
        String id = generateId();
        String fileName = originFile.getName();
        long encryptTime = System.currentTimeMillis();
        String encryptPath;
        String exStoragePath = StorageUtils.getExternalStoragePath();
        if (TextUtils.isEmpty(exStoragePath)) {
            // no external storage path, keep it beside the origin file
            encryptPath = originFile.getParentFile().getAbsolutePath() + File.separator + ".EncryptedFolder" + File.separator + ".enc_" + id;
        } else {
            encryptPath = exStoragePath + File.separator + ".EncryptedFolder" + File.separator + ".enc_" + id;
        }

        // fileFormat is unboxed here, so it must not be null. A value of 1 appends .jpg, 2 appends
        // .mp4, and anything else leaves no extension.
        switch (fileFormat) {
            case 1:
                encryptPath += ".jpg";
                break;
            case 2:
                encryptPath += ".mp4";
                break;
            default:
                break;
        }
        return build(id, fileName, originPath, encryptPath, arithmetic, fileFormat, encryptTime);
    }

    public static SecretInfo createWithFileName(String originPath, String encryptPath, Integer arithmetic, Integer fileFormat, long encryptTime) {
        // Gets a fresh id on every call, even for the same origin path.
        return build(generateId(), (new File(originPath)).getName(), originPath, encryptPath, arithmetic, fileFormat, encryptTime);
    }

    private static SecretInfo build(String id, String fileName, String originPath, String encryptPath, Integer arithmetic, Integer fileFormat, long encryptTime) {
        SecretInfo info = new SecretInfo();

        info.id = id;
        info.fileName = fileName;
        info.originPath = originPath;
        info.encryptPath = encryptPath;
        info.arithmetic = arithmetic == null ? 256 : arithmetic;
        info.fileFormat = fileFormat;
        info.encryptTime = encryptTime;

        return info;
    }

    private static String generateId() {
        // Millis followed by a zero-padded suffix from 0000 to 9998; 1700000000000 and 42 give
        // "17000000000000042".
        return System.currentTimeMillis() + "" + String.format("%04d", random.nextInt(9999));
    }
}
