/*
 * An immutable carrier of one package name, created fresh by AppRegistry for each onStart and
 * onStop call.
 */
package com.brironia.applock.event;

/**
 * An app that came to the front or left it.
 */
public class Event {
    private final String packageName;

    public Event(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
