/*
 * A process-wide router that password and e-mail screens reach through getInstance. Navigator and
 * EmailHandler keep no state of their own: each call fetches the current callback, so a callback
 * set after they were handed out is still used. setCallback and the lazy default both lock the
 * router, while the forwarded calls run outside the lock.
 */
package com.brironia.applock.lockscreen;

import android.app.Activity;
import android.widget.EditText;

import com.brironia.applock.password_retreive.EmailRecoveryHelper;

/**
 * Holds the LockScreenCallback that the password screens report to. Without one set, or after
 * null, the default EmailRecoveryHelper answers.
 */
public final class PasswordScreenRouter {
    private static PasswordScreenRouter instance;

    private LockScreenCallback callback;

    public static synchronized PasswordScreenRouter getInstance() {
        if (instance == null) {
            instance = new PasswordScreenRouter();
        }
        return instance;
    }

    public synchronized void setCallback(LockScreenCallback callback) {
        this.callback = callback;
    }

    private synchronized LockScreenCallback callback() {
        if (callback == null) {
            // Created on first use and kept, so after setCallback(null) the next call gets a fresh
            // default instead of a null dereference.
            callback = new EmailRecoveryHelper();
        }
        return callback;
    }

    public Navigator getNavigator() {
        // A new, stateless object on each call; callers don't need to keep one.
        return new Navigator();
    }

    public EmailHandler getEmailHandler() {
        return new EmailHandler();
    }

    /** Where a password screen goes when it is left or done. */
    public final class Navigator {
        public void showLockScreen(Activity activity) {
            callback().showLockScreen(activity);
        }

        /** Asks for the security e-mail after a password is set. */
        public void showEmailSetup(Activity activity) {
            callback().showEmailSetup(activity);
        }
    }

    /** Takes the address entered on the security e-mail screen. */
    public final class EmailHandler {
        public void handleEmail(boolean confirmed, String email, Activity activity) {
            callback().handleEmail(confirmed, email, activity);
        }

        /** Fills the address field of the security e-mail screen. */
        public void bindEmailField(EditText field) {
            callback().bindEmailField(field);
        }
    }
}
