/*
 * Works out which section header belongs pinned at the top of a sectioned list as it scrolls. The
 * list is its own scroll listener, and a listener set from outside is kept in scrollListener and
 * gets every event first. On each scroll the SectionedItemSource adapter gives the first visible
 * row's section, and that header view is fetched or reused and then measured. headerOffset is set
 * from any section header row that comes within the pinned header's height.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private SectionedItemSource adapter;
	private OnScrollListener scrollListener;

	private View headerView;
	private int headerViewType = 0;
	private boolean stickyEnabled = true;
	private int widthMode;
	private int heightMode;
	private float headerOffset;
	private int sectionPosition = 0;

	public PinnedHeaderListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerView = null;
		// Any adapter that does not implement SectionedItemSource throws ClassCastException here;
		// clearing headerView stops the old adapter's header from being reused.
		this.adapter = (SectionedItemSource) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		// There is no pinning for an empty adapter, with sticky mode off, or while a list header
		// view is still showing; in those cases every visible child is made visible again.
		if ((adapter == null || adapter.getCount() == 0) || !stickyEnabled || (firstVisibleItem < getHeaderViewsCount())) {
			headerView = null;
			headerOffset = 0f;

			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View child = getChildAt(i - firstVisibleItem);

				if (child != null) {
					child.setVisibility(View.VISIBLE);
				}
			}
			return;
		}

		// The list's header views are subtracted so the index becomes a position the adapter
		// counts.
		firstVisibleItem -= getHeaderViewsCount();

		int section = adapter.getSectionIndex(firstVisibleItem);

		int newHeaderViewType = adapter.getHeaderViewType();

		// The old header is only offered for reuse while the adapter reports the same header view
		// type; otherwise null asks it for a fresh one.
		View currentHeaderView = (headerViewType == newHeaderViewType) ? headerView : null;

		boolean remeasure = !(section == sectionPosition) || (currentHeaderView == null);

		View newHeaderView = adapter.getSectionHeaderView(section, currentHeaderView, this);

		if (remeasure) {
			measureHeader(newHeaderView);
			sectionPosition = section;
		}

		headerView = newHeaderView;

		measureHeader(headerView);

		headerViewType = newHeaderViewType;
		headerOffset = 0.0f;

		// For a section header row whose top lies in (0, pinned height], headerOffset becomes its
		// top minus its own height. For example, a row at top 30 that is 48 high gives -18. The
		// last such row in the loop wins.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (adapter.isSectionHeader(i)) {
				View header = getChildAt(i - firstVisibleItem);
				float headerTop = header.getTop();
				float pinnedHeaderHeight = headerView.getMeasuredHeight();
				header.setVisibility(VISIBLE);

				if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
					headerOffset = headerTop - header.getHeight();
				}
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void measureHeader(View header) {
		if ( header == null || !header.isLayoutRequested() ) {
			return;
		}

		// Width follows the list's measured width with the mode kept by the last onMeasure; height
		// is exact for a positive layout height, else unspecified so the header takes its natural
		// height.
		final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);

		int heightSpec;

		ViewGroup.LayoutParams layoutParams = header.getLayoutParams();

		if (layoutParams != null && layoutParams.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		header.measure(widthSpec, heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);
	}
}
