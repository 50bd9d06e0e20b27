/*
 * A ViewPager transformer driven by each page's position relative to the current one. A page at or
 * left of centre stays in its normal place and size and slides with the pager. A page to the right
 * is pinned in place by an opposite translation, and it fades and shrinks as it moves away, so the
 * page beside it slides over it.
 */
package com.brironia.applock.cmview.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change of the full-screen viewer: the page leaving to the left fades and shrinks a little
 * while the next one slides over it.
 */
public class GalleryPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1f - position);
            // Translating by -position widths cancels the pager's own offset. At position 0.5 the
            // page stays put with alpha 0.5 and scale 0.85 + 0.15*0.5 = 0.925.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
