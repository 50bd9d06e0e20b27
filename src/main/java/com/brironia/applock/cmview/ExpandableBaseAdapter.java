/*
 * Narrows the child methods of BaseExpandableListAdapter to two abstract ones that subclasses fill
 * in.
 */
package com.brironia.applock.cmview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable adapter whose child rows are built per group and position. getChildRowCount tells how
 * many children a group has.
 */
public abstract class ExpandableBaseAdapter extends BaseExpandableListAdapter {

    /** The child row at the position, made or reused by the subclass. */
    public abstract View getChildView(int groupPosition, int childPosition);

    /** The number of child rows the group has. */
    public abstract int getChildRowCount(int groupPosition);

    @Override
    public int getChildrenCount(int groupPosition) {
        // Delegating keeps the list's child count in step with the rows the subclass builds.
        return getChildRowCount(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView, parent and isLastChild are dropped, so subclasses handle their own row
        // reuse and cannot tell whether a row is the last one.
        return getChildView(groupPosition, childPosition);
    }
}
