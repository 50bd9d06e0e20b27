package com.brironia.applock.input;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.brironia.applock.PrivacySecurityApplication;

public final class KeyboardHider {
    private boolean keyboardHidden;
    private InputMethodManager inputMethodManager;

    public KeyboardHider() {
        this.inputMethodManager = (InputMethodManager) PrivacySecurityApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the soft keyboard at most once per touch. The flag blocks repeat hides until
     * ACTION_UP or ACTION_CANCEL ends the touch, and other actions change nothing.
     */
    public final void hideKeyboardOnTouch(MotionEvent event, IBinder binder) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!keyboardHidden) {
                    inputMethodManager.hideSoftInputFromWindow(binder, 0);
                    keyboardHidden = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                keyboardHidden = false;
                break;
        }
    }
}
