/*
 * Builds a new SecretMasterImpl on the application context for each onBind, so the binder holds no
 * reference to the service itself. The system usually calls onBind once and hands the same binder
 * to later clients.
 */
package com.brironia.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brironia.applock.secret.server.SecretMasterImpl;

/**
 * Bound service of the secret master: hands out a SecretMasterImpl that hides and restores files.
 */
public class SecretMasterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new SecretMasterImpl(getApplicationContext());
    }
}
