package com.brironia.applock.Fragment;

import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;

/**
 * Collapses the title header of SafeFolderFragment while scrolling, shrinking the add button and
 * the title text as the header moves up.
 */
final class HeaderCollapser {
    final SafeFolderFragment mFrg;
    private float headerOffset;
    private float headerHeight;
    private int toolbarHeight;
    private float minTextSize;
    private float maxTextSize;

    public HeaderCollapser(SafeFolderFragment mFrg) {
        this.mFrg = mFrg;
        toolbarHeight = 0;
        headerOffset = 0f;
        headerHeight = 0f;
        minTextSize = 18f;
        maxTextSize = 23f;

        // Without an attached activity, all three sizes stay at zero.
        if (mFrg.getActivity() == null) return;

        if (toolbarHeight == 0) {
            toolbarHeight = ((ActionBarActivity) mFrg.getActivity()).getSupportActionBar().getHeight();
        }
        if (headerHeight == 0) {
            headerHeight = mFrg.titleLayout.getHeight();
            headerOffset = mFrg.titleLayout.getTranslationY();
        }
    }

    /**
     * Moves the header by dy, shrinking the add button and the title text with it.
     * Returns false when the header is already at the limit in that direction.
     */
    public boolean scrollHeader(float dy) {
        // Refuses upward scrolls once the header is back at rest (translation 0 or more), and
        // downward scrolls once it sits at the collapsed limit of toolbarHeight - headerHeight.
        if ((dy < 0 && mFrg.titleLayout.getTranslationY() >= 0) || (dy > 0 && mFrg.titleLayout.getTranslationY() <= toolbarHeight - headerHeight)) {
            return false;
        }

        // The new translation is clamped between the collapsed limit and the resting offset.
        float newTransLationY = mFrg.titleLayout.getTranslationY() - dy;
        if (newTransLationY >= headerOffset) {
            newTransLationY = headerOffset;
        }
        if (newTransLationY <= toolbarHeight - headerHeight) {
            newTransLationY = toolbarHeight - headerHeight;
        }

        mFrg.titleLayout.setTranslationY(newTransLationY);

        // k is the collapsed fraction. For example, with toolbar 56 and header 200 the limit is
        // -144, so a translation of -72 gives k = 0.5. That makes the scale 1 - 0.65 = 0.35 and
        // the text size 18 + 5 * 0.5 = 20.5 sp.
        float k = Math.abs(newTransLationY) / Math.abs(toolbarHeight - headerHeight);
        // The 1.3 factor hides the button at k of about 0.77, before the header is fully
        // collapsed. Negative scales are clamped to 0 below.
        float scale = (float) (1 - k * 1.3);
        mFrg.addButton.setTranslationY(newTransLationY + headerHeight - mFrg.addButtonOffset);
        if (scale > 0.0f) {
            mFrg.addButton.setScaleX(scale);
            mFrg.addButton.setScaleY(scale);
        } else {
            mFrg.addButton.setScaleX(0);
            mFrg.addButton.setScaleY(0);
        }

        float textSize = minTextSize + (maxTextSize - minTextSize) * (1 - k);
        mFrg.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return true;
    }
}
