/*
 * ListView adapter that flattens sections into rows, each a header row followed by its items, and
 * leaves out sections with no items. Subclasses supply the section count, item counts, data and
 * views. Lookups cache section and item indices per position and item counts per section in sparse
 * arrays, and both notify methods clear them. getItem, getView and getItemViewType first turn a
 * shown row into a layout slot through layoutPosition, then look up the section and item from that
 * slot.
 */
package com.brironia.applock.cmview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

public abstract class SectionedBaseAdapter extends BaseAdapter implements SectionedItemSource {

    /**
     * Keyed by layout slot, filled lazily and cleared only by the notify methods.
     */
    private SparseArray<Integer> sectionIndexCache;
    private SparseArray<Integer> itemIndexCache;
    private SparseArray<Integer> itemCountCache;
    /**
     * Headers report headerViewType + 1 and items itemViewType, so with both at zero the types are
     * 1 and 0, inside getViewTypeCount's 2.
     */
    private static int headerViewType = 0;
    private static int itemViewType = 0;
    /**
     * -1 means not yet computed; the first getCount or getCachedSectionCount call fills it.
     */
    private int cachedItemCount = -1;
    private int cachedSectionCount = -1;
    /**
     * Header slots of the empty sections up to the position layoutPosition last mapped. Each call
     * fills it anew.
     */
    private Set<Integer> headerPositions = new HashSet();


    public SectionedBaseAdapter() {
        sectionIndexCache = new SparseArray();
        itemIndexCache = new SparseArray();
        itemCountCache = new SparseArray();
    }

    @Override
    public void notifyDataSetChanged() {
        // The caches are dropped before super notifies the list, so its re-query sees fresh
        // counts.
        sectionIndexCache.clear();
        itemIndexCache.clear();
        itemCountCache.clear();
        cachedItemCount = -1;
        cachedSectionCount = -1;
        headerPositions.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sectionIndexCache.clear();
        itemIndexCache.clear();
        itemCountCache.clear();
        cachedItemCount = -1;
        cachedSectionCount = -1;
        headerPositions.clear();
        super.notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() {
        int result, cachedCount;
        if (this.cachedItemCount >= 0) {
            result = this.cachedItemCount;
        } else {
            cachedCount = 0;
            // Empty sections add nothing; each other section adds its items plus one header.
            // Example: counts 2, 0, 0, 1 give 3 + 2 = 5 rows.
            for (int k = cachedCount; k < getCachedSectionCount(); k++) {
                if (getSectionItemCount(k) != 0) {
                    cachedCount = cachedCount + getSectionItemCount(k) + 1;
                }
            }
            this.cachedItemCount = cachedCount;
            result = this.cachedItemCount;
        }
        return result;
    }


    @Override
    public final long getItemId(int position) {
        // Only fills the index caches; the id returned is always 0.
        getSectionIndex(position);
        getItemIndex(position);
        return 0L;
    }

    @Override
    public final Object getItem(int position) {
        position = layoutPosition(position);
        return getItemData(getSectionIndex(position), getItemIndex(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        position = layoutPosition(position);
        // Headers get the section index as their first argument; items get section and item index.
        return isSectionHeader(position) ? getSectionHeaderView(getSectionIndex(position), convertView, parent) : getItemView(getSectionIndex(position), getItemIndex(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        position = layoutPosition(position);
        int type = 0;
        if (isSectionHeader(position)) {
            getSectionIndex(position);
            type = headerViewType + 1;
        } else {
            getSectionIndex(position);
            getItemIndex(position);
            type = itemViewType;
        }
        return type;
    }

    /**
     * Maps a shown row, as getCount counts them, to the layout that still counts empty sections,
     * so the lookups below can run on it: the position moves past each empty section's header
     * slot up to it. Example: with 2, 0, 0 and 1 items, row 3 (the last header) is slot 5.
     */
    private int layoutPosition(int position) {
        headerPositions.clear();
        // The loop bound grows with each empty header found, so the scan runs on until it has
        // passed every skipped slot up to the target.
        for (int i = 0; i <= position + headerPositions.size(); i++) {
            if ((isSectionHeader(i)) && (getSectionItemCount(getSectionIndex(i)) == 0)) {
                headerPositions.add(i);
            }
        }
        return position + headerPositions.size();
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getSectionIndex(int position) {
        // Walks the sections, each spanning its item count + 1 slots, until position falls inside
        // one; positions past the end return 0 uncached. Example: counts 2, 0, 0, 1 put slots 0-2
        // in section 0, 3 in 1, 4 in 2 and 5-6 in 3.
        if (sectionIndexCache.get(position) == null) {
            int positionCounter = 0;
            for (int i = 0; i < getCachedSectionCount(); i++) {
                if ((position >= positionCounter) && (position < positionCounter + getSectionItemCount(i) + 1)) {
                    sectionIndexCache.put(position, i);
                    return i;
                }
                positionCounter += getSectionItemCount(i) + 1;
            }
            return 0;
        } else {
            return this.sectionIndexCache.get(position).intValue();
        }
    }

    private int getItemIndex(int position) {
        int result;
        // Same walk as getSectionIndex; the result is the offset inside the section minus one, so
        // a header slot gives -1. Example: slot 6 with counts 2, 0, 0, 1 gives 6 - 5 - 1 = 0.
        if (this.itemIndexCache.get(position) == null) {
            int positionCounter = 0;
            int i = 0;
            while (i < getCachedSectionCount()) {
                if ((position >= positionCounter) && (position < positionCounter + getSectionItemCount(i) + 1)) {
                    result = position - positionCounter - 1;
                    this.itemIndexCache.put(position, result);
                    return result;
                } else {
                    positionCounter += getSectionItemCount(i) + 1;
                    i++;
                }
            }
            result = 0;
        } else {
            result = itemIndexCache.get(position).intValue();
        }
        return result;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        // True when position equals a section's start slot; the loop stops once a start reaches or
        // passes position, and positions beyond the last start are not headers.
        int positionCounter = 0;
        boolean isSectionHeader = false;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            if (position == positionCounter) {
                isSectionHeader = true;
            }
            if (position <= positionCounter) {
                break;
            }
            positionCounter += getSectionItemCount(i) + 1;
        }
        return isSectionHeader;
    }

    @Override
    public final int getHeaderViewType() {
        return headerViewType;
    }

    private int getSectionItemCount(int i) {
        // Cached so getItemCountInSection is called once per section until the next notify.
        Integer itemCount = itemCountCache.get(i);
        if (itemCount != null) {
            return itemCount.intValue();
        } else {
            int countValue = getItemCountInSection(i);
            this.itemCountCache.put(i, countValue);
            return countValue;
        }
    }

    private int getCachedSectionCount() {
        int result;
        if (this.cachedSectionCount >= 0) {
            result = this.cachedSectionCount;
        } else {
            this.cachedSectionCount = getSectionCount();
            result = this.cachedSectionCount;
        }
        return result;
    }

    /**
     * Section and item counts are cached until notifyDataSetChanged or notifyDataSetInvalidated,
     * so subclasses must call one of them after their data changes.
     */
    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int sectionIndex);

    public abstract Object getItemData(int sectionIndex, int itemIndex);

    public abstract View getItemView(int sectionIndex, int itemIndex, View convertView, ViewGroup parent);

    /**
     * Receives the section index as its first argument, as getView passes it.
     */
    @Override
    public abstract View getSectionHeaderView(int position, View convertView, ViewGroup parent);

}
