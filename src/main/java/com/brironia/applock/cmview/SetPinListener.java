/*
 * Callbacks for the steps of setting a new PIN.
 */
package com.brironia.applock.cmview;

public interface SetPinListener {

    void onPinCleared();

    /**
     * Receives the entered PIN as a string.
     */
    void onPinEntered(String pin);

}
