/*
 * Queries on a sectioned list: whether a position is a header, the header view type, the section
 * for a position, the header view for a section and the row count.
 */
package com.brironia.applock.cmview;

import android.view.View;
import android.view.ViewGroup;

public abstract interface SectionedItemSource {
    public abstract View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent);

    public abstract int getHeaderViewType();

    public abstract boolean isSectionHeader(int index);

    public abstract int getSectionIndex(int position);

    public abstract int getCount();
}
