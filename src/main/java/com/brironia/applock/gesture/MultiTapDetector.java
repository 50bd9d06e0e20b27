/*
 * Counts single taps and calls onPress on the fifth tap inside a five-second window that the first
 * tap opens; when the window ends, the count resets and onTap runs on the Timer's background
 * thread. The count is static, so all instances share it, and each constructor resets it.
 */
package com.brironia.applock.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 多次点
 */

public final class MultiTapDetector extends GestureDetector.SimpleOnGestureListener implements TapSource {
    static int tapCount = 0;
    TapListener listener;
    private Timer resetTimer;

    public MultiTapDetector() {
        tapCount = 0;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        tapCount++;
        if (resetTimer == null) {
            resetTimer = new Timer();
            resetTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    tapCount = 0;
                    // The spent timer is let go, so the next tap starts a new five-second window.
                    resetTimer.cancel();
                    resetTimer = null;
                    listener.onTap();
                }
            }, 5000);
        }
        // Reaching five resets the count, but the running window timer is left going.
        if (tapCount == 5) {
            listener.onPress();
            tapCount = 0;
        }
        return true;
    }

    @Override
    public final void setTapListener(TapListener listener) {
        this.listener = listener;
    }

}
