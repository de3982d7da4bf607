package net.dortero.tsp.common.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.pojo.event.EventKeyBoard;

/**
 * Root layout that watches the soft keyboard. After each layout pass it compares the window's
 * visible frame with the root view's height; a gap of more than a quarter of the root is taken as
 * the keyboard. Each time the keyboard shows or hides it posts EventKeyBoard(height, shown).
 */
public class KeyboardLayout extends LinearLayout {

    private boolean isKeyboardShown;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            int rootHeight = getRootView().getHeight();
            int keyboardHeight = rootHeight - frame.bottom;
            boolean shown = keyboardHeight > rootHeight / 4;
            if (shown != isKeyboardShown) {
                isKeyboardShown = shown;
                EventBusUtils.post(new EventKeyBoard(shown ? keyboardHeight : 0, shown));
            }
        }
    };

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }
}
