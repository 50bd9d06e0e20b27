/*
 * Callbacks a LockPatternView sends while a pattern is drawn; each list passed is a copy.
 */
package com.brironia.applock.cmview;

import java.util.List;

/**
 * Reports the drawing on a LockPatternView.
 */
public interface PatternListener {

    void onPatternStart();

    /**
     * A dot was added; receives the pattern drawn so far.
     */
    void onPatternCellAdded(List<PatternCell> pattern);

    /**
     * The finger was lifted; receives the whole pattern.
     */
    void onPatternDetected(List<PatternCell> pattern);
}
