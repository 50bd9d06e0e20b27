/*
 * Estimates a list's vertical scroll offset in pixels by caching each item's height when it
 * appears as the first child and summing the cached heights above the current first item.
 */
package com.brironia.applock.util;

import android.view.View;
import android.widget.AbsListView;

import java.util.Dictionary;
import java.util.Hashtable;

public final class ListScrollUtils {
    /**
     * The cache is static and keyed only by position, so all lists share it.
     */
    private static Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>(); // ITEM

    public static int getScrollOffset(AbsListView listView) {
        View firstChild = listView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = -firstChild.getTop();
        itemHeights.put(listView.getFirstVisiblePosition(), firstChild.getHeight());
        if (top < 0) {
            top = 0;
        }
        // Positions never seen first add nothing. For example, first position 2 with top -30 and
        // heights 100 and 80 give 30 + 180 = 210.
        for (int i = 0; i < firstVisiblePosition; ++i) {
            if (itemHeights.get(i) != null) {
                top += itemHeights.get(i);
            }
        }
        return top;
    }
}
