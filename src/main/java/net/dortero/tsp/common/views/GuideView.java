/*
 * Pages between full-size children by scrolling this view horizontally. onInterceptTouchEvent
 * takes the gesture once the finger moves past the touch slop, or at once while a page animation
 * is still running. onTouchEvent then moves the scroll position with the finger and, on release,
 * picks a page by fling velocity or by the nearest position. snapToScreen clamps the page, starts
 * the Scroller and reports a change, and computeScroll plays the animation frame by frame.
 * mCurScreen is the page index all of these share, and getLastPage is asked again on every move
 * and snap, so the listener's isEnd answer can lower the limit while the guide runs.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager for the guide pages: each child fills the view and sits right of the one
 * before. A drag or fling moves one page, a tap on a page asks the listener to open it. Paging
 * forward stops at the last of pageSize pages, or earlier once the listener says isEnd().
 */
public class GuideView extends ViewGroup {

    /**
     * Pixels per second, because the tracker computes velocity per 1000 ms; a release faster than
     * this turns the page whatever distance was dragged.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean isDragging;
    private int mCurScreen;
    /**
     * Zero or less lets the child count decide the number of pages.
     */
    private int mPageSize;
    private OnViewChangeListener mOnViewChangeListener;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly the pager's own size, so each one fills a page.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*width to (i+1)*width; with a 1080 px wide view, page 2 covers 2160
            // to 3240.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed) {
            // Only a change of bounds re-aligns the scroll to mCurScreen, so setPosition followed
            // by a layout with unchanged bounds does not move the view.
            scrollTo(mCurScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A down during a running snap is taken at once, so the finger catches the moving
                // page.
                isDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so small moves add up until the slop is passed.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    isDragging = true;
                }
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                // A down reaches here only when no child consumed it; stopping the Scroller leaves
                // the page where the finger caught it.
                isDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mDownX) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    int maxX = (getLastPage()) * getWidth();
                    // Moving the finger left raises scrollX: scrollX 1080, mLastX 500 and x 460
                    // give 1120, which is then clamped to 0..maxX.
                    int newX = Math.max(0, Math.min(maxX, (int) (getScrollX() + mLastX - x)));
                    scrollTo(newX, 0);
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    // Positive velocity means the finger moved right, back toward page 0; on page
                    // 0 this falls through to the nearest-page snap. Forward flings are not
                    // limited here because snapToScreen clamps them.
                    if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                        snapToScreen(mCurScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY) {
                        snapToScreen(mCurScreen + 1);
                    } else {
                        snapToDestination();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && mOnViewChangeListener != null) {
                    mOnViewChangeListener.onPageClick();
                }
                isDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * The last page the user may reach: the last of pageSize pages, or the current one once the
     * listener says the guide ends here.
     */
    private int getLastPage() {
        // pageSize 4 gives 3; pageSize 0 with 5 children gives 4; isEnd while on page 2 caps it at
        // 2.
        int last = (mPageSize > 0 ? mPageSize : getChildCount()) - 1;
        if (mOnViewChangeListener != null && mOnViewChangeListener.isEnd()) {
            last = Math.min(last, mCurScreen);
        }
        return Math.max(0, last);
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest page: width 1080 and scrollX 1700 give (1700 + 540) / 1080 = 2.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    /**
     * Scrolls to page whichScreen (kept within the pages the user may reach) and reports it.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getLastPage()));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in ms equals the distance in px, so a 540 px move takes 540 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
        // The listener only hears of real changes; snapping back to the same page reports nothing.
        if (mCurScreen != whichScreen) {
            mCurScreen = whichScreen;
            if (mOnViewChangeListener != null) {
                mOnViewChangeListener.OnViewChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // True while the Scroller still runs; each frame scrolls and asks for another draw until
        // it finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * Marks page position as the current one without scrolling.
     */
    public void setPosition(int position) {
        // Not clamped here; it takes effect at the next snap or at a layout that changes the
        // bounds.
        mCurScreen = position;
    }

    public interface OnViewChangeListener {
        void OnViewChange(int view);

        boolean isEnd();

        void onPageClick();
    }
}
