/*
 * The callback pair through which AppRegistry delivers foreground changes, stop before start.
 */
package com.brironia.applock.event;

/**
 * Told by AppRegistry when an app comes to the front (onStart) and when it leaves it (onStop).
 */
public interface EventListener {
    void onStart(Event evt);

    void onStop(Event evt);
}
