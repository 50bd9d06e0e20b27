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

public class SecretDecryptor {
    public static void decryptFile(String objId, DecryptCallback callback) {
        resumePending();
        final String pathPara = objId;
        final DecryptCallback decryptCallback = callback;
        Thread decodeThread = new Thread() {
            private final DecryptCallback callback = decryptCallback;
            private final String path = pathPara;

            @Override // java.lang.Thread, java.lang.Runnable
            public final void run() {
                synchronized (SecretDecryptor.class) {
                    // Pending ids are kept as a comma-separated list until their decrypted copies are cleared
                    if (TextUtils.isEmpty(ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress())) {
                        ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress(this.path);
                    } else {
                        ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress(ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress() + "," + this.path);
                    }
                    SecretMasterResolver resolver = new SecretMasterResolver(PrivacySecurityApplication.getAppContext());
                    SecretInfo secretInfo = resolver.queryById(this.path);
                    if (secretInfo != null && secretInfo.encryptPath != null) {
                        String secretItemPath = secretInfo.encryptPath;
                        SecretFileData secretData = SecretFileReader.read(secretItemPath);
                        if (secretData == null || secretData.totalSize == 0) {
                            this.callback.onFileDecrypted(null);
                        } else {
                            FileInputStream inStream = null;
                            RandomAccessFile out = null;
                            try {
                                inStream = new FileInputStream(secretItemPath);
                                inStream.skip(secretData.totalSize);
                                File outFile = XorFileStore.getHiddenFile(secretInfo);
                                out = new RandomAccessFile(outFile, "rw");
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int len = inStream.read(buffer);
                                    if (len <= 0) {
                                        break;
                                    }
                                    byte[] result = XorFileStore.xorBytes(buffer);
                                    out.write(result, 0, len);
                                }
                                this.callback.onFileDecrypted(outFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                this.callback.onFileDecrypted(null);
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
                                    } catch (IOException ioe2) {
                                        ioe2.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        this.callback.onFileDecrypted(null);
                    }
                }
            }
        };
        decodeThread.start();
    }

    public static synchronized void removeDecrypted(String objId) {
        resumePending();
        clearDecrypted(new String[]{objId});
    }

    public static void resumePending() {
        String pendPaths = ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress();
        if (!TextUtils.isEmpty(pendPaths)) {
            final String[] pendingFiles = pendPaths.split(",");
            Thread pendingThread = new Thread() {
                private final String[] paths;

                {
                    this.paths = pendingFiles;
                }

                @Override // java.lang.Thread, java.lang.Runnable
                public final void run() {
                    synchronized (SecretDecryptor.class) {
                        SecretDecryptor.clearDecrypted(this.paths);
                    }
                }
            };
            pendingThread.start();
        }
    }

    static void clearDecrypted(String[] objIds) {
        if (objIds != null && objIds.length != 0) {
            for (int i = 0; i < objIds.length; i++) {
                SecretMasterResolver resolver = new SecretMasterResolver(PrivacySecurityApplication.getAppContext());
                SecretInfo info = resolver.queryById(objIds[i]);
                if (info == null || info.encryptPath == null) {
                    continue;
                }
                File hiddenFile = XorFileStore.getHiddenFile(info);
                XorFileStore.overwriteHeader(hiddenFile, (int) XorFileStore.getCappedLength(hiddenFile));
            }
            String addPaths = ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).getSecretVideoRedress();
            if (addPaths == null || addPaths.length() == 0) {
                return;
            }
            String[] pendObjs = addPaths.split(",");
            List<String> dupObjs = new LinkedList<>();
            for (int i2 = 0; i2 < pendObjs.length; i2++) {
                String p = pendObjs[i2];
                boolean found = false;
                for (int j = 0; j < objIds.length; j++) {
                    if (p.equals(objIds[j])) {
                        found = true;
                    }
                }
                if (!found) {
                    dupObjs.add(p);
                }
            }
            if (dupObjs.size() <= 0) {
                ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress("");
                return;
            }
            StringBuilder pendPaths = new StringBuilder();
            for (int i3 = 0; i3 < dupObjs.size(); i3++) {
                if (i3 == 0) {
                    pendPaths.append(dupObjs.get(i3));
                } else {
                    pendPaths.append("," + dupObjs.get(i3));
                }
            }
            ConfigStore.getInstance(PrivacySecurityApplication.getAppContext()).setSecretVideoRedress(pendPaths.toString());
        }
    }
}
