/*
 * Sends every message to the platform log at warning level.
 */
package com.brironia.applock.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.w(tag, msg);
    }
}
