/*
 * Two callbacks, each given the package name of the app that changed.
 */
package com.brironia.applock.appchange;

/**
 * Told by InstallRecevier when a package is installed or removed.
 */
public interface AppChangeListener {
    void onAppInstalled(String pkgName);

    void onAppRemoved(String pkgName);
}
