/*
 * A hand-drawn horizontal slider: a translucent white track 50 px in from each side, a green fill
 * up to the progress, and a thumb bitmap that changes while pressed. Touches set progress from the
 * x position and report to SeekbarListener, with onSeekbarReset on every down or move and
 * onSeekbarChanged on release. The thumb bitmaps are decoded when the view is attached to a window
 * and recycled when it is detached.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brironia.applock.R;

public class SeekbarView extends View {

	private static final int unselectedColor = Color.argb(120, 255, 255, 255);
	private static final int progressColor = Color.argb(255, 66, 184, 101);

	private Bitmap normalThumb;
	private Bitmap focusThumb;

	private boolean pressed;

	private int max;
	private int progress;

	private Paint paint = new Paint();
	private SeekbarListener seekListener;

	private Rect trackRect;

	public final int getMax() {
		return max;
	}

	public final void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public final int getProgress() {
		return progress;
	}

	/**
	 * The value is clamped to 0..max, so max + 5 stores max and -3 stores 0.
	 */
	public final void setProgress(int progress) {
		if (progress > max) {
			progress = max;
		} else if (progress < 0) {
			progress = 0;
		}
		this.progress = progress;
		postInvalidate();
	}

	public final void setSeekListener(SeekbarListener seekListener) {
		this.seekListener = seekListener;
	}

	public SeekbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		normalThumb = BitmapFactory.decodeResource(getResources(), R.drawable.slider_normal);
		focusThumb = BitmapFactory.decodeResource(getResources(), R.drawable.slider_focus);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (normalThumb != null && !normalThumb.isRecycled()) {
			normalThumb.recycle();
		}
		if (focusThumb != null && !focusThumb.isRecycled()) {
			focusThumb.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				pressed = true;

				if (seekListener != null) {
					seekListener.onSeekbarReset();
				}
				int width = getMeasuredWidth();

				int x = (int) event.getX();

				// x is clamped to the track, 50 px from either edge, and then shifted to start at
				// 0. For example, width 300 and a touch at 280 become 250 and then 200 on a 200 px
				// track, so progress equals max.
				x = x < 50 ? 50 : x;
				x = x > width - 50 ? width - 50 : x;

				int trackWidth = getMeasuredWidth() - 100;
				x -= 50;
				// Multiplying before dividing keeps small ranges exact: x 100 on a 200 px track
				// with max 10 gives 5.
				progress = x * max / trackWidth;
				postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				pressed = false;
				if (seekListener != null) {
					seekListener.onSeekbarChanged(this);
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Set from the canvas size on every draw, so it follows a resize as the progress does.
		if (trackRect == null) {
			trackRect = new Rect();
		}
		trackRect.set(50, canvas.getHeight() / 2 - 2, canvas.getWidth() - 50, canvas.getHeight() / 2 + 2);
		paint.setColor(unselectedColor);
		canvas.drawRect(trackRect, paint);

		// barTop and barBottom hold the bar's upper and lower y, 2 px either side of the middle.
		int barTop = canvas.getHeight() / 2 - 2;
		// This is the inverse of the touch mapping, and a max of 0 keeps the fill end at the start
		// of the track.
		int right = max == 0 ? 50 : (canvas.getWidth() - 100) * progress / max + 50;
		int barBottom = canvas.getHeight() / 2 + 2;
		paint.setColor(progressColor);

		canvas.drawRect(new Rect(50, barTop, right, barBottom), paint);

		if (pressed) {
			// The thumb is centred on the end of the fill both horizontally and vertically.
			canvas.drawBitmap(focusThumb, right - focusThumb.getWidth() / 2, canvas.getHeight() / 2 - focusThumb.getHeight() / 2, null);
		} else {
			canvas.drawBitmap(normalThumb, right - normalThumb.getWidth() / 2, canvas.getHeight() / 2 - normalThumb.getHeight() / 2, null);
		}
	}
}
