package com.brironia.applock.cmview;

/**
 * Reports the steps of SettingSetPatternView.
 */
public interface SettingListener {

    /** A new drawing has started. */
    void onPatternCleared();

    /** Whether the first drawing is long enough to be kept. */
    void onPatternVerified(boolean verified);

    /** Whether the confirmation matches the first drawing. */
    void onPatternShown(boolean shown);

    /** The confirmed pattern, as LockPatternView.patternToString gives it. */
    void onPatternEntered(String pattern);
}
