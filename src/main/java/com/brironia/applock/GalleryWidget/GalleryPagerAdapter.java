/*
 * Base pager adapter whose page objects are the View objects themselves: destroyItem removes the
 * object from the container and isViewFromObject compares by equality, so subclasses must return
 * the added View from instantiateItem. currentPosition holds the last primary page, and is -1
 * before the first one.
 */
package com.brironia.applock.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class GalleryPagerAdapter extends PagerAdapter {
    protected final Context    context;
    protected int              currentPosition = -1;

    public GalleryPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Remember the current position
        if (currentPosition != position) {
            currentPosition = position;
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
