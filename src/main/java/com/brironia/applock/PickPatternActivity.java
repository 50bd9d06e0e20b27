/*
 * Records a new unlock pattern. The SettingSetPatternView reports each stage through one listener,
 * and each stage swaps the tip text with a fade; a mismatch on confirmation shows an error and
 * resets the view. Once a pattern is entered, it is saved with PasswordManager and the unlock type
 * is set in ConfigStore. The flow then moves on to email setup or ends. Up and back both route to
 * the lock screen, and the activity finishes whenever it stops.
 */
package com.brironia.applock;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.brironia.applock.cmview.SettingListener;
import com.brironia.applock.cmview.SettingSetPatternView;
import com.brironia.applock.lockscreen.PasswordScreenRouter;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;

/**
 * 手势加密设置界面
 */
public class PickPatternActivity extends BaseCompatActivity {

	TextView tipTextView;

	SettingSetPatternView patternView;

	// Fades the tip out, swaps in the given text and fades it back in.
	private void changeTipWithFade(final int resId) {
		// Fades out over 200 ms. Fill-after keeps the tip transparent until the text is swapped,
		// so the old text does not flash back before the new one fades in over another 200 ms.
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(200);
		alpha.setFillAfter(true);
		tipTextView.startAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(200);
				alphaAnimation.setFillAfter(true);
				// The text changes only when the fade-out ends, so the new tip is never shown at
				// full opacity before its own fade-in.
				tipTextView.setText(getResources().getString(resId));
				tipTextView.startAnimation(alphaAnimation);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_pattern_layout);
		patternView = (SettingSetPatternView) findViewById(R.id.set_pattern_view);
		tipTextView = (TextView) findViewById(R.id.nine_state_textview);
		tipTextView.setVisibility(View.VISIBLE);
		patternView.setListener(new SettingListener() {
			@Override
			public void onPatternCleared() {
				changeTipWithFade(R.string.pattern_release_finger);
			}

			@Override
			public void onPatternVerified(boolean valid) {
				if (valid) {
					changeTipWithFade(R.string.pattern_confirm);
				} else {
					changeTipWithFade(R.string.pattern_error_tip);
				}
			}

			@Override
			public void onPatternShown(boolean match) {
				if (!match) {
					changeTipWithFade(R.string.pattern_error);
					// Resetting after the error tip lets drawing start over.
					patternView.reset();
				}
			}

			@Override
			public void onPatternEntered(String pwd) {
				// The pattern is stored first and the unlock type is set to 2 after it, so both
				// are written before the screen moves on or finishes.
				PasswordManager.getInstance(getApplicationContext())
						.setNinePwd(pwd);

				ConfigStore.getInstance(PickPatternActivity.this)
						.setUnlockType(2);
				// Email setup is offered only when PackageUtils.isEmailAvailable allows it and no
				// address is stored yet.
				if (PackageUtils.isEmailAvailable(PickPatternActivity.this)
						&& TextUtils.isEmpty(ConfigStore.getInstance(PickPatternActivity.this).getEmailAddress())) {
					PasswordScreenRouter.getInstance().getNavigator()
							.showEmailSetup(PickPatternActivity.this);
				} else {
					finish();
				}
			}
		});
		// The intro tip is set directly, with no fade, after the listener is wired.
		tipTextView.setText(R.string.lockpattern_recording_intro_header);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.action_bar_bg_color)));

		getSupportActionBar().setTitle(R.string.pick_pattern);
		applyStatusBarPadding(findViewById(R.id.parent));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			showLockScreen();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping ends the screen, so pattern setup is never resumed from the background.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the lock screen but does not consume the event: super still receives it, so
		// the default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLockScreen();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showLockScreen() {
		PasswordScreenRouter.getInstance().getNavigator()
				.showLockScreen(this);
	}
}
