/*
 * onMeasure runs the same wrap rule as onLayout to find the size the rows need, and onLayout then
 * places the children at the sizes measured there, so the two loops must keep the rule identical.
 * Both skip GONE children. The click listener is attached in addView, which covers children added
 * from XML and from code alike.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout for the floor chips: children are placed left to right at their own size and wrap
 * to a new row when the width runs out, horizontalSpace and verticalSpace pixels apart. A tap on a
 * child reports its index.
 */
public class ParkingDetailFloor extends ViewGroup {

    private int mHorizontalSpace;
    private int mVerticalSpace;
    private OnTagClickListener mOnTagClickListener;

    public ParkingDetailFloor(Context context) {
        this(context, null);
    }

    public ParkingDetailFloor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpace(int horizontalSpace) {
        mHorizontalSpace = horizontalSpace;
        requestLayout();
    }

    public void setVerticalSpace(int verticalSpace) {
        mVerticalSpace = verticalSpace;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @Override
    public void addView(final View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // Replaces any click listener the child had before it was added.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTagClickListener != null) {
                    // The index counts all children, GONE ones included.
                    mOnTagClickListener.onTagClick(indexOfChild(v));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit all children stay in one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps a child wider than the row from opening an empty row first; it sits
            // alone on its own row. E.g. width 300, space 10: chips 120 and 150 fit (130 + 150 =
            // 280), and a third chip of 100 would start at 290, so it wraps.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + mVerticalSpace;
                x = 0;
                rowHeight = 0;
            }
            x += w + mHorizontalSpace;
            // Subtracting the space keeps the trailing gap out of the measured width.
            widest = Math.max(widest, x - mHorizontalSpace);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added here because rows are only closed when one wraps.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right content edge in local coordinates; since x starts at paddingLeft, the usable width
        // matches onMeasure.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as in onMeasure, so rows break at the same children and fit the measured
            // height.
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + mVerticalSpace;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mHorizontalSpace;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }
}
