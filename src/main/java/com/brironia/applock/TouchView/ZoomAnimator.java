/*
 * Animates a TouchImageView's zoom from its current scale to a target over 500 ms on an
 * ease-in-out curve, reposting itself each frame. The focus point is kept in bitmap coordinates so
 * the same image point is followed as the scale changes. That point slides from its starting
 * screen position to the view's center. The state is ANIMATE_ZOOM until the last frame and then
 * NONE.
 */
package com.brironia.applock.TouchView;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

final class ZoomAnimator implements Runnable {
    final TouchImageView view;
    private float startScale;
    private float targetScale;
    private long startTime;
    private float focusX, focusY;
    private PointF startPoint;
    private PointF endPoint;
    private boolean stretch;
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    ZoomAnimator(TouchImageView v, float targetScale,
                 float focusX, float focusY, boolean stretchImageToSuper) {
        view = v;
        view.state = TouchState.ANIMATE_ZOOM;
        startTime = System.currentTimeMillis();
        this.startScale = v.currentScale;
        this.targetScale = targetScale;
        stretch = stretchImageToSuper;
        PointF bitmapPoint = TouchImageView.transformTouchToBitmap(v, focusX, focusY);
        this.focusX = bitmapPoint.x;
        this.focusY = bitmapPoint.y;
        startPoint = TouchImageView.transformBitmapToTouch(v, this.focusX, this.focusY);
        endPoint = new PointF(view.viewWidth / 2, view.viewHeight / 2);
    }

    @Override
    public void run() {
        float t = interpolate();
        double deltaScale = calculateDeltaScale(t);
        System.out.println(deltaScale);
        TouchImageView.scaleImage(view, deltaScale, focusX, focusY, stretch);

        //每次实现缩放,都要重新定位到偏移的位置(看图片的哪个部分)
        double targetX = startPoint.x + (endPoint.x - startPoint.x) * t;
        double targetY = startPoint.y + (endPoint.y - startPoint.y) * t;
        // After scaling, a translation removes the gap between where the focus point now sits and
        // where it should be for this frame.
        PointF focusTouchPoint = TouchImageView.transformBitmapToTouch(view, focusX, focusY);
        double deltaX = targetX - focusTouchPoint.x;
        double deltaY = targetY - focusTouchPoint.y;
        view.matrix.postTranslate((float) deltaX, (float) deltaY);
        view.fixZoom();

        view.setImageMatrix(view.matrix);

        if (t < 1f) {
            TouchImageView.postRunnable(view, this);
        } else {
            view.state = TouchState.NONE;
        }
    }

    private double calculateDeltaScale(float t) {
        double zoom = startScale + t * (targetScale - startScale);
        // The wanted absolute zoom is divided by the current scale to give the factor passed to
        // scaleImage. With start 1, target 3 and t 0.5, the wanted zoom is 2; at a current scale
        // of 1.6 that gives 1.25.
        return zoom / view.currentScale;
    }

    private float interpolate() {
        long currTime = System.currentTimeMillis();
        float elapsed = (currTime - startTime) / 500f;
        elapsed = Math.min(1f, elapsed);
        return interpolator.getInterpolation(elapsed);
    }
}
