/*
 * A vertical stack of a horizontal progress bar, a "done/total" counter and a single-line file
 * name, all built in code. Both counts feed refresh, so they may be set in any order and the bar
 * and counter always match. The file name is separate and does not touch the counts.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress of a bulk hide, restore or delete: a bar with "done/total" and the file being handled.
 */
public class MyProgressBar extends LinearLayout {

    private final ProgressBar bar;
    private final TextView countText;
    private final TextView fileText;
    /**
     * Held here because each setter changes only one count while refresh needs both.
     */
    private int totalCount;
    private int doneCount;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        countText = new TextView(context);
        fileText = new TextView(context);
        fileText.setSingleLine(true);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(countText);
        addView(fileText);
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        refresh();
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
        refresh();
    }

    public void setCurrentFile(String path) {
        fileText.setText(path);
    }

    private void refresh() {
        // The bar uses totalCount as its maximum, so with 3 done of 10 it fills 30% and the text
        // reads "3/10".
        bar.setMax(totalCount);
        bar.setProgress(doneCount);
        countText.setText(doneCount + "/" + totalCount);
    }
}
