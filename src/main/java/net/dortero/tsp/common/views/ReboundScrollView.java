package net.dortero.tsp.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows the finger by half its move when dragged past the top or the
 * bottom, and springs back when released.
 */
public class ReboundScrollView extends ScrollView {

    private static final int REBOUND_DURATION = 300;

    private float mLastY;
    private boolean isMoved;

    public ReboundScrollView(Context context) {
        this(context, null);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastY;
                mLastY = ev.getY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                float translation = content.getTranslationY() + deltaY / 2;
                // Only an edge that cannot scroll further is stretched, and never past its rest
                // place in the other direction.
                if ((atTop && translation > 0) || (atBottom && translation < 0)) {
                    content.setTranslationY(translation);
                    isMoved = true;
                    return true;
                } else if (isMoved) {
                    content.setTranslationY(0);
                    isMoved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    content.animate().translationY(0).setDuration(REBOUND_DURATION).start();
                    isMoved = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
