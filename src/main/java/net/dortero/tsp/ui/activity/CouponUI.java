/*
 * Lists the user's coupons page by page, with a second mode for old coupons (request flag 2
 * instead of 1). In select mode it lets one coupon be ticked and returns it to the caller.
 * refreshDatas clears the list and resets pageNum and position before loadDatas calls
 * ApiUtil.queryCards. MyResponseListener forwards each reply to mHandler, where MyCallback appends
 * pages, re-marks the coupon chosen earlier and advances pageNum, or shows an empty view or a
 * placeholder "love" coupon. operateFlag then ends the pull-to-refresh animation on whichever view
 * isEmpty says is showing. isOld, isEmpty, pageNum, position and mCouponPojo are shared across
 * these paths.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.CouponAdapter;
import net.dortero.tsp.adapter.EmptyAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.CouponPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 我的卡券
 */
public class CouponUI extends MyBaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {
    @InjectView(id = R.id.title_text)
    private TextView topTV;
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;
    @InjectView(id = R.id.coupon_list)
    private ListView mListView;
    @InjectView(id = R.id.refresh_list_empty)
    private PullToRefreshView emptyRV; // 下拉刷新视图-空
    @InjectView(id = R.id.empty_list)
    private ListView emptyLV; // 空视图
    @InjectView(id = R.id.base_head_empty)
    private View baseLayout;

    /**
     * Shares the mCoupons list, and refreshData is called after every change to it.
     */
    private CouponAdapter mAdapter;
    private List<CouponPojo> mCoupons;
    /**
     * True while old coupons are shown; it picks flag 2 for refresh and paging, and makes Back
     * return to the current coupons.
     */
    private boolean isOld;//是否是旧的
    /**
     * Tells operateFlag which PullToRefreshView to reset; set by init and switchListView.
     */
    private boolean isEmpty;//是否是空的
    private boolean isRefreshing;//是否刷新
    private boolean isLoading;//是否加载

    private Boolean isSelect = false;//是否选择
    /**
     * Stays -1 when the activity starts without extras.
     */
    private Long pid = -1l;

    private final Handler mHandler = new Handler(new MyCallback());
    /**
     * Next page to request: reset to 1 on refresh and incremented only after a non-empty page
     * arrives.
     */
    private int pageNum; // 加载页数

    /**
     * Index in mCoupons of the ticked coupon, or -1 when none is ticked.
     */
    private int position = -1;//选中下标
	/**
	 * The chosen coupon: taken from the "coupon" extra, changed by clicks, and returned by
	 * confirm.
	 */
	private CouponPojo mCouponPojo;
    private ImageView pickIV;//被选中卡券对应的图片指示器
	/**
	 * False only while the placeholder love coupon is shown, which stops it from being selected.
	 */
	private boolean isEmptyNull = true;//是否有实际卡券数据

    /**
     * Activity初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_coupon);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In old mode, Back switches back to the current coupons instead of closing the activity.
		if (isOld && keyCode == KeyEvent.KEYCODE_BACK) {
			switchPage(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 全局事件处理
     */
    @Override
    public void manageAllClickEvents(View v) {
        if (null == v || !CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_return:
                if (isOld) {
                    switchPage(false);
                } else {
                    finish();
                }
                break;
            case R.id.top_btn_right:
                confirm();
                break;
            case R.id.icon_help: // 旧卡券
                switchPage(true);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if(null !=bundle ){
        	// Bundle defaults apply to missing keys: isSelect becomes false and pid becomes 0.
        	isSelect = bundle.getBoolean("isSelect");
        	pid = bundle.getLong("pa_id");
        	mCouponPojo =(CouponPojo) bundle.getSerializable("coupon");
        }
        setTitle(baseLayout);
        if (isSelect) {
            topTV.setText(mResources.getString(R.string.coupon_choose));
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(mResources.getString(R.string.btn_complete_text));
        } else {
            topTV.setText(mResources.getString(R.string.coupon_mine));
            rightIV.setVisibility(View.VISIBLE);
            rightIV.setBackgroundResource(R.drawable.coupon_old);
        }

        // The screen starts in the empty state, so the first request's refresh reset targets
        // emptyRV.
        isEmpty = true;
        mRefreshView.setVisibility(View.GONE);

        emptyRV.setRefreshListener(this);
        emptyLV.setAdapter(new EmptyAdapter(this));

        mCoupons = new ArrayList<CouponPojo>();
        mAdapter = new CouponAdapter(this, mCoupons);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mRefreshView.setRefreshListener(this);
        // The first load always requests current coupons (flag 1) from page 1.
        refreshDatas(1);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks do nothing outside select mode or while only the placeholder is listed.
		if (isSelect && isEmptyNull) {
			// Both the adapter's tick icon and the one stored here are hidden first, so at most
			// one tick is visible.
			ImageView temp_pickIV = mAdapter.getSelectedPickIcon();
			if (null != temp_pickIV) {
				temp_pickIV.setVisibility(View.GONE);
			}
			if (pickIV !=null) {
				pickIV.setVisibility(View.GONE);
			}
			// Here this.position is the previous selection, and position is the row that was just
			// clicked.
			if (this.position != position) {
				// 该位置不是上次被选择的位置,移除上次被选择位置的勾选标志
				if (this.position != -1) {
					CouponPojo temp_coupPojo = mCoupons.get(this.position);
					temp_coupPojo.setSelect(false);
					mCoupons.set(this.position, temp_coupPojo);
				}
				this.position = position;
				pickIV = (ImageView) view.findViewById(R.id.pick_flag);
				pickIV.setVisibility(View.VISIBLE);
				mCouponPojo = mCoupons.get(position);
				// 设置被选中标志
				mCouponPojo.setSelect(true);
				mCoupons.set(position, mCouponPojo);
			} else {
				// 再次点击,取消勾选,回到未选中初始状态
				mCouponPojo = null;
				// A second click on the same row clears the choice, so confirm returns no coupon.
				this.position = -1;
				CouponPojo temp_coupPojo = mCoupons.get(position);
				temp_coupPojo.setSelect(false);
				mCoupons.set(position, temp_coupPojo);
			}
			// The adapter redraws from the select flags stored in the coupons.
			mAdapter.refreshData(mCoupons);
		}
	}

    @Override
    public void onRefresh(PullToRefreshView p) {
        isRefreshing = true;
        // A pull-down reloads from page 1 in the current mode.
        refreshDatas(isOld ? 2 : 1);
    }

    @Override
    public void onLoading(PullToRefreshView p) {
        isLoading = true;
        // Paging requests pageNum, which the handler has already advanced past the last page
        // received.
        loadDatas(isOld ? 2 : 1);
    }

    /**
     * 确认
     */
    private void confirm() {
        Intent intent = new Intent();
        // The "coupon" extra is added only when a coupon is chosen; RESULT_OK is sent either way.
        if (null !=mCouponPojo ) {
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("coupon", mCouponPojo);
        	intent.putExtras(bundle);
		}
        setResult(RESULT_OK, intent);
        mCoupons.clear();
        finish();
    }

    private void loadDatas(int flag) {
        // The token comes from mACache; pageNum picks the page.
        ApiUtil.queryCards(new MyResponseListener(), mACache.getAsString("token"),
                pid, 1, flag, 10, pageNum);
    }

    /**
     * 刷新数据
     */
    private void refreshDatas(int flag) {
        if (null == mCoupons) {
            mCoupons = new ArrayList<CouponPojo>();
        } else {
            mCoupons.clear();
        }
        mAdapter.refreshData(mCoupons);
        // Resetting the page and selection index here keeps a fresh list from inheriting earlier
        // indexes.
        pageNum = 1;
        position = -1;
        loadDatas(flag);
    }

    /**
     * 处理列表刷新
     */
    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10000006://卡券
                    String json = msg.obj.toString();
                    if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
                        //获取卡券
                        List<CouponPojo> cps = JsonUtil.getDatas(json, CouponPojo.class);
                        // A successful reply with an empty list changes nothing, and pageNum stays
                        // the same.
                        if (null != cps && cps.size() != 0) {
                        	//选中
							if (null != mCouponPojo) {
								// Re-ticks the previously chosen coupon when it appears in a newly
								// loaded page, matching by id.
								for (int j = 0; j < cps.size(); j++) {
									CouponPojo temp_pojo = cps.get(j);
									if (temp_pojo.getId().equals(
											mCouponPojo.getId())) {
										temp_pojo.setSelect(true);
										// Turns the index within the page into an index in the
										// whole list; this works because addAll runs afterwards.
										// Example: 10 coupons already loaded and a match at j = 3
										// gives position 13.
										position = j + mCoupons.size();
									}
								}
							}
                        	mCoupons.addAll(cps);
                        	isEmptyNull = true;
                            switchListView(false);
                            mAdapter.refreshData(mCoupons);
                            // Advanced only after data arrives, so the next onLoading asks for the
                            // following page.
                            pageNum++;
                        }
                    } else {
                        // A failed check after the first page is taken as the end of the data.
                        if (pageNum > 1) {
                            hintUtil.showToastShort(CouponUI.this, R.string.last_data);
                        } else {
                        	// On the first page, old mode shows the empty view; current mode adds
                        	// a placeholder instead, but only if the list is empty.
                        	if(isOld){//我的卡券-已过期卡券为空
                        		switchListView(true);
                        	}else {//我的卡券为空
                        		if (mCoupons.size()==0) {
									// Disables selection, because the placeholder is not a real
									// coupon.
									isEmptyNull = false;
									CouponPojo love = getLoveCoupon();
									switchListView(false);
									mCoupons.add(love);
									mAdapter.refreshData(mCoupons);
								}
							}
                        }
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * 网络访问结果处理
     */
    public class MyResponseListener extends BaseResponseListener {
        @Override
        public void onSucceed(int what, Response<String> response) {
            HandleUtil.sendMessage(mHandler, response.get(), what);
            // Called after the message is posted, and on failure too, so the refresh indicator
            // always stops.
            operateFlag();
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            operateFlag();
        }
    }

    /**
     * 对下拉刷新复位
     */
    private void operateFlag() {
        PullToRefreshView rv;
        if (isEmpty) {
            rv = emptyRV;
        } else {
            rv = mRefreshView;
        }

        // Each flag is cleared after its reset, so a later reply does not reset the view again.
        if (isLoading) {
            rv.onFooterRefreshComplete();
            isLoading = false;
        }

        if (isRefreshing) {
            rv.onHeaderRefreshComplete();
            isRefreshing = false;
        }
    }

    /**
     * 切换列表视图：空或者有数据
     * 
     * @param isEmpty
     */
    private void switchListView(boolean isEmpty) {
        // Records the state for operateFlag, so the reset targets the view that is visible.
        this.isEmpty = isEmpty;
        if (isEmpty) {
            emptyRV.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        } else {
            emptyRV.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换页面状态：未选择时，切换新旧卡券显示
     * 
     * @param isOld
     */
    private void switchPage(boolean isOld) {
        // Both directions reload from page 1, with flag 2 for old coupons and 1 for current ones.
        this.isOld = isOld;
        if (isOld) {
            topTV.setText(mResources.getString(R.string.coupon_old_title));
            rightIV.setVisibility(View.GONE);
            mAdapter.setOld(true);
            refreshDatas(2);
        } else {
            topTV.setText(mResources.getString(R.string.coupon_mine));
            rightIV.setVisibility(View.VISIBLE);
            mAdapter.setOld(false);
            refreshDatas(1);
        }
    }

	/**
	 * 创建爱心卡券
	 * 
	 * @return
	 */
	private CouponPojo getLoveCoupon() {
		CouponPojo love = new CouponPojo();
		love.setName(mResources.getString(R.string.card_love));
		// The placeholder has an empty due time, type 1 and the love flag; its id is never set.
		love.setDueTime("");// 卡券到期时间置空
		love.setType(1);
		// 标记为爱心卡券
		love.setLove(true);
		return love;
	}
}
