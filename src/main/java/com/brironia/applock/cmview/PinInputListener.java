/*
 * Callbacks that report whether an entered PIN is correct or wrong.
 */
package com.brironia.applock.cmview;

/**
 * Told by CheckPinView whether the entered PIN matches the stored one.
 */
public interface PinInputListener {

    void onPinCorrect();

    void onPinWrong();
}
