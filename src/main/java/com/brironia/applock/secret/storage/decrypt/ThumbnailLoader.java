/*
 * Reads the secret file at path and decodes its content into a Bitmap. It returns null when
 * reading fails or there is no content, and afterwards swaps the content for an empty array so the
 * data no longer holds those bytes.
 */
package com.brironia.applock.secret.storage.decrypt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;

public final class ThumbnailLoader {
    public static Bitmap loadThumbnail(String path) {
        SecretFileData data = SecretFileReader.read(path);
        if (data == null || data.content == null) {
            return null;
        }
        Bitmap bm = BitmapFactory.decodeByteArray(data.content, 0, data.content.length);
        data.content = new byte[0];
        return bm;
    }
}
