package com.brironia.applock.GalleryWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brironia.image.RecyclingDrawable;

/**
 * ImageView subclass that passes a displayed flag to every {@link RecyclingDrawable} it sets or
 * replaces, also inside a {@link LayerDrawable}, and clears its drawable when it is detached
 * from the window.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        // Cleared before super runs, so the current drawable gets its flag reset to false while
        // the view is detaching.
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Mark new drawable as displayed
        setDisplayedFlag(drawable, true);

        // Mark old drawable as not displayed
        setDisplayedFlag(previousDrawable, false);
    }

    /**
     * Null and other drawable types are ignored, since instanceof is false for them.
     */
    private static void setDisplayedFlag(Drawable drawable, boolean displayed) {
        if (drawable instanceof RecyclingDrawable) {
            // If RecyclingDrawable, call setDisplayed() with the flag
            ((RecyclingDrawable) drawable).setDisplayed(displayed);
        } else if (drawable instanceof LayerDrawable) {
            // If LayerDrawable, loop all layers
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Recursion also reaches LayerDrawables nested inside layers.
            for (int i = 0, count = layerDrawable.getNumberOfLayers(); i < count; i++) {
                setDisplayedFlag(layerDrawable.getDrawable(i), displayed);
            }
        }
    }
}
