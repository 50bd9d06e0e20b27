/*
 * Runnable that readies a SetPatternView's grid for a new attempt by clearing the drawn pattern,
 * re-enabling input and resetting the display mode.
 */
package com.brironia.applock.cmview;

final class PatternRefreshTask implements Runnable {

    final SetPatternView setPatternView;

    PatternRefreshTask(SetPatternView patternView) {
        setPatternView = patternView;
    }

    @Override
    public final void run() {
        setPatternView.patternView.clearPattern();
        setPatternView.patternView.enableInput();
        setPatternView.patternView.resetDisplayMode();
    }
}
