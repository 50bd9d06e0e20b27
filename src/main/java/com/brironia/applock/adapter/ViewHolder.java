/*
 * Caches the views of one app row: icon, name, status button, lock button and category summary.
 */
package com.brironia.applock.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.brironia.applock.cmview.MyLockButton;
import com.brironia.applock.cmview.RippleView;

/**
 * @ClassName: ViewHolder
 */
final class ViewHolder {
	ImageView icon;
	TextView name;
	RippleView statusButton;
	MyLockButton lockButton;	
	TextView summary;	
}
