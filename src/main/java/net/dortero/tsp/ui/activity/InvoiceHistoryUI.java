/*
 * Shows the user's invoice history as a paged list with pull-to-refresh and load-more. initView
 * starts a header refresh, whose onRefresh callback resets pageNum to 1, clears the adapter and
 * calls qInvoiceHistory, while onLoading requests the current pageNum. Each response goes through
 * MyResponseListener, which posts the body to mHandler and ends the running animation with
 * operateFlag. MyCallback then parses the JSON, replaces the rows for page 1 or appends them for
 * later pages, and advances pageNum. pageNum, isLoading and isRefreshing are shared between these
 * callbacks, so pageNum must still hold the requested page when its response is parsed.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.InvoiceHistoryAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.InVoiceHistoryPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class InvoiceHistoryUI extends MyBaseActivity<InVoiceHistoryPojo> implements AdapterView.OnItemClickListener, OnRefreshListener {

    @InjectView(id = R.id.base_head_empty)
    private View baseLayout;
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;
    @InjectView(id = R.id.invoice_main_list)
    private ListView mListView;
    @InjectView(id = R.id.custom_load_data)
    private LoadDataLayout mLoadDataLayout;

    private InvoiceHistoryAdapter mMainAdapter;

    /**
     * These flags record which gesture started the pending request, so operateFlag finishes only
     * the footer or header animation that is actually running.
     */
    private boolean isLoading, isRefreshing;
    /**
     * One-based page index sent with each request; the value 1 means the list is replaced rather
     * than extended when the response arrives.
     */
    private int pageNum = 1;

    /**
     * Created while the activity is constructed on the main thread, so MyCallback parses responses
     * and updates the adapter on that thread.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invoice_main);
        initView();
    }

    private void initView() {
        setTitle(baseLayout);
        topTV.setText(R.string.invoice_history);
        mRefreshView.setBackgroundColor(mResources.getColor(R.color.white));
        mMainAdapter = new InvoiceHistoryAdapter(this, mImageLoader, null);
        mListView.setAdapter(mMainAdapter);
        mListView.setOnItemClickListener(this);

        mRefreshView.setRefreshListener(this);
        // Starts the first load through the header refresh, the same path onReload uses, rather
        // than calling qInvoiceHistory directly.
        mRefreshView.headerRefreshing();

        // The layout is LOADING from the start, so onReload will not start a second request until
        // the status changes.
        mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
        mLoadDataLayout.setOnReloadListener(this);

    }

    private void qInvoiceHistory() {
        // The token is read from mACache on every request, and the current pageNum is sent as the
        // page index.
        ApiUtil.cmtQInvoiceHistory(new MyResponseListener(mLoadDataLayout),
                mACache.getAsString("token"), pageNum);
    }

    @Override
    public void onReload(View view, int status) {
        // Restarts loading only when the layout is not already LOADING. This avoids sending a
        // second request while one is in flight.
        if (status != LoadDataLayout.LOADING) {
            mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
            mRefreshView.headerRefreshing();
        }
    }

    @Override
    public void manageAllClickEvents(View v) {
        // Only the back button is handled, and only when CommonUtil.isFastDoubleClick() returns
        // true for the click.
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_return:
                    finish();
                    break;
            }
        }
    }

    /**
     * Runs after every response, success or failure, so the footer or header stops spinning even
     * when a request fails; clearing each flag stops a later response from completing the same
     * animation twice.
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

    @Override
    public void onRefresh(PullToRefreshView refreshView) {
        // Resets to the first page and turns load-more back on, since an earlier short page may
        // have switched it off; the adapter is cleared before the request, so old rows are not
        // mixed with the new ones.
        isRefreshing = true;
        pageNum = 1;
        if (!refreshView.getIsUpdate())
            refreshView.setIsUpdate(true);
        mMainAdapter.refreshData(null);
        qInvoiceHistory();
    }

    @Override
    public void onLoading(PullToRefreshView refreshView) {
        // Requests the current pageNum without changing it, because the success handler already
        // moved pageNum past the last page it loaded.
        isLoading = true;
        qInvoiceHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter row at the clicked position supplies the invoice id, which is passed as
        // "inId" to InvoiceHistoryDetailUI.
        InVoiceHistoryPojo recordPojo = (InVoiceHistoryPojo) mMainAdapter.getItem(position);
        Bundle b = new Bundle();
        b.putLong("inId", recordPojo.getId());
        IntentUtil.sendIntent(this, InvoiceHistoryDetailUI.class, b);
    }

    public class MyResponseListener extends BaseResponseListener {
        public MyResponseListener(LoadDataLayout layout) {
            super(layout);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // The raw body is posted with the request's what code, which MyCallback matches
            // against 10000033.
            HandleUtil.sendMessage(mHandler, response.get(), what);
            operateFlag();
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // The base listener handles the failure first, then operateFlag ends the refresh
            // animation.
            super.onFailed(what, response);
            operateFlag();
        }
    }

    private class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10000033: {
                    String json = msg.obj.toString();
                    // A response that fails checkSuccess is treated like an empty page: past page
                    // 1 it shows the last-data toast, and on page 1 it shows the server's
                    // description through errorCue.
                    if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
                        List<InVoiceHistoryPojo> mainPojos = JsonUtil.getDatas(json, InVoiceHistoryPojo.class);
                        if (mainPojos != null && mainPojos.size() != 0) {
                            // pageNum still equals the page just requested here, so page 1
                            // replaces the rows and any higher page appends.
                            if (pageNum == 1) {
                                mMainAdapter.refreshData(mainPojos);
                            } else {
                                mMainAdapter.addData(mainPojos);
                            }

                            // A page of fewer than 10 rows turns off loading more and leaves
                            // `pageNum` as it is. For example, a first page of 6 rows stops
                            // paging, while a first page of 10 rows moves `pageNum` to 2.
                            if (mainPojos.size() > 9 || !mRefreshView.getIsUpdate()) {
                                pageNum++;
                            } else {
                                mRefreshView.setIsUpdate(false);
                            }
                        } else {
                            // An empty page after page 1 means there is no more data and only a
                            // toast is shown; an empty first page switches the layout to EMPTY.
                            if (pageNum > 1) {
                                hintUtil.showToastShort(InvoiceHistoryUI.this, R.string.last_data);
                            } else {
                                mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }
                    } else {
                        if (pageNum > 1) {
                            hintUtil.showToastShort(InvoiceHistoryUI.this, R.string.last_data);
                        } else {
                            errorCue(JsonUtil.getDesc(json,
                                    JsonDatasPojo.class));
                        }
                    }
                    break;
                }
            }
            // Every message is reported as handled, including codes other than 10000033.
            return true;
        }
    }
}
