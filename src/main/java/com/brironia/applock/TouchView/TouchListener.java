/*
 * Handles touches on a TouchImageView. It feeds each event to the gesture and scale detectors,
 * then pans the image with one finger while the view is idle, dragging or flinging. After every
 * event the view's matrix is reapplied, and the event is also passed to the view's user touch
 * listener. It always returns true, so the view receives the whole gesture.
 */
package com.brironia.applock.TouchView;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    private PointF lastTouch;
    final TouchImageView view;

    TouchListener(TouchImageView v) {
        view = v;
        lastTouch = new PointF();
    }

    // 只在 NONE / DRAG / FLING 状态下处理拖动
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detectors run first so that state changes they make, such as ZOOM at the start of a
        // pinch or FLING on a fling, are seen by the check below.
        view.gestureDetector.onTouchEvent(event);
        view.scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        if (view.state == TouchState.NONE || view.state == TouchState.DRAG || view.state == TouchState.FLING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(curr);
                    // Touching down stops any running fling so the finger takes over the image.
                    if (view.flingAnimator != null) {
                        view.flingAnimator.cancelFling();
                    }
                    view.state = TouchState.DRAG;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (view.state == TouchState.DRAG) {
                        float deltaX = curr.x - lastTouch.x;
                        float deltaY = curr.y - lastTouch.y;
                        float fixedTransX = TouchImageView.fixDragDelta(deltaX, view.viewWidth, view.getImageWidth());
                        float fixedTransY = TouchImageView.fixDragDelta(deltaY, view.viewHeight, view.getImageHeight());
                        view.matrix.postTranslate(fixedTransX, fixedTransY);
                        view.fixTrans();
                        lastTouch.set(curr.x, curr.y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    view.state = TouchState.NONE;
                    break;
            }
        }

        view.setImageMatrix(view.matrix);

        // 如果处理完自己的事件,把事件转到外部监听
        if (view.userTouchListener != null) {
            view.userTouchListener.onTouch(v, event);
        }
        return true;
    }
}
