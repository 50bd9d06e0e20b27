/*
 * Runs one fling of a TouchImageView's image as a Runnable that reposts itself each frame. The
 * constructor marks the view as flinging. It then starts a Scroller or OverScroller from the
 * matrix's current translation, with bounds that keep the image edges at or beyond the view edges.
 * Each run applies the change in scroller position since the last frame to the view's matrix.
 * cancelFling stops the scroller and resets the state. Once run sees the scroller finished it
 * drops the holder, and from then on cancelFling does nothing.
 */
package com.brironia.applock.TouchView;

import android.graphics.Matrix;

final class FlingAnimator implements Runnable {
    final TouchImageView view;
    ScrollerHolder holder;
    int lastX;
    int lastY;

    FlingAnimator(TouchImageView v, int velocityX, int velocityY) {
        view = v;
        view.state = TouchState.FLING;
        holder = new ScrollerHolder(v, v.context);
        view.matrix.getValues(view.matrixValues);

        int startX = (int) view.matrixValues[Matrix.MTRANS_X];
        int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
        int minX, maxX, minY, maxY;

        // When the image is wider than the view, x may range from viewWidth - imageWidth up to 0:
        // a 1080 view and a 1620 image give -540 to 0. Otherwise min and max both equal the start,
        // so there is no horizontal movement.
        if (view.getImageWidth() > view.viewWidth) {
            minX = view.viewWidth - (int) view.getImageWidth();
            maxX = 0;

        } else {
            maxX = minX = startX;
        }

        if (view.getImageHeight() > view.viewHeight) {
            minY = view.viewHeight - (int) view.getImageHeight();
            maxY = 0;
        } else {
            maxY = minY = startY;
        }

        if (holder.useLegacyScroller) {
            holder.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } else {
            holder.overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        lastX = startX;
        lastY = startY;
    }

    public void cancelFling() {
        if (holder != null) {
            view.state = TouchState.NONE;

            if (holder.useLegacyScroller) {
                holder.scroller.forceFinished(true);
            } else {
                holder.overScroller.forceFinished(true);
            }
        }
    }

    @Override
    public void run() {
        if (holder.useLegacyScroller) {
            if (holder.scroller.isFinished()) {
                holder = null;
                return;
            }
        } else {
            if (holder.overScroller.isFinished()) {
                holder = null;
                return;
            }
        }

        boolean more;
        if (holder.useLegacyScroller) {
            more = holder.scroller.computeScrollOffset();
        } else {
            holder.overScroller.computeScrollOffset();
            more = holder.overScroller.computeScrollOffset();
        }

        if (more) {
            int newX;
            int newY;
            if (holder.useLegacyScroller) {
                newX = holder.scroller.getCurrX();
            } else {
                newX = holder.overScroller.getCurrX();
            }
            if (holder.useLegacyScroller) {
                newY = holder.scroller.getCurrY();
            } else {
                newY = holder.overScroller.getCurrY();
            }
            // The scroller reports absolute positions but postTranslate is relative, so only the
            // step since the previous frame is applied.
            int deltaX = newX - lastX;
            int deltaY = newY - lastY;
            lastX = newX;
            lastY = newY;
            view.matrix.postTranslate(deltaX, deltaY);
            view.fixTrans();
            view.setImageMatrix(view.matrix);
            TouchImageView.postRunnable(view, this);
        }
    }
}
