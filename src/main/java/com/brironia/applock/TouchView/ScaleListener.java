/*
 * Drives pinch zoom on a TouchImageView. The state stays ZOOM for the whole pinch, which keeps
 * TouchListener from dragging. Each step scales the image by the detector's incremental factor
 * around the pinch focus.
 */
package com.brironia.applock.TouchView;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    ScaleListener(TouchImageView v) {
        super();
        view = v;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.state = TouchState.ZOOM;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        TouchImageView.scaleImage(view, detector.getScaleFactor(), detector.getFocusX(),
                detector.getFocusY(), true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        view.state = TouchState.NONE;
        boolean anim = false;
        float targetZoom = view.currentScale;
        // A pinch that ends past a limit animates back to that limit around the view center. For
        // example, 3.4 with maxScale 3 returns to 3.
        if (view.currentScale > view.maxScale) {
            targetZoom = view.maxScale;
            anim = true;

        } else if (view.currentScale < view.minScale) {
            targetZoom = view.minScale;
            anim = true;
        }

        if (anim) {
            ZoomAnimator animator = new ZoomAnimator(view, targetZoom, view.viewWidth / 2,
                    view.viewHeight / 2, true);
            TouchImageView.postRunnable(view, animator);
        }
    }
}
