/*
 * Makes a playable copy of a hidden video on a background thread. It also keeps a list of ids
 * whose copies still have to be cleared, stored in ConfigStore as one comma-separated string.
 * decryptFile first schedules a clear of anything on that list, then appends its own id before
 * decrypting, so a copy left behind unfinished is cleared on a later call. The decrypt, the
 * pending clear and removeDecrypted all hold the class monitor, so they run one at a time and
 * their read-modify-write of the list never interleaves.
 */
package com.brironia.applock.secret.storage.decrypt;

import android.text.TextUtils;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretMasterResolver;
import com.brironia.applock.secret.server.crypto.XorFileStore;
import com.brironia.applock.util.ConfigStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

public class VideoPlaybackDecryptor {
    public static void decryptFile(final String objId, final DecryptCallback callback) {
        // The pending ids are captured here, before this call adds its own id; the clearing thread
        // and the decode thread then take turns on the class lock.
        resumePending();
        Thread decodeThread = new Thread() {
            @Override
            public final void run() {
                // The class lock is held from here through the callback. The id goes onto the
                // pending list first, even if the decrypt then fails, so a later clear always
                // visits it.
                synchronized (VideoPlaybackDecryptor.class) {
                    // Pending ids are kept as a comma-separated list until their decrypted copies are cleared
                    if (TextUtils.isEmpty(ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress())) {
                        ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress(objId);
                    } else {
                        ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress(ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress() + "," + objId);
                    }
                    SecretMasterResolver resolver = new SecretMasterResolver(PrivacySecurityApplication.getAppContext());
                    SecretInfo secretInfo = resolver.queryById(objId);
                    if (secretInfo != null && secretInfo.encryptPath != null) {
                        String secretItemPath = secretInfo.encryptPath;
                        SecretFileData secretData = SecretFileReader.read(secretItemPath);
                        // A missing header or a zero header size leaves nothing to skip to, so the
                        // caller gets null.
                        if (secretData == null || secretData.totalSize == 0) {
                            callback.onFileDecrypted(null);
                        } else {
                            FileInputStream inStream = null;
                            RandomAccessFile out = null;
                            try {
                                inStream = new FileInputStream(secretItemPath);
                                // The stored file begins with a header of totalSize bytes; the
                                // payload after it is what gets decoded.
                                inStream.skip(secretData.totalSize);
                                File outFile = XorFileStore.getHiddenFile(secretInfo);
                                out = new RandomAccessFile(outFile, "rw");
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int len = inStream.read(buffer);
                                    if (len <= 0) {
                                        break;
                                    }
                                    // The whole buffer is passed, but only the first len bytes of
                                    // the result are written, so a shorter last read adds no stale
                                    // bytes.
                                    byte[] result = XorFileStore.xorBytes(buffer);
                                    out.write(result, 0, len);
                                }
                                // The callback runs on this worker thread while the class lock is
                                // still held, so it must not wait on another decrypt or clear.
                                callback.onFileDecrypted(outFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure part way through reports null to the caller.
                                callback.onFileDecrypted(null);
                            } finally {
                                if (inStream != null) {
                                    try {
                                        inStream.close();
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                }
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        callback.onFileDecrypted(null);
                    }
                }
            }
        };
        decodeThread.start();
    }

    /**
     * Locks the class like the worker threads do, clears this id inline on the calling thread, and
     * schedules the rest of the pending list on its own thread.
     */
    public static synchronized void removeDecrypted(String objId) {
        resumePending();
        clearDecrypted(new String[]{objId});
    }

    public static void resumePending() {
        String pendingList = ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress();
        if (!TextUtils.isEmpty(pendingList)) {
            // The ids are captured now; entries added to the list afterwards wait for the next
            // call.
            final String[] pendingIds = pendingList.split(",");
            Thread pendingThread = new Thread() {
                @Override
                public final void run() {
                    synchronized (VideoPlaybackDecryptor.class) {
                        VideoPlaybackDecryptor.clearDecrypted(pendingIds);
                    }
                }
            };
            pendingThread.start();
        }
    }

    /**
     * Callers hold the class lock. Ids with no record or no encryptPath skip the header step but
     * are still removed from the pending list below.
     */
    static void clearDecrypted(String[] objIds) {
        if (objIds != null && objIds.length != 0) {
            for (int i = 0; i < objIds.length; i++) {
                SecretMasterResolver resolver = new SecretMasterResolver(PrivacySecurityApplication.getAppContext());
                SecretInfo info = resolver.queryById(objIds[i]);
                if (info == null || info.encryptPath == null) {
                    continue;
                }
                File hiddenFile = XorFileStore.getHiddenFile(info);
                // Passes the hidden copy and its capped length, narrowed to int, to
                // XorFileStore.overwriteHeader.
                XorFileStore.overwriteHeader(hiddenFile, (int) XorFileStore.getCappedLength(hiddenFile));
            }
            String pendingList = ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress();
            if (pendingList == null || pendingList.length() == 0) {
                return;
            }
            String[] pendingIds = pendingList.split(",");
            List<String> remainingIds = new LinkedList<>();
            // Keeps every pending id that is not in objIds: with pending "a,b,c" and objIds {"b"}
            // the list becomes "a,c", and every duplicate of a cleared id is removed too.
            for (int i = 0; i < pendingIds.length; i++) {
                String p = pendingIds[i];
                boolean found = false;
                for (int j = 0; j < objIds.length; j++) {
                    if (p.equals(objIds[j])) {
                        found = true;
                    }
                }
                if (!found) {
                    remainingIds.add(p);
                }
            }
            // An empty string, not a lone separator, marks the list as empty for the isEmpty
            // checks elsewhere.
            if (remainingIds.size() <= 0) {
                ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress("");
                return;
            }
            StringBuilder remainingList = new StringBuilder();
            for (int i = 0; i < remainingIds.size(); i++) {
                if (i == 0) {
                    remainingList.append(remainingIds.get(i));
                } else {
                    remainingList.append("," + remainingIds.get(i));
                }
            }
            ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress(remainingList.toString());
        }
    }
}
