/*
 * Caches one grid cell's thumbnail, play icon and selection mask views.
 */
package com.brironia.applock.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 加密图片视图
 */
public final class EncryptedPictureViewHolder {
	ImageView image;
	ImageView playIcon;
	RelativeLayout selectMask;
}
