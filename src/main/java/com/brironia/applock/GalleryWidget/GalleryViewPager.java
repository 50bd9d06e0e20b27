package com.brironia.applock.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brironia.applock.TouchView.TouchImageView;

/**
 * ViewPager that survives the IllegalArgumentException thrown while intercepting touch events
 * and lets a {@link TouchImageView} scroll horizontally before the pager takes over.
 */
public class GalleryViewPager extends ViewPager {

    /**
     * Set by MediaPagerAdapter to the touch image of the current page.
     */
    public TouchImageView primaryView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_UP the event is passed to the pager once more before the result is taken
        int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_UP) {
            // The result of this first call is discarded; only the second call's result is
            // returned.
            interceptTouchSafely(ev);
        }

        return interceptTouchSafely(ev);
    }

    /**
     * Calls the pager's own interception and returns false if it throws IllegalArgumentException.
     */
    private boolean interceptTouchSafely(MotionEvent ev) {
        // Stays false when super throws, so the pager does not intercept and the child keeps the
        // gesture.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected final boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // A TouchImageView answers from its own canScrollHorizontally(-dx) alone; every other view
        // falls through to the pager's default.
        if (view instanceof TouchImageView) {
            TouchImageView tiv = (TouchImageView) view;
            return (tiv.canScrollHorizontally(-dx));
        }

        return super.canScroll(view, checkV, dx, x, y);
    }
}
