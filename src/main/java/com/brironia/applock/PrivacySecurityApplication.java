package com.brironia.applock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brironia.applock.service.PrivacyService;

import com.brironia.applock.file.bean.MediaBean;

import java.util.List;

/**
 * The application: keeps the context for the static helpers and starts the lock service.
 */
public class PrivacySecurityApplication extends Application {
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
    }
}
