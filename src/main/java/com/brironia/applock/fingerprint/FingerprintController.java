/*
 * Holds one view and runs an endless alpha animation on it.
 */
package com.brironia.applock.fingerprint;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Makes the fake fingerprint scanner look alive: the target view pulses until it goes away.
 */
public final class FingerprintController {
    private View targetView;

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /** Starts the endless pulse on the target view. */
    public void start() {
        // Fades from full to 40% opacity over 800 ms, then reverses and repeats without end;
        // setTargetView must be called first, or this throws on a null view.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(800);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        targetView.startAnimation(pulse);
    }
}
