package com.brironia.applock.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view of the full-screen viewer: the picture is fitted into the view, and pinch, double
 * tap, drag and fling zoom and move it through the image matrix (TouchListener, ScaleListener,
 * GestureListener, ZoomAnimator, FlingAnimator).
 */
public class TouchImageView extends ImageView {

    TouchState state = TouchState.NONE;
    Context context;
    Matrix matrix = new Matrix();
    float[] matrixValues = new float[9];
    int viewWidth;
    int viewHeight;
    /** Zoom relative to the fitted picture: 1 is fitted. */
    float currentScale = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    GestureDetector.OnDoubleTapListener doubleTapListener;
    View.OnTouchListener userTouchListener;
    FlingAnimator flingAnimator;

    /** Size of the picture as fitted into the view at scale 1. */
    private float fittedWidth;
    private float fittedHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setClickable(true);
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        super.setScaleType(ScaleType.MATRIX);
        super.setOnTouchListener(new TouchListener(this));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        userTouchListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    /** Centres the picture at the largest size that fits the view, and resets the zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        fittedWidth = drawableWidth * scale;
        fittedHeight = drawableHeight * scale;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fittedWidth) / 2, (viewHeight - fittedHeight) / 2);
        currentScale = 1f;
        setImageMatrix(matrix);
    }

    float getImageWidth() {
        return fittedWidth * currentScale;
    }

    float getImageHeight() {
        return fittedHeight * currentScale;
    }

    /** Keeps the picture from leaving the view: smaller than the view it stays centred. */
    void fixTrans() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixX = fixTransDelta(transX, viewWidth, getImageWidth());
        float fixY = fixTransDelta(transY, viewHeight, getImageHeight());
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /** After a zoom step: centres a picture that is smaller than the view, else clamps it. */
    void fixZoom() {
        matrix.getValues(matrixValues);
        if (getImageWidth() < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
        }
        if (getImageHeight() < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
        }
        matrix.setValues(matrixValues);
        fixTrans();
    }

    private static float fixTransDelta(float trans, float viewSize, float contentSize) {
        float minTrans;
        float maxTrans;
        if (contentSize <= viewSize) {
            minTrans = (viewSize - contentSize) / 2;
            maxTrans = minTrans;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /** Lets the pager take the swipe only once the picture's edge has been reached. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        if (getImageWidth() < viewWidth) {
            return false;
        } else if (x >= -1 && direction < 0) {
            return false;
        } else if (Math.abs(x) + viewWidth + 1 >= getImageWidth() && direction > 0) {
            return false;
        }
        return true;
    }

    static void postRunnable(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    /**
     * Scales by deltaScale around the focus point. Without stretch the zoom is kept between
     * minScale and maxScale; with it (a pinch in progress) it may overshoot by a quarter.
     */
    static void scaleImage(TouchImageView view, double deltaScale, float focusX, float focusY, boolean stretch) {
        float lower = view.minScale;
        float upper = view.maxScale;
        if (stretch) {
            lower = view.minScale * 0.75f;
            upper = view.maxScale * 1.25f;
        }
        float origScale = view.currentScale;
        view.currentScale *= deltaScale;
        if (view.currentScale > upper) {
            view.currentScale = upper;
            deltaScale = upper / origScale;
        } else if (view.currentScale < lower) {
            view.currentScale = lower;
            deltaScale = lower / origScale;
        }
        view.matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        view.fixZoom();
    }

    /** A drag moves the picture only along an axis where it is larger than the view. */
    static float fixDragDelta(float delta, int viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /** View coordinates to a point of the drawable. */
    static PointF transformTouchToBitmap(TouchImageView view, float x, float y) {
        view.matrix.getValues(view.matrixValues);
        float scale = view.matrixValues[Matrix.MSCALE_X];
        float transX = view.matrixValues[Matrix.MTRANS_X];
        float transY = view.matrixValues[Matrix.MTRANS_Y];
        return new PointF((x - transX) / scale, (y - transY) / scale);
    }

    /** A point of the drawable to view coordinates. */
    static PointF transformBitmapToTouch(TouchImageView view, float x, float y) {
        view.matrix.getValues(view.matrixValues);
        float scale = view.matrixValues[Matrix.MSCALE_X];
        float transX = view.matrixValues[Matrix.MTRANS_X];
        float transY = view.matrixValues[Matrix.MTRANS_Y];
        return new PointF(transX + x * scale, transY + y * scale);
    }
}
