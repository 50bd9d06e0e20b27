package com.brironia.applock.lockscreen;

import android.app.Activity;
import android.widget.EditText;

/**
 * 解锁结果回调
 */
public interface LockScreenCallback {
    /**
     * Takes the address entered on the security e-mail screen; confirmed is false when the screen
     * was left without confirming it.
     */
    void handleEmail(boolean confirmed, String email, Activity activity);
    void bindEmailField(EditText edit);
    void showLockScreen(Activity activity);
    void showEmailSetup(Activity activity);
}
