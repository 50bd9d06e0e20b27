/*
 * A text label whose text, background and selected state together show whether an app is locked.
 * It also plays a scale pop when the state changes. Callers set the state through setLocked, or
 * showLocked and showUnlocked, and start the matching animation themselves; the two are not tied
 * together.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.brironia.applock.R;

/**
 * The lock toggle of an app row: shows whether the app is locked, and plays a short pop when the
 * user changes it. The row's RippleView takes the taps.
 */
public class MyLockButton extends TextView {

    public MyLockButton(Context context) {
        super(context);
    }

    public MyLockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLockButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showLocked() {
        // Selected mirrors locked, so isSelected reports the current state.
        setSelected(true);
        setText(R.string.lock_button_locked);
        setBackgroundResource(R.drawable.lock_button_locked);
    }

    public void showUnlocked() {
        setSelected(false);
        setText(R.string.lock_button_unlocked);
        setBackgroundResource(R.drawable.lock_button_unlocked);
    }

    public void setLocked(boolean locked) {
        if (locked) {
            showLocked();
        } else {
            showUnlocked();
        }
    }

    public void playLockAnimation() {
        startAnimation(pop(0.6f));
    }

    public void playUnlockAnimation() {
        startAnimation(pop(1.4f));
    }

    private Animation pop(float from) {
        // Scales both axes from the given factor to full size around the view's centre over 250
        // ms. Locking grows the button from 60%, and unlocking shrinks it from 140%.
        ScaleAnimation animation = new ScaleAnimation(from, 1f, from, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        return animation;
    }
}
