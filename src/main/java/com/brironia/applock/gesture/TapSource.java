/*
 * Lets GestureTouchHandler hand its TapListener to whichever detector it built.
 */
package com.brironia.applock.gesture;

public interface TapSource {
    void setTapListener(TapListener listener);
}
