package net.dortero.tsp.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast hints; one instance is held by every screen as hintUtil.
 */
public class HintUtil {

    public void showToastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
