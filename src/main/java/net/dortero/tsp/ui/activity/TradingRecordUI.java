/*
 * Lists the user's records page by page, with pull-down refresh and pull-up loading: reservation
 * records when record_type is 1, pickup records otherwise. Two list/refresh pairs share the
 * screen, the record list and a placeholder list. switchListView shows one of them, and isEmpty
 * tells operateFlag which refresh view to complete. ApiUtil.queryRecord and ApiUtil.fRecord answer
 * through MyResponseListener, which forwards bodies to mHandler, where MyCallback splits them by
 * code: 10000003 for a page of records and 10000013 for one record's detail. Tapping a record
 * opens a detail or payment screen; a pickup record in state 3 first has its detail fetched, and
 * getPlateCharging opens payment.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.EmptyAdapter;
import net.dortero.tsp.adapter.RecordAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 取车记录 或 预约记录 UI   1-> 预约记录 其他 取车记录
 */
public class TradingRecordUI extends MyBaseActivity<RecordPojo> implements AdapterView.OnItemClickListener, OnRefreshListener {
    /**
     * 记录类型
     */
    @InjectExtra(name = "record_type")
    private Integer recordType;
    @InjectView(id = R.id.record_list)
    private ListView mListView;
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;

    /**
     * Placeholder list with its own refresh view, shown instead of the record list when the first
     * page fails or comes back unsuccessful, so the user can still pull to retry.
     */
    @InjectView(id = R.id.empty_list)
    private ListView emptyLV;
    @InjectView(id = R.id.refresh_list_empty)
    private PullToRefreshView emptyRV;

    /**
     * javaBean 的记录对象
     */
    private List<RecordPojo> mRecords = new ArrayList<>();
    /**
     * Handler 对象
     */
    private Handler mHandler = new Handler(new MyCallback());
    /**
     * Starts true because init opens the record list's header indicator before the first request.
     */
    private boolean isRefreshing = true;
    private boolean isLoading;
    /**
     * True while the placeholder pair is shown; operateFlag uses it to pick which refresh view to
     * complete.
     */
    private boolean isEmpty;
    /**
     * 分页
     */
    private int pageNum;
    /**
     * Adapter backed by mRecords itself, so appending to that list and calling refreshData updates
     * the rows.
     */
    private RecordAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_record);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page one whenever the reserve state reads true. On opening, init() then
        // leaves the first page to this call.
        if (CommonUtil.getReserveState()) refreshDatas();
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_return:
                    finish();
                    break;
            }
        }
    }

    /**
     * 网络请求   查询单条记录详情
     */
    private void requestCharging(long id) {
        // Uses the cached token; the response returns as code 10000013 and is handled in
        // getPlateCharging.
        ApiUtil.fRecord(new MyResponseListener(), mACache.getAsString("token"), id);
    }

    /**
     * 处理记录详情结果
     *
     * @param json String
     */
    private void getPlateCharging(String json) {
        // Closes the loading dialog that onStart opened for this request.
        dismissLoadingDL();
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            RecordPojo recordPojo = JsonUtil.getData(json, RecordPojo.class);
            if (recordPojo != null) {
                // Only a record still in state 3 goes on to PaymentUINew as detail type 2; any
                // other state is reported with the order_plate_num_hint message.
                if (recordPojo.getState() == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record", recordPojo);
                    bundle.putInt("detail_type", 2);
                    IntentUtil.sendIntent(this, PaymentUINew.class, bundle);
                } else {
                    errorCue(R.string.order_plate_num_hint);
                }
            } else {
                errorCue(R.string.mqtt_receive_error);
            }
        } else {
            // On failure the server's description is shown when the result parses, otherwise the
            // generic error_taking_car message.
            ResultPojo res = JsonUtil.getRes(json, JsonDataPojo.class);
            if (res != null) {
                errorCue(res.getDesc());
            } else {
                errorCue(R.string.error_taking_car);
            }
        }
    }

    /**
     * 记录点击监听器
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        RecordPojo recordPojo = mRecords.get(position);
        Intent intent = null;
        Bundle bundle = new Bundle();
        // recordType is unboxed here, so the record_type extra must be present; in reservation
        // mode type 3 opens payment as detail type 1 and other types open ReserveDetailUI.
        if (recordType == 1) {
            if (recordPojo.getType() == 3) {
                intent = new Intent(this, PaymentUINew.class);
                bundle.putInt("detail_type", 1);
            } else {
                intent = new Intent(this, ReserveDetailUI.class);
            }
        } else {
            if (recordPojo.getState() == 3) {
                // Drops all queued requests, including a page load in progress, before asking for
                // this record's detail; intent stays null, so nothing starts here.
                HttpUtil.getQueue().cancelAll();
                requestCharging(recordPojo.getId());
            } else {
                // Pickup records in any other state go straight to payment as detail type 2.
                intent = new Intent(this, PaymentUINew.class);
                bundle.putInt("detail_type", 2);
            }
        }
        // Every screen started here receives the record and pay_to false; the state-3 pickup path
        // is left to getPlateCharging.
        if (intent != null) {
            bundle.putSerializable("record", recordPojo);
            bundle.putBoolean("pay_to", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * @param view
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        isRefreshing = true;
        refreshDatas();
    }

    /**
     * @param view
     */
    @Override
    public void onLoading(PullToRefreshView view) {
        isLoading = true;
        loadDatas();
    }

    /**
     * 标题  下拉刷新   查询
     */
    private void init() {
        setTitle(baseLayout);
        // The title depends on recordType, with 1 selecting the reservation title.
        topTV.setText(mResources.getString(recordType == 1 ? R.string.record_reserve_title : R.string.retrieval_record_text));
        mRefreshView.headerRefreshing();
        emptyRV.setVisibility(View.GONE);
        emptyRV.setRefreshListener(this);
        // Clears the placeholder's update flag, the same flag the list handler clears on the
        // record list when nine or fewer records are held.
        emptyRV.setIsUpdate(false);
        emptyLV.setAdapter(new EmptyAdapter(this));
        mAdapter = new RecordAdapter(this, mImageLoader, mRecords);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mRefreshView.setRefreshListener(this);
        // With the check in onResume, opening requests the first page once, from here or from
        // there, as long as the reserve state reads the same in both.
        if (!CommonUtil.getReserveState()) refreshDatas();
    }

    /**
     * 加载停车记录
     */
    private void loadDatas() {
        // Requests pageNum for the current recordType with the cached token; the reply arrives as
        // code 10000003.
        ApiUtil.queryRecord(new MyResponseListener(), mACache.getAsString("token"), recordType, 10, pageNum);
    }

    /**
     * 刷新停车记录
     */
    private void refreshDatas() {
        // Clears in place so the adapter keeps the same list, empties the rows, then restarts at
        // page 1.
        if (mRecords == null) mRecords = new ArrayList<>();
        else mRecords.clear();
        mAdapter.refreshData(mRecords);
        pageNum = 1;
        loadDatas();
    }

    private void operateFlag() {
        PullToRefreshView rv;
        // Completes the indicator of whichever pair isEmpty marks as showing.
        if (isEmpty) rv = emptyRV;
        else rv = mRefreshView;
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
     * @param isEmpty boolean
     */
    private void switchListView(boolean isEmpty) {
        // Saved before toggling visibility, so a later operateFlag completes the pair that is now
        // visible.
        this.isEmpty = isEmpty;
        if (isEmpty) {
            emptyRV.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        } else {
            emptyRV.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        }
    }

    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Read before the switch, so every message handled here must carry a non-null obj.
            String json = msg.obj.toString();
            switch (msg.what) {
                case 10000003:
                    if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
                        List<RecordPojo> records = JsonUtil.getDatas(json, RecordPojo.class);
                        if (records != null) {
                            mRecords.addAll(records);
                            pageNum++;
                            // Only a non-empty list swaps the placeholder out; an empty first page
                            // leaves the current view as it is.
                            if (mRecords.size() > 0) {
                                switchListView(false);
                                mAdapter.refreshData(mRecords);
                            }
                            // Nine or fewer records in total, e.g. a first page of 6, turns off
                            // further loading on the record list.
                            if (mRecords.size() <= 9 && mRefreshView.getIsUpdate())
                                mRefreshView.setIsUpdate(false);
                        } else {
                            LogUtil.e("TradingRecordUI", "\u7459\uff46\u703d\u9351\u6d2a\u654a");
                        }
                    } else {
                        // An unsuccessful result after loaded pages means no more data; at pageNum
                        // 1, e.g. a failed refresh, the placeholder is shown instead.
                        if (pageNum > 1) {
                            hintUtil.showToastShort(TradingRecordUI.this, R.string.last_data);
                        } else {
                            switchListView(true);
                        }
                    }
                    operateFlag();
                    break;
                case 10000013:
                    getPlateCharging(json);
                    break;
            }
            return true;
        }
    }

    private class MyResponseListener extends BaseResponseListener {

        @Override
        public void onStart(int what) {
            switch (what) {
                case 10000013:
                    // Only the detail request shows a blocking loading dialog, which
                    // getPlateCharging closes again.
                    showLoadingDL(R.string.loading_data, true);
                    break;
            }
        }

        @Override
        public void onSucceed(int what, Response response) {
            switch (what) {
                case 10000003:
                case 10000013:
                    // Only list and detail responses are forwarded; other codes are dropped.
                    HandleUtil.sendMessage(mHandler, response.get(), what);
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            switch (what) {
                case 10000003:
                    // A failed refresh while the record list is shown switches to the placeholder
                    // first, so operateFlag then runs with isEmpty already true.
                    if (isRefreshing && !isEmpty) switchListView(true);
                    operateFlag();
                    break;
            }
        }
    }
}
