package com.brironia.applock.TouchView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Container to hold Scroller or OverScroller, depending on android API.
 * Upon initialization, if Android API is less than 9, then Scroller is used,
 * otherwise OverScroller is used.
 */
@TargetApi(9)
final class ScrollerHolder {
    final TouchImageView view;

    /**
     * True exactly when scroller is set. Exactly one of scroller and overScroller is non-null, so
     * check this flag before using either.
     */
    boolean useLegacyScroller = true;
    Scroller scroller;
    OverScroller overScroller;

    public ScrollerHolder(TouchImageView v, Context context) {
        view = v;
        int currentapiVersion = Build.VERSION.SDK_INT;

        // check running API version, so we don't use OverScroller unless we
        // are running API version 9 or higher
        if (currentapiVersion < Build.VERSION_CODES.GINGERBREAD) {
            this.scroller = new Scroller(context);
        } else {
            useLegacyScroller = false;
            this.overScroller = new OverScroller(context);
        }
    }
}
