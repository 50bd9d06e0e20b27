/*
 * Tells a plain tap from a tap that a show-press follows. Each tap sets a pending flag and, if no
 * timer is running, schedules a check two seconds later that is posted onto the view's thread. A
 * show-press calls onPress when a tap is pending and also marks the cycle as pressed; the delayed
 * check then skips onTap. Both callbacks are skipped while the listener is null.
 */
package com.brironia.applock.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brironia.applock.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class SingleTapDetector extends GestureDetector.SimpleOnGestureListener implements TapSource {

    View view;
    TapListener listener;
    /**
     * Set by each tap and cleared by each show-press; onPress fires only while it is set.
     */
    private boolean tapPending = false;
    Timer pressTimer;
    /**
     * Set by any show-press and cleared when the delayed check runs; while it is set, the check
     * skips onTap.
     */
    boolean pressed = false;

    public SingleTapDetector(View view) {
        this.view = view;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        LogUtils.log("", "onclick");
        this.tapPending = true;

        if (pressTimer == null) {
            pressTimer = new Timer();
            pressTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // view.post moves the check from the Timer thread onto the view's message
                    // queue.
                    view.post(new Runnable() {
                        @Override
                        public final void run() {
                            // onTap fires only if no show-press came in the meantime. Either
                            // way the cycle ends here: the flag and the spent timer are cleared,
                            // so the next tap schedules a new one.
                            if (listener != null && ! pressed) {
                                listener.onTap();
                            }
                            pressed = false;
                            pressTimer.cancel();
                            pressTimer = null;
                        }
                    });
                }
            }, 2000L);
        }

        return true;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
        LogUtils.log("", "press");
        super.onShowPress(event);
        pressed = true;
        if (tapPending && listener != null) {
            listener.onPress();
        }

        // Clearing here means one pending tap yields at most one onPress.
        tapPending = false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    public final void setTapListener(TapListener listener) {
        this.listener = listener;
    }
}
