/*
 * Turns tap, long-press, fling and double-tap gestures on a TouchImageView into actions on that
 * view. Single taps and double-tap events go to the view's doubleTapListener when one is set;
 * without one, a single tap becomes performClick. A fling replaces any running FlingAnimator with
 * a new one. A double tap while the view is idle starts an animated zoom at the tap point.
 */
package com.brironia.applock.TouchView;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchImageView view;

    GestureListener(TouchImageView v) {
        super();
        view = v;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onSingleTapConfirmed(e);
        }
        return view.performClick();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        view.performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (view.flingAnimator != null) {
            view.flingAnimator.cancelFling();
        }
        view.flingAnimator = new FlingAnimator(view, (int) velocityX, (int) velocityY);
        TouchImageView.postRunnable(view, view.flingAnimator);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean consumed = false;
        if (view.doubleTapListener != null) {
            consumed = view.doubleTapListener.onDoubleTap(e);
        }
        // Only an idle view zooms. During a fling or a running zoom animation, the result comes
        // from the listener alone.
        if (view.state == TouchState.NONE) {
            // A scale exactly equal to minScale zooms to maxScale. Any other scale, such as 1.5
            // with min 1 and max 3, zooms back to minScale.
            float targetZoom = (view.currentScale == view.minScale) ? view.maxScale : view.minScale;
            ZoomAnimator zoomAnimator = new ZoomAnimator(view, targetZoom, e.getX(), e.getY(), false);
            TouchImageView.postRunnable(view, zoomAnimator);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onDoubleTapEvent(e);
        }
        return false;
    }
}
