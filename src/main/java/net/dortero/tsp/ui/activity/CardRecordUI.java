/*
 * Shows a paged, pull-to-refresh list of card records for the cmId passed in the intent.
 * refreshDatas clears the list, resets pageNum to 1 and calls loadDatas, which requests ten
 * records for the current page. The response listener posts the body to mHandler, and MyCallback
 * appends a non-empty page and advances pageNum. operateFlag ends whichever pull gesture started
 * the request, on success or failure. mCards is shared by this activity and its adapter, so every
 * change is followed by refreshData.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.CardAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.CardRecordPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class CardRecordUI extends MyBaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Handler built without an explicit Looper, so it runs MyCallback on the looper of the thread
     * that creates the activity.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;
    @InjectView(id = R.id.record_list)
    private ListView mListView;
    @InjectView(id = R.id.no_yet)
    private LinearLayout emptyLayout;

    private CardAdapter mAdapter;
    private List<CardRecordPojo> mCards;

    /**
     * Filled from the "cmId" intent extra and sent with every page request.
     */
    @InjectExtra(name = "cmId")
    private Long cmId;

    /**
     * The next page to request, counting from 1; it advances only when a page brings records.
     */
    private int pageNum;
    /**
     * Records which gesture is pending, so operateFlag ends only the header or footer animation
     * that was started.
     */
    private boolean isLoading, isRefreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_card_record);
        init();
    }

    @Override
    public void manageAllClickEvents(View view) {
        if (view == null || !CommonUtil.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.title_return://返回
                finish();
                break;
        }
    }

    private void init() {
        setTitle(baseLayout);
        returnBtn.setImageResource(R.drawable.title_close_img);
        topTV.setText(mResources.getString(R.string.card_record_text));
        mCards = new ArrayList<>();
        mAdapter = new CardAdapter(this, mCards);
        mListView.setAdapter(mAdapter);
        // Pulling down calls onRefresh and pulling up calls onLoading.
        mRefreshView.setRefreshListener(this);
        emptyLayout.setBackgroundResource(R.color.gray_light);
        refreshDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        isRefreshing = true;
        refreshDatas();
    }

    @Override
    public void onLoading(PullToRefreshView view) {
        isLoading = true;
        loadDatas();
    }

    private void loadDatas() {
        // Example: after two non-empty pages pageNum is 3, so the next pull-up asks for records 21
        // to 30 with a page size of 10.
        ApiUtil.qCardRecords(new MyResponseListener(), cmId, 10, pageNum);
    }

    private void refreshDatas() {
        // mCards is already created in init, so the clear branch is the usual path; the null
        // branch only guards a refresh before init.
        if (mCards == null) {
            mCards = new ArrayList<>();
        } else {
            mCards.clear();
        }
        // The empty view stays visible until a page with records arrives and MyCallback hides it.
        emptyLayout.setVisibility(View.VISIBLE);
        // Refreshing with the emptied list removes old rows at once, before the first page comes
        // back.
        mAdapter.refreshData(mCards);
        pageNum = 1;
        loadDatas();
    }

    /**
     * Called from both onSucceed and onFailed, so a pull gesture is always ended, whatever the
     * request's outcome.
     */
    private void operateFlag() {
        if (isLoading) {
            mRefreshView.onFooterRefreshComplete();
            isLoading = false;
        }
        if (isRefreshing) {
            mRefreshView.onHeaderRefreshComplete();
            isRefreshing = false;
        }
    }

    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10000012://获取优惠券历史记录
                    String result = msg.obj.toString();
                    if (JsonUtil.checkSuccess(result, JsonDatasPojo.class)) {
                        // Each successful page is appended to mCards.
                        List<CardRecordPojo> cards = JsonUtil.getDatas(result, CardRecordPojo.class);
                        // An empty page leaves pageNum unchanged, so the next pull-up asks for the
                        // same page again.
                        if (cards != null && cards.size() != 0) {
                            mCards.addAll(cards);
                            emptyLayout.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);
                            mAdapter.refreshData(mCards);
                            pageNum++;
                        }
                    } else {
                        // A failed success check is shown as the no-more-data toast.
                        hintUtil.showToastShort(CardRecordUI.this, R.string.last_data);
                    }
                    break;
            }
            return true;
        }
    }

    public class MyResponseListener extends MyBaseActivity.BaseResponseListener {

        public MyResponseListener() {
            super();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            HandleUtil.sendMessage(mHandler, response.get(), what);
            // The gesture is ended right after the body is passed on, not after the list is
            // updated.
            operateFlag();
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // On failure no message is posted, so the list and pageNum stay as they were and only
            // the pull animation ends.
            operateFlag();
        }
    }
}
