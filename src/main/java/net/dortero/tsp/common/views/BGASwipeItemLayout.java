package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.dortero.tsp.R;

/**
 * List row that swipes left to reveal an action. The first child is the bottom view (e.g. the
 * delete button), laid out against the right edge; the second child is the top view, as wide as
 * the row. Dragging the top view left by more than half the bottom view's width opens the row on
 * release; otherwise it closes. The delegate hears when opening starts and when the row has
 * settled open or closed.
 */
public class BGASwipeItemLayout extends FrameLayout {

    private static final int STATUS_CLOSED = 0;
    private static final int STATUS_OPENED = 1;

    private ViewDragHelper mDragHelper;
    private View mBottomView;
    private View mTopView;
    private int mStatus = STATUS_CLOSED;
    private boolean mSwipeAble = true;
    private BGASwipeItemLayoutDelegate mDelegate;

    public BGASwipeItemLayout(Context context) {
        this(context, null);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BGASwipeItemLayout, defStyleAttr, 0);
        mSwipeAble = a.getBoolean(R.styleable.BGASwipeItemLayout_bga_sil_swipeAble, true);
        a.recycle();
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBottomView = getChildAt(0);
        mTopView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int bottomWidth = mBottomView.getMeasuredWidth();
        mBottomView.layout(width - bottomWidth, 0, width, height);
        // While dragging or settling the top view keeps its place; at rest it follows the status.
        int topLeft;
        if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            topLeft = mTopView.getLeft();
        } else {
            topLeft = mStatus == STATUS_OPENED ? -bottomWidth : 0;
        }
        mTopView.layout(topLeft, 0, topLeft + width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeAble) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercept = mDragHelper.shouldInterceptTouchEvent(ev);
        if (intercept) {
            // A horizontal drag belongs to this row, not to the list around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeAble) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Slides the top view back over the bottom view. The delegate hears onBGASwipeItemLayoutClosed
     * once it has settled, never from inside this call.
     */
    public void closeWithAnim() {
        if (mDragHelper.smoothSlideViewTo(mTopView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    private void setStatus(int status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (mDelegate == null) {
            return;
        }
        if (status == STATUS_OPENED) {
            mDelegate.onBGASwipeItemLayoutOpened(this);
        } else if (status == STATUS_CLOSED) {
            mDelegate.onBGASwipeItemLayoutClosed(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mTopView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mBottomView.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(-mBottomView.getWidth(), Math.min(0, left));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (mStatus == STATUS_CLOSED && mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout.this);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int finalLeft = releasedChild.getLeft() < -mBottomView.getWidth() / 2 ? -mBottomView.getWidth() : 0;
            mDragHelper.settleCapturedViewAt(finalLeft, 0);
            ViewCompat.postInvalidateOnAnimation(BGASwipeItemLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                setStatus(mTopView.getLeft() == 0 ? STATUS_CLOSED : STATUS_OPENED);
            }
        }
    }

    /**
     * Hears the row's swipe. PlateNumberAdapter keeps at most one row open with it.
     */
    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }
}
