/*
 * Both the header and the footer are revealed by one value, the header's top margin. At
 * -headerHeight the header sits above the top, at 0 it is fully shown, and values below
 * -headerHeight push the whole column up until the footer shows. The touch methods use
 * isRefreshViewScroll to claim a vertical pull, changingHeaderViewTopMargin moves the margin, the
 * prepare methods switch arrow and label, and release either starts a refresh or returns the
 * margin to hidden. mHeaderState and mFooterState stay REFRESHING until the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete, and no pull is accepted before then.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dortero.tsp.R;
import net.dortero.tsp.interfaces.OnRefreshListener;

/**
 * Vertical container of a header (refresh_header), the one content child given in XML (a list or
 * scroll view, match_parent) and a footer (refresh_footer). The header sits above the top edge
 * through a negative top margin and the footer below the bottom edge. Pulling down at the top of
 * the content shows the header and, once it is fully shown, releasing calls onRefresh. Pulling up
 * at the bottom shows the footer and calls onLoading, but only while isUpdate is true (more pages
 * to load).
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Shared by header and footer: arrow normal, arrow flipped, running.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /**
     * Direction of the current gesture, chosen by isRefreshViewScroll and cleared on each down and
     * release.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mHeaderView;
    private View mFooterView;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private ImageView mHeaderImageView;
    private ImageView mFooterImageView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;

    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState = PULL_NONE;
    /**
     * Raw screen Y of the last handled move; each move applies only the step since then.
     */
    private int mLastMotionY;
    private int mTouchSlop;

    /**
     * Whether pulling up loads more. The lists turn it off after a short page and back on when they
     * refresh.
     */
    private boolean isUpdate = true;

    private OnRefreshListener mRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added before the XML children, so the header is child 0 and the content becomes child 1.
        addHeaderView();
    }

    private void addHeaderView() {
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        // Unspecified in both directions, so the header reports its natural height.
        mHeaderView.measure(0, 0);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // A negative top margin equal to its height places the header just above the top edge.
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterView.measure(0, 0);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // Appended after the match_parent content, so it starts below the visible area and is the
        // last child.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // Past the slop and in a direction this view handles, the gesture is taken from
                // the content. mLastMotionY still holds the down point, so the first handled move
                // includes the slop distance.
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // Also reached when the content consumed nothing and no interception happened, so
                // the pull is decided here as well.
                if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
                    break;
                }
                if (mPullState == PULL_DOWN) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP) {
                    footerPrepareToRefresh(deltaY);
                }
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN) {
                    // Zero or more means the header was fully in view at release.
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP) {
                    // With a 60 px header and a 50 px footer the margin must reach -110 or lower
                    // to load.
                    if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                // Only the gesture direction is cleared; a started refresh keeps its REFRESHING
                // state.
                mPullState = PULL_NONE;
                break;
        }
        return true;
    }

    /**
     * Decides whether a vertical move belongs to this view: down at the top of the content, or up
     * at its bottom while isUpdate. Nothing is pulled while a refresh or load is running.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // Fewer than three children means the content child is absent.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || getChildCount() < 3) {
            return false;
        }
        View content = getChildAt(1);
        // canScrollVertically(-1) false means the content is already at its top.
        if (deltaY > 0 && !content.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
            return true;
        }
        // canScrollVertically(1) false means the content is already at its bottom.
        if (deltaY < 0 && isUpdate && !content.canScrollVertically(1)) {
            mPullState = PULL_UP;
            return true;
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The state checks keep the label and arrow from being reset on every move; 180 degrees
        // flips the arrow to signal release.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText(R.string.to_refresh_text);
            mHeaderImageView.setRotation(180);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
            mHeaderTextView.setText(R.string.listview_header_text);
            mHeaderImageView.setRotation(0);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // Same threshold as the release check in onTouchEvent, so the label matches what releasing
        // will do.
        if (-newTopMargin >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
            mFooterTextView.setText(R.string.to_load_text);
            mFooterImageView.setRotation(180);
            mFooterState = RELEASE_TO_REFRESH;
        } else if (-newTopMargin < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
            mFooterTextView.setText(R.string.listview_footer_text);
            mFooterImageView.setRotation(0);
            mFooterState = PULL_TO_REFRESH;
        }
    }

    /**
     * Moves the header by half the finger's move. A pull down never goes above the hidden
     * position, and a pull up never goes below it.
     */
    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Half the finger move, so the header lags the finger: margin -60 and a 30 px move give
        // -45.
        int newTopMargin = (int) (params.topMargin + deltaY * 0.5f);
        // A pull down has no upper limit, so the header can be dragged past fully shown.
        if (mPullState == PULL_DOWN && newTopMargin < -mHeaderViewHeight) {
            newTopMargin = -mHeaderViewHeight;
        }
        if (mPullState == PULL_UP && newTopMargin > -mHeaderViewHeight) {
            newTopMargin = -mHeaderViewHeight;
        }
        setHeaderTopMargin(newTopMargin);
        return newTopMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params again requests a new layout, which moves the header and everything
        // below it.
        mHeaderView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    /**
     * Shows the header in its refreshing state and calls onRefresh. The lists call it to load
     * their first page.
     */
    public void headerRefreshing() {
        mHeaderState = REFRESHING;
        // Holds the header in full view while the refresh runs; being public, this also starts a
        // refresh without a gesture.
        setHeaderTopMargin(0);
        mHeaderImageView.setVisibility(View.GONE);
        mHeaderImageView.setRotation(0);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText(R.string.refreshing_text);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    /**
     * The footer counterpart is private, so loading more starts only from a pull up.
     */
    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // Pushes the column up by header plus footer height, holding the footer fully in view.
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterImageView.setVisibility(View.GONE);
        mFooterImageView.setRotation(0);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText(R.string.loading_text);
        if (mRefreshListener != null) {
            mRefreshListener.onLoading(this);
        }
    }

    /**
     * Hides the header again and shows the time of this refresh.
     */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderImageView.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText(R.string.listview_header_text);
        mHeaderUpdateTextView.setText(getResources().getString(R.string.near_updata) + " "
                + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        mHeaderUpdateTextView.setVisibility(View.VISIBLE);
        mHeaderState = PULL_TO_REFRESH;
    }

    public void onFooterRefreshComplete() {
        // Both completes return the margin to the hidden-header position and clear their
        // REFRESHING state, which allows new pulls.
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterImageView.setVisibility(View.VISIBLE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText(R.string.listview_footer_text);
        mFooterState = PULL_TO_REFRESH;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    /**
     * False stops isRefreshViewScroll from choosing PULL_UP, so the footer stays hidden.
     */
    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
