/*
 * Plain activity base that passes itself to b.b after each resume and to b.a after each pause.
 */
package com.brironia.applock;

import android.app.Activity;

import com.b.a.b;

public class BaseActivity extends Activity {
	
    public BaseActivity() {
    }

	@Override
	protected void onResume() {
    	super.onResume();
        b.b(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		b.a(this);
	}
}
