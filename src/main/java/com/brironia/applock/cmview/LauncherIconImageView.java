/*
 * An ImageView that changes only how it draws; both constructors pass straight to ImageView, so
 * layout attributes such as the source image behave as usual.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brironia.applock.R;

public class LauncherIconImageView extends ImageView {

	public LauncherIconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// The constructor a layout file inflates the view through.
	public LauncherIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the launcher icon, at its own size in the top left corner, on top of the image on
		// every draw, using a drawable fetched for each call.
		super.onDraw(canvas);
        Drawable d=getResources().getDrawable(R.drawable.ic_launcher);
        // Bounds must be set before draw, because a drawable draws into its bounds and those start
        // out empty.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
	}
	
}
