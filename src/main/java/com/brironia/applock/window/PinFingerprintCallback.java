/*
 * Handles touches on the fingerprint disguise of the PIN unlock window. onPress removes the
 * disguise, vibrates once, restores the themed background and logo, and makes the PIN pad visible.
 * onTap does nothing, so only a press gets past the disguise.
 */
package com.brironia.applock.window;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.brironia.applock.R;
import com.brironia.applock.gesture.TapListener;
import com.brironia.applock.theme.ThemeHelper;

/**
 * Touch handler for the fingerprint disguise of the PIN window. Only a press reveals the PIN pad;
 * a tap is ignored and the disguise stays up.
 */
final class PinFingerprintCallback implements TapListener {
    final PinUnlockWindow window;

    PinFingerprintCallback(PinUnlockWindow pinUnlockWindow) {
        this.window = pinUnlockWindow;
    }

    @Override
    public final void onPress() {
        this.window.disguiseLayout.setVisibility(View.GONE);
        ((Vibrator) this.window.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{
                100,    // wait 0.1 s
                100     // vibrate 0.1 s
        }, -1);
        // The disguise replaced the background with main_bg, so the theme background is applied
        // again.
        ThemeHelper.applyBackground(this.window.findViewById(R.id.parent));
        ThemeHelper.applyImage((ImageView) this.window.findViewById(R.id.iv_logo));
        this.window.findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTap() {
    }
}
