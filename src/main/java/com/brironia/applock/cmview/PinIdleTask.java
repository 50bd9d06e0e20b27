/*
 * Runnable that resets a PinBtnEnterView's input unless the view's stopped flag is set.
 */
package com.brironia.applock.cmview;

final class PinIdleTask implements Runnable {
    final PinBtnEnterView pinView;

    PinIdleTask(PinBtnEnterView view) {
        pinView = view;
    }

    @Override
    public final void run() {
        if (!pinView.stopped) {
            pinView.resetInput();
        }
    }
}
