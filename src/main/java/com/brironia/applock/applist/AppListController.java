/*
 * Contract for an app list that loads in the background, feeds search text and reloads on demand.
 */
package com.brironia.applock.applist;

import android.support.v7.widget.SearchView;

public interface AppListController extends SearchView.OnQueryTextListener{
    void setCallback(ResultCallback<?> callback);
    void clearCallback();
    void reloadIfNeeded();
    void refreshOnLocaleChange();
}
