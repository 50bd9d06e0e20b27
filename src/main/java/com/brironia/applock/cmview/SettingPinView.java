/*
 * Adapts PinBtnEnterView to a NumberInputListener by wrapping it in a SetPinListener. The
 * first-entry step is ignored, and only the confirmed PIN is passed on.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PinBtnEnterView for the settings: the confirmed PIN goes to a NumberInputListener.
 */
public class SettingPinView extends PinBtnEnterView {

    public SettingPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overload takes a different type, so the parent's setListener(SetPinListener) stays
     * callable. The listener passed must not be null, because it is called without a check when a
     * PIN is confirmed.
     */
    public final void setListener(final NumberInputListener numberInputListener) {
        setListener(new SetPinListener() {
            @Override
            public void onPinCleared() {
            }

            @Override
            public void onPinEntered(String pin) {
                numberInputListener.onNumberEntered(pin);
            }
        });
    }
}
