/*
 * Lists the plate numbers fetched with the cached token in a pull-to-refresh list with swipe-open
 * rows, and opens PlateNumberAddUI to add one. Two PullToRefreshView and ListView pairs exist: one
 * for data and one holding an EmptyAdapter, and switchListView shows one of them while recording
 * which in isEmpty. Loads and deletes both go through ApiUtil with MyResponseListener, which posts
 * the body to mHandler; MyCallBack sends 10000027 to resultPlateNums and 10000028 to
 * resultDeletePlateNums. A delete starts from an EventPlateDelete on the event bus, whose row
 * position is kept until the response removes that row.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.EmptyAdapter;
import net.dortero.tsp.adapter.PlateNumberAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.PlateNumberPojo;
import net.dortero.tsp.pojo.event.EventPlateDelete;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlateNumberUI extends MyBaseActivity implements OnRefreshListener {

    /**
     * Passed when opening the add screen; onActivityResult acts only when both this and
     * PlateNumberAddUI.resultCode match.
     */
    public static final int requestCode = 10001;

    @InjectView(id = R.id.record_list)
    private ListView mListView;

    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;

    /**
     * Shown instead of mRefreshView when there are no plates, so an empty list can still be pulled
     * to reload.
     */
    @InjectView(id = R.id.refresh_list_empty)
    private PullToRefreshView emptyRV;
    @InjectView(id = R.id.empty_list)
    private ListView emptyLV;

    private PlateNumberAdapter mAdapter;
    private Handler mHandler = new Handler(new MyCallBack());
    /**
     * Adapter row of the latest delete event, read by resultDeletePlateNums; only one pending
     * delete is tracked, and a newer event overwrites it.
     */
    private int position = -1;
    /**
     * Records which refresh view is visible, so operateFlag ends the refresh on that one.
     */
    private boolean isEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_plate_number);
        EventBusUtils.register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void initView() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.plate_number_text));
        rightIV.setVisibility(View.VISIBLE);
        rightIV.setBackgroundResource(R.drawable.icon_add_plate_number);
        mRefreshView.setIsUpdate(false);//不需要显示更新时间
        mRefreshView.setRefreshListener(this);
        // Puts the list header into its refreshing state at start; the first load itself is sent
        // from initData.
        mRefreshView.headerRefreshing();
        emptyRV.setVisibility(View.GONE);
        emptyRV.setRefreshListener(this);
        emptyRV.setIsUpdate(false);
        emptyLV.setAdapter(new EmptyAdapter(this));
        initData();
    }

    private void initData() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any row swiped open is closed as soon as the user starts dragging.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Created with null data; rows arrive later through refreshData.
        mAdapter = new PlateNumberAdapter(this, null);
        mListView.setAdapter(mAdapter);
        requestPlateNumber();

    }

    private void requestPlateNumber() {
        ApiUtil.qPlateNumbers(new MyResponseListener(), mACache.getAsString("token"), 1);
    }

    /**
     * Both refresh views share this listener, so pulling either one reloads the whole list.
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        requestPlateNumber();
    }

    /**
     * No paging: loading more does nothing.
     */
    @Override
    public void onLoading(PullToRefreshView view) {

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getEventDelete(final EventPlateDelete eventPlateDelete) {
        if (eventPlateDelete == null) return;
        // Stored before the request because the response carries only JSON, not the row to remove.
        position = eventPlateDelete.getPosition();
        requestDeletePlage(eventPlateDelete.getpId());
    }

    private void requestDeletePlage(int plateId) {
        // Its response reaches resultDeletePlateNums through MyCallBack's 10000028 case.
        ApiUtil.cmtPlateNumber(new MyResponseListener(), mACache.getAsString("token"), plateId, 2);
    }

    private void resultPlateNums(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            List<PlateNumberPojo> mDatas = JsonUtil.getDatas(json, PlateNumberPojo.class);
            // A successful response with null or zero rows counts as empty and swaps in the empty
            // view.
            if (mDatas != null && mDatas.size() > 0) {
                switchListView(false);
                mAdapter.refreshData(mDatas);
            } else {
                switchListView(true);
            }
        } else {
            // A failed load also shows the empty view, then the server description or the generic
            // error text.
            switchListView(true);
            String desc = JsonUtil.getDesc(json, JsonDataPojo.class);
            errorCue(StringUtil.isEmpty(desc) ? mResources.getString(R.string.request_version_error) : desc);
        }
        // Runs after switchListView has updated isEmpty, so it acts on the view shown now.
        operateFlag();
    }

    private void operateFlag() {
        if (isEmpty) {
            emptyRV.onHeaderRefreshComplete();
        } else {
            mRefreshView.onHeaderRefreshComplete();
        }
    }

    private void resultDeletePlateNums(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            // Any swiped-open row is closed before the stored row is removed from the adapter.
            mAdapter.closeOpenedSwipeItemLayoutWithAnim();
            List<PlateNumberPojo> mDatas = mAdapter.deleteItem(position);
            // deleteItem returns the remaining list; removing the last plate switches to the empty
            // view.
            if (mDatas.size() == 0) {
                switchListView(true);
            }
            hintUtil.showToastShort(this, R.string.delete_success);
        } else {
            errorCue(JsonUtil.getDesc(json, JsonDataPojo.class));
        }
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (null == v || !CommonUtil.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.title_return:
                finish();
                break;
            case R.id.icon_help:
                // The add icon in the title bar has the id icon_help; the add screen is opened for
                // a result.
                Intent addPlateNumIntent = new Intent(this, PlateNumberAddUI.class);
                startActivityForResult(addPlateNumIntent, requestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add passes this check; backing out of the add screen leaves the list
        // unchanged.
        if (PlateNumberUI.requestCode == requestCode && PlateNumberAddUI.resultCode == resultCode) {
            hintUtil.showToastShort(this, R.string.bind_success);
            mRefreshView.headerRefreshing();
        }
    }

    private class MyResponseListener extends BaseResponseListener {


        @Override
        public void onSucceed(int what, Response response) {
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }
    }

    public class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message is read as a JSON string before the switch, including codes with no
            // case.
            String json = msg.obj.toString();
            switch (msg.what) {
                case 10000027:
                    resultPlateNums(json);
                    break;
                case 10000028:
                    resultDeletePlateNums(json);
                    break;
            }
            return true;
        }
    }

    private void switchListView(boolean isEmpty) {
        this.isEmpty = isEmpty;
        if (isEmpty) {
            emptyRV.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        } else {
            emptyRV.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        }
    }
}
