package com.brironia.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brironia.applock.R;

public class TouchImageview extends ImageView {

	public TouchImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the launcher icon on top of the image on every draw, using a drawable fetched for
		// each call.
		super.onDraw(canvas);
        Drawable d=getResources().getDrawable(R.drawable.ic_launcher);
        d.draw(canvas);
	}
	
}
