/*
 * Caches a theme cell's preview image and applied-marker views.
 */
package com.brironia.applock.adapter;

import android.widget.ImageView;

/**
 * @ClassName: ThemeViewHolder
 * 
 */
final class ThemeViewHolder {
	ImageView thumbnail;
	ImageView applyIcon;

}
