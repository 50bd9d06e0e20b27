/*
 * Receives each list of results the app list manager delivers.
 */
package com.brironia.applock.applist;

import java.util.List;

public interface ResultCallback<T> {
    void onResults(List<T> results);
}
