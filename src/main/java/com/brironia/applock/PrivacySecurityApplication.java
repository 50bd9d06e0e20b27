/*
 * Sets up process-wide state: a static reference to itself for code with no context of its own, a
 * shared media list, the lock service and a one-time background rebuild of the vault's records.
 */
package com.brironia.applock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brironia.applock.service.PrivacyService;

import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.secret.client.SecretFileImporter;
import com.brironia.applock.util.ConfigStore;

import java.util.List;

/**
 * The application: keeps the context for the static helpers and starts the lock service.
 */
public class PrivacySecurityApplication extends Application {
    /**
     * Null until attachBaseContext runs. It is set there rather than in onCreate, so callers that
     * run before onCreate, such as content providers, still get a context.
     */
    private static PrivacySecurityApplication instance;

    /** The vault's list, handed between the vault page and the full-screen viewer. */
    public List<MediaBean> mediaList;

    public static Context getAppContext() {
        return instance;
    }

    public static PrivacySecurityApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock service runs from the start; its monitor then keeps it started.
        startService(new Intent(this, PrivacyService.class));
        // Once: after a reinstall the vault's records are rebuilt from the files left on the storage.
        new Thread() {
            @Override
            public void run() {
                // The scan reads storage, so it runs on its own thread and does not hold up
                // startup on the main thread.
                ConfigStore config = ConfigStore.getInstance(PrivacySecurityApplication.this);
                if (!config.isSecretScanned()) {
                    SecretFileImporter importer = new SecretFileImporter();
                    boolean found = importer.importSecretFiles(PrivacySecurityApplication.this);
                    // Relocation runs whether or not files were found. The flag is set only after
                    // both steps, so a process killed midway repeats the scan on the next start.
                    importer.relocateSecretFiles(PrivacySecurityApplication.this);
                    config.markSecretScanned();
                    if (found) {
                        EventDispatcher.getInstance().dispatch("scan_secret");
                    }
                }
            }
        }.start();
    }
}
