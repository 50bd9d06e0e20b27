/*
 * Adds a zero-height view at the top of the activity's decor view and keeps its height equal to
 * the top of the window's visible display frame, re-checking on every layout of the decor, so the
 * colour set later fills just the status bar strip. enableTint has to run before
 * setTintColorResource, which does nothing while no tint view exists. Config answers inset
 * questions for the same activity: the status bar height from Utils, with the theme's action bar
 * size added when asked.
 */
package com.brironia.applock.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brironia.applock.window.library.Utils;

/**
 * Tints the translucent status bar of an activity with a coloured view laid over it, and tells the
 * heights that content has to keep clear of.
 */
public final class SystemBarManager {
    private final Activity activity;
    /**
     * Null until enableTint runs.
     */
    private View tintView;

    public SystemBarManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lays the tint view over the status bar, as tall as the part of the window the status bar
     * really takes (none where the window gets no status bar), so it never covers the action bar.
     */
    public void enableTint() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        // The height starts at 0 and only the listener below changes it, once the decor has been
        // laid out and the visible frame is known.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        decor.addView(tintView);
        decor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect frame = new Rect();
                // frame.top is the pixel offset where the visible area begins: 0 for a window with
                // no status bar, the status bar height (say 72 px) otherwise.
                decor.getWindowVisibleDisplayFrame(frame);
                // Requesting layout only when the height changes stops the listener from feeding
                // itself, because requestLayout causes another layout change, which then finds the
                // heights equal.
                if (params.height != frame.top) {
                    params.height = frame.top;
                    tintView.requestLayout();
                }
            }
        });
    }

    public void setTintColorResource(int colorRes) {
        if (tintView != null) {
            tintView.setBackgroundResource(colorRes);
        }
    }

    public Config getConfig() {
        return new Config();
    }

    public final class Config {
        /** The status bar's height, plus the action bar's when asked. */
        public int getTopInset(boolean withActionBar) {
            int inset = Utils.getStatusBarHeight(activity);
            if (withActionBar) {
                TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                // Falls back to 0 when the theme has no actionBarSize, so the inset is then the
                // status bar height alone; the array is recycled only after this read.
                inset += a.getDimensionPixelSize(0, 0);
                a.recycle();
            }
            return inset;
        }
    }
}
