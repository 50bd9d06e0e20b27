/*
 * Wraps the caller's adapter in HeaderAdapter, which puts two cells per header in front of the
 * items and shifts every later position by that count. Headers are stored here and shared with the
 * inner adapter. Adding or removing a header, or any change in the wrapped adapter, is forwarded
 * as a data change so the grid redraws.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid whose header views each take a whole row: a header fills its first cell and
 * leaves the second one empty, so the items start at position 2 for one header. Header cells hold
 * no item (getItemAtPosition returns null for them).
 */
public class HeaderGridView extends GridView {

    /**
     * Header rows assume exactly two cells, so the constructor fixes the grid at this column
     * count.
     */
    private static final int COLUMNS = 2;

    private final List<View> headers = new ArrayList<View>();
    private ListAdapter wrapped;
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        // A header is wider than its cell, so neither the grid nor the cell may clip it.
        setClipChildren(false);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Before setAdapter there is nothing to notify, and the header shows once an adapter is
        // set.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        headers.remove(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks from the previous adapter so that it no longer triggers refreshes of this grid.
        if (headerAdapter != null && wrapped != null) {
            wrapped.unregisterDataSetObserver(headerAdapter.observer);
        }
        wrapped = adapter;
        // A null adapter leaves no wrapper, and the grid gets null too.
        headerAdapter = adapter == null ? null : new HeaderAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(headerAdapter.observer);
        }
        super.setAdapter(headerAdapter);
    }

    private final class HeaderAdapter extends BaseAdapter {

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        private int headerCells() {
            return headers.size() * COLUMNS;
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            // For example, with one header headerCells is 2, so positions 0 and 1 give null and
            // position 5 gives item 3.
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for header cells. Its index equals the wrapped count, for example 1
            // for a one-type adapter, so it never clashes with the wrapped types 0 to n-1.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return wrapped.getView(position - headerCells(), convertView, parent);
            }
            // The first cell of a header row shows the header across the grid's width; the
            // second is an empty cell as tall as the header.
            final View header = headers.get(position / COLUMNS);
            // A new cell is built for every header position; convertView is not reused here.
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setClipChildren(false);
            if (position % COLUMNS == 0) {
                // A view can have only one parent, so the header is taken out of any earlier cell
                // before it is added here.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                // Before layout the grid's width is 0, so the screen width is used. Padding is
                // subtracted so the header fits inside the grid.
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                cell.addView(header, new FrameLayout.LayoutParams(width - getPaddingLeft() - getPaddingRight(),
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                // The spacer takes the header's last measured height, which is 0 until the header
                // has been measured.
                cell.setMinimumHeight(header.getMeasuredHeight());
            }
            return cell;
        }
    }
}
