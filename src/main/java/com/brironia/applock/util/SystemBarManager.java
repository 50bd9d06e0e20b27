package com.brironia.applock.util;

import android.app.Activity;
import android.content.res.TypedArray;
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
    private View tintView;

    public SystemBarManager(Activity activity) {
        this.activity = activity;
    }

    /** Lays the tint view over the status bar. */
    public void enableTint() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConfig().getTopInset(false));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        decor.addView(tintView);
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
                inset += a.getDimensionPixelSize(0, 0);
                a.recycle();
            }
            return inset;
        }
    }
}
