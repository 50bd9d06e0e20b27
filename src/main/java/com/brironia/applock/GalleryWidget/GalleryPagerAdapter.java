package com.brironia.applock.GalleryWidget;

import android.content.Context;
import android.support.v4.view.bi;
import android.view.View;
import android.view.ViewGroup;

public abstract class GalleryPagerAdapter extends bi {
    protected final Context    context;
    /**
     * Stays -1 until the first call, so any real position counts as a change.
     */
    protected int              currentPosition = -1;

    public GalleryPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);

        // Remember the current position
        if (currentPosition != position) {
            currentPosition = position;
        }
    }

    @Override
    public final void a(ViewGroup container, Object object) {
        // The object must be the page View itself, because it is removed directly from the
        // container.
        container.removeView((View) object);
    }

    @Override
    public final void a() {
    }

    @Override
    public final boolean a(View view, Object object) {
        // Each page is its own view, so a view matches only the exact object returned for it.
        return view.equals(object);
    }
}
