package com.brironia.applock;

import android.app.Application;
import android.content.Context;

import com.brironia.applock.file.bean.MediaBean;

import java.util.List;

/**
 * The application: keeps the context for the static helpers.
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
}
