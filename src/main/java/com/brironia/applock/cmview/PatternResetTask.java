/*
 * Runnable that reports a successful pattern check to the SetPatternView's listener when one is
 * set. It then clears the grid and starts the confirm stage.
 */
package com.brironia.applock.cmview;

final class PatternResetTask implements Runnable {

    final SetPatternView setPatternView;

    PatternResetTask(SetPatternView patternView) {
        setPatternView = patternView;
    }

    @Override
    public final void run() {
        if (setPatternView.listener != null) {
            setPatternView.listener.onPatternVerified(true);
        }
        setPatternView.patternView.clearPattern();
        SetPatternView.startConfirmStage(setPatternView);
    }
}
