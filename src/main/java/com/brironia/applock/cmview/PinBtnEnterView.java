/*
 * Two-step PIN setup on top of PinPadView. Each fourth digit comes in through onPinComplete, which
 * stores the first PIN, compares the second with it, or starts over. After the first entry or a
 * mismatch it posts a delayed PinIdleTask; the stopped flag, kept in step with window attachment,
 * is there for that task. A match is passed to the SetPinListener.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.brironia.applock.R;

/**
 * PIN pad for a new PIN: it is entered, then entered again to confirm. After the first entry
 * the listener hears onPinCleared; a matching confirmation goes to onPinEntered. A confirmation
 * that differs starts over from the first entry.
 */
public class PinBtnEnterView extends PinPadView {

    // Set while the view is off the window, so a pending PinIdleTask leaves the input alone.
    boolean stopped;
    private SetPinListener listener;
    private String firstPin;
    /**
     * Created with the view, so posted tasks run on the thread that built it, normally the UI
     * thread.
     */
    private final Handler handler = new Handler();

    public PinBtnEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText(R.string.pin_set_title);
    }

    public void setListener(SetPinListener setupListener) {
        listener = setupListener;
    }

    /**
     * Back to the first entry.
     */
    public void reset() {
        // Drops a pending PinIdleTask so it does not act on the pad after the reset.
        handler.removeCallbacksAndMessages(null);
        firstPin = null;
        resetInput();
        titleView.setText(R.string.pin_set_title);
    }

    @Override
    void onPinComplete(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            titleView.setText(R.string.pin_confirm_title);
            if (listener != null) {
                listener.onPinCleared();
            }
        } else if (firstPin.equals(pin)) {
            if (listener != null) {
                listener.onPinEntered(pin);
            }
            // Returns without posting, so the four filled dots stay until the caller resets or
            // leaves.
            return;
        } else {
            // The first PIN is dropped, so the next four digits count as a new first entry.
            firstPin = null;
            titleView.setText(R.string.pin_mismatch);
        }
        // The last dot stays filled for a moment before the pad is cleared.
        handler.postDelayed(new PinIdleTask(this), 200L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopped = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopped = true;
        super.onDetachedFromWindow();
    }
}
