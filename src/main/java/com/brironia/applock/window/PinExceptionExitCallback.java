/*
 * Handles gestures on the exception-exit disguise of the PIN unlock window. A tap fires an
 * ACTION_MAIN intent in the home category, so the launcher comes up while the PIN window stays
 * locked. A press hides the disguise, gives one short vibration, puts back the theme background
 * and logo, and shows parent_layout with the PIN pad. All views are looked up on the owning window
 * at the moment of the gesture.
 */
package com.brironia.applock.window;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.brironia.applock.R;
import com.brironia.applock.gesture.TapListener;
import com.brironia.applock.theme.ThemeHelper;

/**
 * Touch handler for the exception-exit disguise of the PIN window. A tap goes to the home screen
 * with the app still locked; a press removes the disguise and shows the PIN pad.
 */
final class PinExceptionExitCallback implements TapListener {
    final PinUnlockWindow window;

    PinExceptionExitCallback(PinUnlockWindow pinUnlockWindow) {
        this.window = pinUnlockWindow;
    }

    @Override
    public final void onPress() {
        this.window.disguiseLayout.setVisibility(View.GONE);
        ((Vibrator) this.window.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{
                100,    // wait 0.1 s
                100     // vibrate 0.1 s
        }, -1);
        // The disguise replaced the parent background with a flat colour, so the theme background
        // is applied again.
        ThemeHelper.applyBackground(this.window.findViewById(R.id.parent));
        ThemeHelper.applyImage((ImageView) this.window.findViewById(R.id.iv_logo));
        this.window.findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTap() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.window.startActivity(intent);
    }
}
