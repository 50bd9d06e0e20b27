/*
 * Callbacks for the steps of setting a new pattern.
 */
package com.brironia.applock.cmview;

public interface SetPatternListener {

    void onPatternCleared();

    void onPatternEntered(String pattern);

    /**
     * Receives whether the drawn pattern passed verification.
     */
    void onPatternVerified(boolean verified);

    void onPatternShown(boolean shown);

}
