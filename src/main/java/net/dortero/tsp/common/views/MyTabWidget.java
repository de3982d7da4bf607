/*
 * Builds a row of bottom tabs, one per label in the bottom_labels attribute, each an inflated item
 * with an icon and text. Each tab gets its position as a view tag and as a captured index. A click
 * restyles every tab through setTabsDisplay and then tells the registered OnTabSelectedListener.
 * The first tab starts active.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.util.DhUtil;
import net.dortero.tsp.R;

public class MyTabWidget extends LinearLayout {

    /***
     * Tab标签数据列表
     */
    private CharSequence[] mLabels;

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private static final String TAG = "MyTabWidget";

    private OnTabSelectedListener mTabListener;

    /**
     * Tab text views in tab order; its size sets how many tabs setTabsDisplay restyles.
     */
    private List<TextView> mCheckedList = new ArrayList<TextView>();

    private List<ImageView> mIcons = new ArrayList<ImageView>();

    private List<View> mViewList = new ArrayList<View>();

    /**
     * Icons are picked by tab position, so the label count must not exceed the four entries in
     * each array.
     */
    private int[] normalDrawables = {R.drawable.tab_reserve_normal,
            R.drawable.tab_retrieval_normal, R.drawable.tab_discovery_normal,
            R.drawable.tab_person_normal};
    private int[] activeDrawables = {R.drawable.tab_reserve_active,
            R.drawable.tab_retrieval_active, R.drawable.tab_discovery_active,
            R.drawable.tab_person_active};


    public MyTabWidget(Context context) {
        this(context, null);
    }

    public MyTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyTabWidget, defStyle, 0);
        mLabels = a.getTextArray(R.styleable.MyTabWidget_bottom_labels);
        // With no labels, the exception is only printed and no tabs are built, so the widget stays
        // empty.
        if (null == mLabels || mLabels.length == 0) {
            try {
                throw new Exception("error:tab text is null!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            init(context);
        }
        // The styled attributes are recycled on both paths once the labels have been read.
        a.recycle();
    }

    public MyTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Width WRAP_CONTENT with weight 1 shares the row evenly among tabs; the height is 48dp
        // converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DhUtil.dip2px(context, 48));
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        for (int i = 0, size = mLabels.length; i < size; i++) {
            final int index = i;
            View view = mInflater.inflate(R.layout.ui_tab_item, null);
            ImageView mIcon = (ImageView) view.findViewById(R.id.tab_img);
            // Only tab 0 starts with its active icon; its text keeps the layout's colour until the
            // first setTabsDisplay call.
            mIcon.setImageResource(i == 0 ? activeDrawables[i]
                    : normalDrawables[i]);
            // The tag holds the tab position, which setTabsDisplay compares with the selected
            // index.
            mIcon.setTag(index);
            mIcons.add(mIcon);
            TextView mText = (TextView) view.findViewById(R.id.tab_text);
            mText.setText(mLabels[i]);
            mText.setTag(index);
            addView(view, params);
            mCheckedList.add(mText);
            mViewList.add(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The display is updated before the listener runs, so the listener sees the
                    // new selection already drawn.
                    setTabsDisplay(context, index);
                    if (null != mTabListener) {
                        mTabListener.onTabSelected(index);
                    }
                }
            });
        }
    }

    /**
     * Colours and icons each tab by comparing its tag with index; an index matching no tab leaves
     * all tabs normal.
     */
    public void setTabsDisplay(Context context, int index) {
        ImageView mIcon = null;
        TextView mText = null;
        int num = mCheckedList.size();
        for (int i = 0; i < num; i++) {
            mIcon = mIcons.get(i);
            mText = mCheckedList.get(i);
            mText.setTextColor(getResources().getColor(
                    ((Integer) mText.getTag()) == index ? R.color.blue_gray
                            : R.color.gray));
            mIcon.setImageResource(((Integer) mIcon.getTag()) == index ? activeDrawables[i]
                    : normalDrawables[i]);
        }
    }

    /**
     * 注册TAB监听接口
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.mTabListener = listener;
    }
}
