/*
 * Picks one of three paths at launch from the stored passwords and the unlock type: the PIN pad,
 * the pattern grid or the first-run guide. Both unlock paths share a popup menu whose single entry
 * abandons the unlock and opens password recovery. A correct entry opens the main screen and
 * finishes this one, so back does not return here.
 */
package com.brironia.applock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.DisplayMode;
import com.brironia.applock.cmview.LockPatternView;
import com.brironia.applock.cmview.PatternCell;
import com.brironia.applock.cmview.PatternListener;
import com.brironia.applock.cmview.PinInputListener;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.password_retreive.PwdRetreiveActivity;
import com.brironia.applock.password_retreive.PwdRetreiveView;
import com.brironia.applock.util.ConfigStore;

import java.util.List;

/**
 * The launcher screen. With no password yet it opens the first-run guide; otherwise it asks for the
 * PIN ("UL" 1) or the pattern ("UL" 2) and opens the main screen when it is right.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Package-visible because ClearPatternTask resets it; set only in the pattern branch.
	 */
	LockPatternView lockPatternView;

	/**
	 * Created on the main thread, so the delayed clear runs there too.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView below, because window features cannot be requested
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		PasswordManager pm = PasswordManager.getInstance(getApplicationContext());
		int unlockType = ConfigStore.getInstance(getApplicationContext()).getUnlockType();

		// A branch needs both a stored password of its kind and a matching type. For example, a
		// stored PIN with type 2 and no pattern falls through to the guide.
		if (pm.isHavePinPwd() && unlockType == 1) {
			setContentView(R.layout.activity_splash_pin_unlock);
			((CheckPinView) findViewById(R.id.pin_view)).setOnPinListener(new PinInputListener() {
				@Override
				public void onPinCorrect() {
					openMain();
				}

				// Nothing more is needed here, because CheckPinView already clears the entry and
				// shows its error title.
				@Override
				public void onPinWrong() {
				}
			});
		} else if (pm.bHavePatternPwd() && unlockType == 2) {
			setContentView(R.layout.activity_splash_pattern_unlock);
			lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
			lockPatternView.setOnPatternListener(new PatternListener() {
				@Override
				public void onPatternStart() {
				}

				@Override
				public void onPatternCellAdded(List<PatternCell> pattern) {
				}

				@Override
				public void onPatternDetected(List<PatternCell> pattern) {
					if (PasswordManager.getInstance(getApplicationContext())
							.checkNinePwd(LockPatternView.patternToString(pattern))) {
						openMain();
					} else {
						// The wrong pattern stays marked for 500 ms, then the grid is cleared.
						lockPatternView.setDisplayMode(DisplayMode.Wrong);
						handler.postDelayed(new ClearPatternTask(SplashActivity.this), 500);
					}
				}
			});
		} else {
			startActivity(new Intent(this, PassWordGuideActivity.class));
			finish();
			// return skips the menu setup, since no layout has been set on this path.
			return;
		}

		// The menu icon at the top holds the forgotten-password entry.
		final PwdRetreiveView menu = (PwdRetreiveView) findViewById(R.id.pwd_retreive_menu);
		View forget = getLayoutInflater().inflate(R.layout.popup_forget_password, null);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismissPopup();
				startActivity(new Intent(SplashActivity.this, PwdRetreiveActivity.class));
				// Finishing here means back from recovery does not land on the unlock screen.
				finish();
			}
		});
		menu.setPopupAnchor(forget);
	}

	void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
