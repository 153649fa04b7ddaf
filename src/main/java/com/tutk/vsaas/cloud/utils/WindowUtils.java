/*
 * Holds a dp-to-pixel helper: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which the cast turns
 * into 28.
 */
package com.tutk.vsaas.cloud.utils;

import android.content.Context;

public class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
