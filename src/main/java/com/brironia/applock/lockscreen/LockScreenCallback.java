package com.brironia.applock.lockscreen;

import android.app.Activity;
import android.widget.EditText;

/**
 * 解锁结果回调
 */
public interface LockScreenCallback {
    /**
     * Reports whether the entered password matched for the locked package.
     */
    void onPasswordChecked(boolean ok, String lockedPackage, Activity activity);
    void bindPasswordField(EditText edit);
    void showLockScreen(Activity activity);
    void dismissLockScreen(Activity activity);
}
