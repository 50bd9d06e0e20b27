/*
 * Thin ExpandableListView subclass that adds two named calls. The constructors pass straight
 * through, so it can be used from XML.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Expandable list whose groups can also be opened and closed as the user's own taps would, with the
 * opened group scrolled into view.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Opens the group and scrolls its child rows into view. */
    public boolean expandGroupAnimated(int groupPosition) {
        // Returns false when the group was already expanded.
        return expandGroup(groupPosition, true);
    }

    /** Closes the group. */
    public boolean collapseGroupAnimated(int groupPosition) {
        // A plain collapse with no animation flag; returns false when the group was already
        // collapsed.
        return collapseGroup(groupPosition);
    }
}
