/*
 * Converts a length in dp to whole pixels for the current screen density.
 */
package net.dortero.tsp.common.utils;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds half up: 3 dp at density 1.5 gives 5.
        return (int) (dpVal * scale + 0.5f);
    }
}
