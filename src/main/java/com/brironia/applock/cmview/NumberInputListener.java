/*
 * Callback that receives a PIN once it has been entered and confirmed.
 */
package com.brironia.applock.cmview;

/**
 * Receives the PIN once SettingPinView has had it entered twice alike.
 */
public interface NumberInputListener {

    void onNumberEntered(String pin);
}
