package com.brironia.applock;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the context for the static helpers.
 */
public class PrivacySecurityApplication extends Application {
    private static PrivacySecurityApplication instance;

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
