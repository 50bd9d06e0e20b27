/*
 * Supplies one shared AppChangeListener that reloads the already-loaded app list for either event;
 * the package name is ignored.
 */
package com.brironia.applock.appchange;

import com.brironia.applock.applist.AppListController;
import com.brironia.applock.applist.AppListManager;

/**
 * Who is told about installed and removed packages: the app list, if it has been loaded, reloads
 * itself (InstallRecevier has already marked the change it checks for).
 */
public final class AppListReloader {
    /**
     * Stateless, so a single static instance serves every caller of getListener.
     */
    private static final AppChangeListener listener = new AppChangeListener() {
        @Override
        public void onAppInstalled(String pkgName) {
            reloadAppList();
        }

        @Override
        public void onAppRemoved(String pkgName) {
            reloadAppList();
        }
    };

    private AppListReloader() {
    }

    public static AppChangeListener getListener() {
        return listener;
    }

    static void reloadAppList() {
        // A null context gives only a list that already exists.
        AppListController list = AppListManager.getInstance(null);
        // When no list has been loaded yet, the event is simply dropped.
        if (list != null) {
            list.reloadIfNeeded();
        }
    }
}
