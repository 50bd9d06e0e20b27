/*
 * A text view that shows any text it is given in upper case, using the default locale's rules of
 * String.toUpperCase().
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UpperCaseButton extends TextView {

	public UpperCaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// The constructor a layout file inflates the view through.
	public UpperCaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// toString turns the text into a plain String, so any spans are dropped.
		super.setText(text.toString().toUpperCase(), type);
	}

}
