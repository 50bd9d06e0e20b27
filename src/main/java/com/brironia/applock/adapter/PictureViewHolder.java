/*
 * Caches one media grid cell's thumbnail, play icon and selection mask views.
 */
package com.brironia.applock.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * @ClassName: PictureViewHolder
 * 
 */
public final class PictureViewHolder {
	ImageView image;
	ImageView playIcon;
	RelativeLayout selectMask;
}
