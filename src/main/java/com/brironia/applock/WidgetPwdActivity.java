package com.brironia.applock;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.DisplayMode;
import com.brironia.applock.cmview.LockPatternView;
import com.brironia.applock.cmview.PatternCell;
import com.brironia.applock.cmview.PatternListener;
import com.brironia.applock.cmview.PinInputListener;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.util.ConfigStore;

import java.util.List;

/**
 * Unlock screen that checks the stored PIN or pattern, then turns the lock off, asks the widget to
 * redraw and closes itself. (WIDGET_CHANGE would be refused: WidgetProvider flips the lock only
 * while it is off or no password is set, so no other app can turn it off that way.)
 */
public class WidgetPwdActivity extends BaseActivity {

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window settings must come before setContentView, because requestWindowFeature
		// throws once content has been set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final PasswordManager pm = PasswordManager
				.getInstance(getApplicationContext());

		final LockPatternView view;

		handler = new Handler();

		// An unlock type of 1 selects the PIN screen and 2 selects the pattern screen. When
		// neither matches, no layout is set.
		if (pm.isHavePinPwd()&&(ConfigStore.getInstance(getApplicationContext())
				.getUnlockType() == 1)) {

			setContentView(R.layout.activity_splash_pin_unlock);

			((CheckPinView) findViewById(R.id.pin_view))
					.setOnPinListener(new PinInputListener() {

						@Override
						public void onPinCorrect() {

							// The broadcast and finish run 100 ms after a correct PIN.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									ConfigStore.getInstance(getApplicationContext()).setLockEnabled(false);
									Intent intent = new Intent(
											AppWidgetManager.ACTION_APPWIDGET_UPDATE);
									sendBroadcast(intent);

									finish();

								}
							}, 100);
						}

						@Override
						public void onPinWrong() {
						}
					});

		} else if (pm.bHavePatternPwd()
				&& (ConfigStore.getInstance(getApplicationContext())
						.getUnlockType() == 2)) {
			setContentView(R.layout.activity_splash_pattern_unlock);

			view = (LockPatternView) findViewById(R.id.lockPattern);

			view.setOnPatternListener(new PatternListener() {

				@Override
				public void onPatternCellAdded(List<PatternCell> pattern) {
				}

				@Override
				public void onPatternStart() {
				}

				@Override
				public void onPatternDetected(List<PatternCell> pattern) {

					String password = LockPatternView.patternToString(pattern);
					boolean correct = PasswordManager
							.getInstance(getApplicationContext()).checkNinePwd(
									password);


					if (correct) {

						ConfigStore.getInstance(getApplicationContext()).setLockEnabled(false);
						Intent intent = new Intent(
								AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						sendBroadcast(intent);

						finish();
					} else {

						// A wrong pattern stays marked for 500 ms, and then the grid is cleared
						// for another try.
						view.setDisplayMode(DisplayMode.Wrong);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								view.reset();

							}
						}, 500);
					}

				}
			});

		} 
	}

}
