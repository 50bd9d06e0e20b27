/*
 * Collapses and expands a header in step with scroll distance: it moves the owning fragment's
 * title layout up by translation and shrinks the add button and title text as it goes. The
 * constructor reads the action bar height, the title layout's height and its starting translation
 * once, so those sizes stay fixed for the life of the object. If the fragment has no activity yet,
 * they stay zero. scrollHeader is then called with each scroll delta and reports whether it used
 * it.
 */
package com.brironia.applock.Fragment;

import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;

final class HeaderCollapser {
    final SafeFolderFragment owner;
    private float headerOffset;
    private float headerHeight;
    private int toolbarHeight;
    private float minTextSize;
    private float maxTextSize;

    public HeaderCollapser(SafeFolderFragment owner) {
        this.owner = owner;
        toolbarHeight = 0;
        headerOffset = 0f;
        headerHeight = 0f;
        minTextSize = 18f;
        maxTextSize = 23f;

        if (owner.getActivity() == null) return;

        if (toolbarHeight == 0) {
            toolbarHeight = ((ActionBarActivity) owner.getActivity()).getSupportActionBar().getHeight();
        }
        if (headerHeight == 0) {
            headerHeight = owner.titleLayout.getHeight();
            headerOffset = owner.titleLayout.getTranslationY();
        }
    }

    /**
     * Moves the header by dy, shrinking the add button and the title text with it.
     * Returns false when the header is already at the limit in that direction.
     */
    public boolean scrollHeader(float dy) {
        // Positive dy collapses and negative dy expands. A delta is refused once the header is
        // fully open (translation at or above zero) or fully collapsed (at toolbarHeight minus
        // headerHeight).
        if ((dy < 0 && owner.titleLayout.getTranslationY() >= 0) || (dy > 0 && owner.titleLayout.getTranslationY() <= toolbarHeight - headerHeight)) {
            return false;
        }

        float newTranslationY = owner.titleLayout.getTranslationY() - dy;
        if (newTranslationY >= headerOffset) {
            newTranslationY = headerOffset;
        }
        if (newTranslationY <= toolbarHeight - headerHeight) {
            newTranslationY = toolbarHeight - headerHeight;
        }

        owner.titleLayout.setTranslationY(newTranslationY);

        // k is the collapsed fraction. With offset 0, toolbar 56 and header 200, the range is 0 to
        // -144. At -72, k is 0.5, the button scale is 1 - 0.65 = 0.35 and the text size is 18 + 5
        // * 0.5 = 20.5 sp. The button reaches zero scale once k passes about 0.77.
        float k = Math.abs(newTranslationY) / Math.abs(toolbarHeight - headerHeight);
        float scale = (float) (1 - k * 1.3);
        // Keeps the add button tied to the header's bottom edge, less addButtonOffset.
        owner.addButton.setTranslationY(newTranslationY + headerHeight - owner.addButtonOffset);
        if (scale > 0.0f) {
            owner.addButton.setScaleX(scale);
            owner.addButton.setScaleY(scale);
        } else {
            owner.addButton.setScaleX(0);
            owner.addButton.setScaleY(0);
        }

        float textSize = minTextSize + (maxTextSize - minTextSize) * (1 - k);
        owner.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return true;
    }
}
