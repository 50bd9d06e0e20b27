/*
 * Keeps two reference counts on one bitmap, one for views and one for ImageLoader's cache, and
 * changes each under the drawable's lock. After each change, freeIfUnused recycles the bitmap once
 * both counts are at zero. It does so only if a view has shown it at some point, so a drawable
 * cached and evicted before ever being displayed keeps its bitmap.
 */
package com.brironia.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that knows whether a view shows it and whether ImageLoader's cache holds it,
 * and frees its bitmap once neither does (after it has been shown at least once).
 */
public class RecyclingDrawable extends BitmapDrawable {

    private int displayCount = 0;
    private int cacheCount = 0;
    private boolean shown = false;

    public RecyclingDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * True when a view starts showing this drawable, false when the view replaces it.
     */
    public void setDisplayed(boolean displayed) {
        synchronized (this) {
            if (displayed) {
                displayCount++;
                shown = true;
            } else {
                displayCount--;
            }
        }
        freeIfUnused();
    }

    /** True when the loader's cache takes this drawable, false when the cache drops it. */
    void setCached(boolean cached) {
        synchronized (this) {
            if (cached) {
                cacheCount++;
            } else {
                cacheCount--;
            }
        }
        freeIfUnused();
    }

    boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    private synchronized void freeIfUnused() {
        // hasValidBitmap keeps the bitmap from being recycled a second time when both counts reach
        // zero in turn.
        if (cacheCount <= 0 && displayCount <= 0 && shown && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }
}
