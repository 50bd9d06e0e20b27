/*
 * Plain holder that pairs a TouchImageView with a scale, an x and y translation and a scale type,
 * all stored as given in public mutable fields.
 */
package com.brironia.applock.TouchView;

import android.widget.ImageView;

final class ViewState {
    final TouchImageView view;
    public float scale;
    public float translateX;
    public float translateY;
    public ImageView.ScaleType scaleType;

    public ViewState(TouchImageView v, float scale, float translateX, float translateY, ImageView.ScaleType scaleType) {
        view = v;
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleType = scaleType;
    }
}
