/*
 * Hosts the take-car screen. It sets up the shared title bar, then a ViewPager with two tabs, the
 * code entry RetrievalFragment and PlateNumberFragment, linked to a SmartTabLayout. Each tab uses
 * a different input method, so switching pages hides the one the other tab uses. Moving to the
 * code tab hides the custom KeyboardView obtained from MainUI, and moving to the plate tab hides
 * the system soft keyboard.
 */
package net.dortero.tsp.ui.fragment;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.KeyBoardUtils;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.base.MyBaseFragment;

/**
 * @ClassName: TakingCarFragment
 * @Description:取车界面
 */

public class TakingCarFragment extends MyBaseFragment {
    public static final String TAG = "TakingCarFragment";
    @InjectView(id = R.id.base_top)
    private View fl_base_top;
    @InjectView(id = R.id.title_return)
    private ImageView title_return;
    @InjectView(id = R.id.title_text)
    private TextView title_text;
    @InjectView(id = R.id.tab_layout)
    private SmartTabLayout mTabLayout;
    @InjectView(id = R.id.view_pager)
    private ViewPager mViewPager;

    /**
     * Keyboard view from the MainUI host, read through the same getter PlateNumberFragment uses;
     * null until onAttach.
     */
    private KeyboardView mKeyboardView;

    private boolean isRequest = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setView(inflater, container, R.layout.fragment_taking_car);
        LogUtil.e(TAG, "--------onCreateView");
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.e(TAG, "--------onViewCreated");
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host without a check, so this fragment must be attached to MainUI.
        mKeyboardView = ((MainUI) activity).getKeyboardView();
    }

    private void init() {
        // Reuses the host's title bar with the retrieval text and hides the return button.
        mContext.setTitle(fl_base_top);
        title_text.setText(mResources.getString(R.string.tab_retrieval));
        title_return.setVisibility(View.GONE);
        // The child fragment manager scopes both tab fragments to this fragment, and the order of
        // the add calls fixes positions 0 and 1 used in onPageSelected.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(mContext)
                .add(R.string.taking_car_code, RetrievalFragment.class)
                .add(R.string.taking_car_plate_number, PlateNumberFragment.class)
                .create());
        mViewPager.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so with two pages both tab fragments stay
        // created.
        mViewPager.setOffscreenPageLimit(0);
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                case 0:
                    // Position 0 is the code tab, so the custom keyboard is hidden if it is
                    // visible.
                    if (mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE) {
                        mKeyboardView.setVisibility(View.GONE);
                    }
                    break;
                case 1: // 车牌号
                    // Position 1 is the plate tab, so the system soft input is hidden if it is
                    // active.
                    if (KeyBoardUtils.isActive(mContext)) {
                        KeyBoardUtils.hideSoftInput(mContext);
                    }
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override 
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    @Override
    public void manageAllClickEvents(View clickView) {
    }

}
