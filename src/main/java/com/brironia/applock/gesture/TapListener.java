/*
 * Two callbacks by which the tap detectors report a tap or a press.
 */
package com.brironia.applock.gesture;

/**
 * 点击监听封装
 */

public interface TapListener {
    void onTap();
    void onPress();
}
