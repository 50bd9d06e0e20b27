/*
 * PIN pad used for unlocking. onPinComplete, overridden from PinPadView, checks the PIN and
 * reports the result to an optional listener, and the title doubles as the error display.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;

import com.brironia.applock.R;
import com.brironia.applock.password.PasswordManager;

/**
 * PIN pad that checks the entered PIN against the stored one (PasswordManager.checkPinPwd).
 * A wrong PIN is cleared at once so it can be entered again.
 */
public class CheckPinView extends PinPadView {

    private PinInputListener listener;

    public CheckPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText(R.string.pin_check_title);
    }

    public void setOnPinListener(PinInputListener pinInputListener) {
        listener = pinInputListener;
    }

    /**
     * Clears the entry and restores the normal title, undoing an earlier wrong-PIN message.
     */
    public void reset() {
        resetInput();
        titleView.setText(R.string.pin_check_title);
    }

    @Override
    void onPinComplete(String pin) {
        if (PasswordManager.getInstance(getContext().getApplicationContext()).checkPinPwd(pin)) {
            // A correct PIN leaves the entry and the title as they are; the listener may be null.
            if (listener != null) {
                listener.onPinCorrect();
            }
        } else {
            resetInput();
            titleView.setText(R.string.pin_wrong);
            if (listener != null) {
                listener.onPinWrong();
            }
        }
    }
}
