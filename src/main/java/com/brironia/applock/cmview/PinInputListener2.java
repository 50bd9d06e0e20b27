package com.brironia.applock.cmview;

public interface PinInputListener2 {

    void onPinCleared();

    /**
     * Receives the entered PIN as a string.
     */
    void onPinEntered(String s);

}
