/*
 * Converts dp to pixels by the display density: 16 dp at density 2.75 is 44 px.
 */
package com.brironia.applock.util;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
