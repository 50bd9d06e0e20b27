/*
 * Answers two storage questions: how many bytes are free under a path, and where an external SD
 * card is mounted. The mount point is found by running the mount command and pattern-matching its
 * output, then cached in a static field; when nothing matches, the primary external storage
 * directory is returned instead.
 */
package com.brironia.applock.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StorageUtils {

    private static String mountPath = "";

    public static long getAvailableSize(String filePath) {
        long result = 0;
        long blockSize = 0;
        long blockCount = 0;
        long availableCount = 0;
        // Build.VERSION.SDK is the API level as a string. Below Froyo, the size is read only when
        // external storage is mounted and otherwise stays 0; from Froyo on, StatFs is read
        // unconditionally.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            long[] sdCardInfo = new long[2];
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final StatFs statFs = new StatFs(filePath);
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
                availableCount = statFs.getAvailableBlocks();
                sdCardInfo[0] = blockCount * blockSize; // capacity
                sdCardInfo[1] = availableCount * blockSize; // available
                // size
            }
            result = sdCardInfo[1];

        } else {
            final StatFs statFs = new StatFs(filePath);
            blockSize = statFs.getBlockSize();
            availableCount = statFs.getAvailableBlocks();
            // Free bytes equal available blocks times block size, e.g. 1000 blocks of 4096 bytes
            // give 4,096,000.
            result = availableCount * blockSize;
        }
        return result;
    }

    public static String getExternalSdPath() {
        // Only a non-empty result gets cached, so when nothing matches, mount runs again on every
        // call.
        if (TextUtils.isEmpty(mountPath)) {
            String cmd = "mount";
            String filePath = "/";
            String mount = StorageUtils.readMountPoint(new String[]{cmd}, filePath);
            Log.i("===========", mount);
            // trim drops the trailing whitespace that pattern1's match includes.
            mountPath = mount.trim();
        }
        String result = mountPath;
        if (TextUtils.isEmpty(result)) {
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (result == null) {
                result = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return result;
    }

    public static String getExternalStoragePath() {
        String result = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (result == null) {
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return result;
    }

    private static String readMountPoint(final String cmds[], final String fileDir) {
        String result = "";
        Process process = null;
        try {
            ProcessBuilder pBuilder = new ProcessBuilder(cmds);
            pBuilder.directory(new File(fileDir));
            pBuilder.redirectErrorStream(true);
            process = pBuilder.start();
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // The first output line is read and discarded before scanning starts.
            reader.readLine();
            String oneLine = reader.readLine();
            // pattern1 matches lazily up to the first whitespace, so "/mnt/sdcard2 " is captured
            // with its space, which is why the exclusions below compare strings ending in a space.
            // pattern2 takes the shortest run ending in _sd, e.g. "/mnt/ext_sd" out of
            // "/mnt/ext_sdcard".
            Pattern pattern1 = Pattern.compile("/mnt/sdcard\\S*?\\s");
            Pattern pattern2 = Pattern.compile("/mnt/\\S*?_sd");
            while (oneLine != null) {
                Matcher match1 = pattern1.matcher(oneLine);
                Matcher match2 = pattern2.matcher(oneLine);

                // pattern2 is tried only on lines where pattern1 finds nothing, and each later
                // match overwrites result, so the last qualifying line wins.
                if (match1.find()) {
                    final String mountPoint = match1.group();
                    // skip the secure container and the bare sdcard mount
                    if (!(mountPoint.equals("/mnt/sdcard/.android_secure ") || mountPoint.equals("/mnt/sdcard ") || mountPoint.contains(".android_secure"))) {
                        result = mountPoint;
                    }
                } else if (match2.find()) {
                    result = match2.group();
                }
                oneLine = reader.readLine();
            }
            in.close();
        } catch (Exception e) {
            // A failure while starting or reading the command still returns whatever result was
            // found so far, possibly empty.
            e.printStackTrace();
        } finally {
            // also closes its streams and reaps it
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

}
