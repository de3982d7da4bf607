/*
 * Both methods play a 300 ms alpha animation on the view and switch its visibility in the same
 * call.
 */
package net.dortero.tsp.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a view in or out.
 */
public class ViewAnimationUtils {

    private static final long DURATION = 300;

    public static void visibleViewByAlpha(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        // The view is made visible before the fade-in starts so the animation from alpha 0 can be
        // seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void goneViewByAlpha(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        // The view becomes GONE as soon as the fade-out starts, not when it ends, so the layout
        // around it changes at once.
        view.setVisibility(View.GONE);
    }
}
