/*
 * Small working replacement for dhroid's DhUtil: dp to px conversion.
 */
package net.duohuo.dhroid.util;

import android.content.Context;

public class DhUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
