/*
 * Only two modes; SplashActivity sets Wrong after a failed pattern.
 */
package com.brironia.applock.cmview;

/**
 * How LockPatternView colours the drawn pattern.
 */
public enum DisplayMode {
    Correct,
    Wrong
}
