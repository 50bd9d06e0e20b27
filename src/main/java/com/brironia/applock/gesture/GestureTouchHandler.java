/*
 * Feeds a view's touch events into a GestureDetector whose listener turns them into TapListener
 * callbacks. initGestureDetector must run before the first touch, because onTouch uses the
 * detector and listener it creates; it sets mode to 0 and so builds a SingleTapDetector bound to
 * the view. The current TapListener is passed on at every touch, so setTapListener can be called
 * at any time.
 */
package com.brironia.applock.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势触摸监听
 */

public final class GestureTouchHandler implements View.OnTouchListener {
    private GestureDetector detector;
    private  TapListener listener;
    private TapSource gestureListener;
    private int mode;
    private View view;

    public GestureTouchHandler(View view) {
        this.view = view;
    }

    public final void initGestureDetector() {
       mode = 0;

        switch (mode) {
            case 0:
                this.gestureListener = new SingleTapDetector(this.view);
                this.detector = new GestureDetector((GestureDetector.OnGestureListener) this.gestureListener);
                break;
            case 1:
                this.gestureListener = new MultiTapDetector();
                this.detector = new GestureDetector((GestureDetector.OnGestureListener) this.gestureListener);
                break;
        }

    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        gestureListener.setTapListener(listener);
        detector.onTouchEvent(motionEvent);
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }

    public final void setTapListener(TapListener listener) {
        this.listener = listener;
    }
}
