/*
 * Reads a JPEG's orientation code, either from EXIF or from HeaderOrientationReader, and rotates a
 * bitmap upright for the ExifInterface rotation constants.
 */
package com.brironia.applock.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.brironia.applock.secret.storage.header.HeaderOrientationReader;

import java.io.IOException;

public final class BitmapUtils {
    public static int readOrientation(String jpegPath, boolean system) {
        // -1 survives only when the EXIF read throws IOException; a file without the tag yields
        // ORIENTATION_UNDEFINED instead.
        int result = -1;
        if (system) {
            try {
                ExifInterface exif = new ExifInterface(jpegPath);
                result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // When system is false, the value comes from HeaderOrientationReader for the same path
            // instead of from EXIF.
            result = new HeaderOrientationReader(jpegPath).getOrientation();
        }
        return result;
    }

    public static Bitmap rotateBitmap(Bitmap src, int orientation) {
        int degree = 0;
        // Only the three pure rotations map to degrees. Normal, undefined and flipped or
        // transposed codes, as well as -1, leave degree at 0, so src is returned as is.
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            degree = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            degree = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            degree = 270;
            break;
        case ExifInterface.ORIENTATION_NORMAL:
        default:
            break;
        }
        if (degree != 0) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // On success a new rotated bitmap is returned and src is left untouched. If memory
                // runs out, the error is logged and the unrotated src comes back, so a result
                // equal to src can mean either case.
                return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Log.e("BitmapUtils", e.getMessage());
            }
        }
        return src;
    }
}
