/*
 * Lists one parking area's invoiceable service records page by page and lets the user check
 * records to build an invoice request. A pull-to-refresh header reloads from page 1 and a footer
 * pull asks for the next page. Replies pass through mHandler to MyCallback, which replaces or
 * appends adapter rows and decides whether pageNum advances. The shared fields mTimes and
 * mTotalPrice track the checked count and price sum. Item clicks, the select-all checkbox and
 * reloads all update them, and skipCheckedChange stops a programmatic checkbox change from
 * re-running the select-all logic. The checked records' prices and transaction ids are passed on
 * to InvoiceDetailUI.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import java.math.BigDecimal;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.InvoiceServiceAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.InvoiceServicePojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 开票服务详情
 */
public class ServiceDetailUI extends MyBaseActivity implements OnRefreshListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    @InjectView(id = R.id.base_head_empty)
    private View baseLayout;

    @InjectView(id = R.id.invoice_main_list)
    private ListView mListView;
    @InjectView(id = R.id.tv_svTimes)
    private TextView mTvTimes;
    @InjectView(id = R.id.tv_price)
    private TextView mTvPrice;
    @InjectView(id = R.id.custom_load_data)
    private LoadDataLayout mLoadDataLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.tv_go_get)
    private TextView mTvGo;
    @InjectView(click = "manageAllClickEvents", id = R.id.rl_choice)
    private RelativeLayout mRlChoice;
    @InjectView(id = R.id.iv_choice)
    private CheckBox mCbChoice;
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;

    // 适配器
    private InvoiceServiceAdapter mMainAdapter;
    /**
     * Page to request next; reset to 1 on refresh and advanced by MyCallback after a reply with
     * rows.
     */
    private int pageNum = 1;
    private long paId = 0;
    /**
     * Built with the activity, so replies are handled on the thread the activity was created on.
     */
    private final Handler mHandler = new Handler(new MyCallback());
    /**
     * These mark which pull animation is running, so operateFlag ends only that one when a reply
     * or failure arrives.
     */
    private boolean isLoading;
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invoice_service);
        initView();
    }

    private void initView() {
        setTitle(baseLayout);
        topTV.setText(R.string.service_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paId = bundle.getLong("paId");
            // A missing or non-positive id loads nothing and leaves the layout's initial status.
            if (paId > 0) {
                initData();
                // 加载中状态
                mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
            }
        }
    }

    private void initData() {
        // The summary starts at a total of 0.00 with a count of 0, before any data exists.
        setChoiceData(0, 0);
        // The adapter starts without rows; the first reply fills it.
        mMainAdapter = new InvoiceServiceAdapter(this, mImageLoader, null);
        mListView.setAdapter(mMainAdapter);
        mListView.setOnItemClickListener(this);
        mRefreshView.setRefreshListener(this);
        // Starting the header refresh runs the first page load.
        mRefreshView.headerRefreshing();// 第一加载数据
        mCbChoice.setOnCheckedChangeListener(this);
        mLoadDataLayout.setOnReloadListener(this);
    }

    /**
     * 调用接口获取可开票记录
     */
    private void qParkingInvoiceNums() {
        // The saved token, area id and current page go with every call; MyResponseListener
        // receives the reply.
        ApiUtil.qParkingInvoiceNums(new MyResponseListener(mLoadDataLayout), mACache.getAsString("token"), paId, pageNum);
    }

    @Override
    public void onReload(View view, int status) {
        // LOADING is the state set in initView. A reload is ignored while it is active.
        if (status != LoadDataLayout.LOADING) {
            mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
            mRefreshView.headerRefreshing();// 第一加载数据
        }
    }

    /**
     * Set just before a programmatic checkbox change so the next onCheckedChanged call only clears
     * it and leaves items and totals alone.
     */
    private boolean skipCheckedChange = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (skipCheckedChange) {
            skipCheckedChange = false;
        } else {
            // Select-all rebuilds the totals from scratch. Checking marks every row and sums all
            // prices, for example 1.1 and 2.2 give 3.3 with a count of 2. Unchecking marks every
            // row off and leaves 0 and 0.
            mTotalPrice = 0;
            mTimes = 0;
            List<InvoiceServicePojo> lists = mMainAdapter.getData();
            if (lists != null && lists.size() > 0) {
                for (InvoiceServicePojo pojo : lists) {
                    pojo.setCheck(isChecked);
                    if (isChecked) {
                        mTotalPrice = sum(mTotalPrice, pojo.getPrice());
                    }
                }
                if (isChecked) {
                    mTimes = lists.size();
                }
                mMainAdapter.refreshData(lists);
            }

            setChoiceData(mTotalPrice, mTimes);
        }
    }

    /**
     * Number of checked rows and the sum of their prices, kept in step with the adapter's check
     * flags.
     */
    private int mTimes;
    private double mTotalPrice;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InvoiceServicePojo pojo = (InvoiceServicePojo) parent.getItemAtPosition(position);
        // The check state read below is the one in place after updataItem has run for this row.
        mMainAdapter.updataItem(mListView, position, pojo);

        skipCheckedChange = false;
        if (pojo.isCheck()) {
            mTimes++;
            mTotalPrice = sum(mTotalPrice, pojo.getPrice());
            List<InvoiceServicePojo> lists = mMainAdapter.getData();
            if (lists != null) {
                int size = lists.size();
                // With 3 rows and 2 already checked, checking the third makes the count 3, which
                // equals the size. The select-all box is then ticked without re-marking the rows.
                if (size > 0 && size == mTimes) {
                    skipCheckedChange = true;
                    mCbChoice.setChecked(true);
                }
            }

        } else {
            // Unchecking any row clears select-all silently, so the other rows keep their marks.
            if (mCbChoice.isChecked()) {
                skipCheckedChange = true;
                mCbChoice.setChecked(false);
            }
            mTotalPrice = sub(mTotalPrice, pojo.getPrice());
            mTimes--;
        }
        // The total is clamped so rounding or an earlier reset cannot leave a negative sum.
        if (mTotalPrice < 0) {
            mTotalPrice = 0d;
        }
        setChoiceData(mTotalPrice, mTimes);
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (v == null || !CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_return:
                finish();
                break;
            case R.id.tv_go_get:
                goInvoice();
                break;
            case R.id.rl_choice:
                // The flag is cleared so this toggle runs the full select-all logic in
                // onCheckedChanged.
                skipCheckedChange = false;
                mCbChoice.setChecked(!mCbChoice.isChecked());
                break;
            default:
                break;
        }
    }

    private void goInvoice() {
        // Nothing is sent with a zero total; a toast asks the user to choose records.
        if (mTotalPrice > 0) {
            boolean isLocal = true;
            // A total of 199.99 keeps isLocal true, while 200.00 or more sets it false.
            if (mTotalPrice >= 200.0) {
                isLocal = false;
            }
            String tempTranIdList = getTranIdList();
            Bundle bundle = new Bundle();
            bundle.putDouble("price", mTotalPrice);
            bundle.putBoolean("isLocal", isLocal);
            bundle.putLong("paId", paId);
            bundle.putString("tranIdList", tempTranIdList);
            IntentUtil.sendIntent(this, InvoiceDetailUI.class, bundle);
        } else {
            hintUtil.showToastShort(this, R.string.invoice_hint);
        }
    }

    private String getTranIdList() {
        StringBuilder builder = new StringBuilder();
        List<InvoiceServicePojo> lists = mMainAdapter.getData();
        if (lists != null && lists.size() > 0) {
            for (InvoiceServicePojo pojo : lists) {
                if (pojo.isCheck()) {
                    // Ids are joined with a trailing comma, for example "12,15,".
                    builder.append(pojo.getTranId()).append(",");
                }
            }
        }
        return builder.toString();
    }

    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10000035:
                    String json = msg.obj.toString();
                    if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
                        List<InvoiceServicePojo> mainPojos = JsonUtil.getDatas(json, InvoiceServicePojo.class);
                        if (mainPojos != null && mainPojos.size() != 0) {
                            // Page 1 replaces the rows and later pages append.
                            if (pageNum == 1) {
                                mMainAdapter.refreshData(mainPojos);
                            } else {
                                mMainAdapter.addData(mainPojos);
                            }
                            // The page advances if this page holds more than 9 rows or the update
                            // flag is off. Otherwise the flag is cleared.
                            if (mainPojos.size() > 9 || !mRefreshView.getIsUpdate()) {
                                // With update mode on, a page of 10 rows moves to the next page,
                                // while a page of 6 rows keeps pageNum and turns update mode off.
                                pageNum++;
                            } else {
                                mRefreshView.setIsUpdate(false);
                            }
                        } else {
                            // An empty or failed reply on a later page only shows a toast. On the
                            // first page it switches to the empty status or an error.
                            if (pageNum > 1) {
                                hintUtil.showToastShort(ServiceDetailUI.this, R.string.last_data);
                            } else {
                                // 没有数据
                                mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }
                    } else {
                        if (pageNum > 1) {
                            hintUtil.showToastShort(ServiceDetailUI.this, R.string.last_data);
                        } else {
                            errorCue(JsonUtil.getDesc(json, JsonDatasPojo.class));
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private void operateFlag() {
        if (isLoading) {
            // Called after both success and failure, so the running pull animation is always
            // ended.
            mRefreshView.onFooterRefreshComplete();
            isLoading = false;
        }
        if (isRefreshing) {
            mRefreshView.onHeaderRefreshComplete();
            isRefreshing = false;
        }
    }

    public class MyResponseListener extends BaseResponseListener {

        public MyResponseListener(LoadDataLayout mLoadDataLayout) {
            super(mLoadDataLayout);
        }

        @Override
        public void onSucceed(int what, Response response) {
            // The raw reply string is re-posted with its own request code for MyCallback to parse.
            HandleUtil.sendMessage(mHandler, response.get(), what);
            operateFlag();
        }

        @Override
        public void onFailed(int what, Response response) {
            // The base listener handles the failure display first, then the pull animation is
            // stopped.
            super.onFailed(what, response);
            operateFlag();
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        isRefreshing = true;
        // Update mode is switched back on, so MyCallback can advance pages again after a short
        // page.
        if (!view.getIsUpdate()) {
            view.setIsUpdate(true);
        }
        pageNum = 1;
        mTimes = 0;
        mTotalPrice = 0;
        setChoiceData(mTotalPrice, mTimes);
        // The select-all box is cleared silently and the rows and totals are emptied before the
        // first page is requested again.
        skipCheckedChange = true;
        mCbChoice.setChecked(false);
        mMainAdapter.refreshData(null);
        qParkingInvoiceNums();
    }

    @Override
    public void onLoading(PullToRefreshView view) {
        isLoading = true;
        // The next page uses the pageNum already advanced by the last reply; checked rows and
        // totals are kept and only the select-all box is cleared.
        qParkingInvoiceNums();
        skipCheckedChange = true;
        mCbChoice.setChecked(false);
    }

    private void setChoiceData(double total, int num) {
        // The total always shows two decimals, for example 3.3 becomes "3.30".
        mTvPrice.setText(formatString(R.string.total_price, String.format("%.2f", total)));
        mTvTimes.setText(formatString(R.string.svtimes, String.valueOf(num)));
    }

    /**
     * 字符串格式化
     */
    private String formatString(int stringId, String data) {
        // The resource string is the format pattern and data is its single argument.
        return String.format(mResources.getString(stringId), data);
    }

    /**
     * 提供（相加）double精确的加法运算。
     */
    public double sum(double d1, double d2) {
        // Going through Double.toString keeps short decimal values exact, so 0.1 plus 0.2 gives
        // 0.3 rather than 0.30000000000000004.
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.add(bd2).doubleValue();
    }

    /**
     * 提供（相减）double精确的减法运算。
     */
    public double sub(double d1, double d2) {
        // Uses the same decimal conversion as sum, so 3.3 minus 1.1 gives 2.2 exactly.
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.subtract(bd2).doubleValue();
    }

}
