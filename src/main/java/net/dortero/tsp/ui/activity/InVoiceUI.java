/*
 * Lists invoiceable items page by page in a pull-to-refresh list. onRefresh resets pageNum to 1,
 * clears the adapter and requests data; onLoading requests the current pageNum. MyResponseListener
 * posts each reply body to mHandler and closes the active spinner through operateFlag. MyCallback
 * parses the JSON for message 10000032. It then replaces or appends rows, and either advances
 * pageNum or turns paging off. EventInvoiceMain events on the bus open a service or invoice detail
 * screen. Their registration is tied to onCreate and onDestroy.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.InvoiceMainAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.InvoiceMainPojo;
import net.dortero.tsp.pojo.event.EventInvoiceMain;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发票主页
 */
public class InVoiceUI extends MyBaseActivity implements OnRefreshListener {

    @InjectView(id = R.id.base_head_empty)
    private View baseLayout;
    @InjectView(id = R.id.custom_load_data)
    private LoadDataLayout mLoadDataLayout;
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;
    @InjectView(id = R.id.invoice_main_list)
    private ListView mListView;

    /**
     * Page to request next; reset to 1 by onRefresh and advanced by MyCallback after a full page.
     */
    private int pageNum = 1;
    private final Handler mHandler = new Handler(new MyCallback());
    /**
     * Mark which spinner, footer or header, operateFlag must close when a reply or failure
     * arrives.
     */
    private boolean isLoading,isRefreshing;
    private InvoiceMainAdapter mMainAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invoice_main);
        // Paired with the unregister in onDestroy, so getClickResult receives events for the whole
        // life of the screen.
        EventBusUtils.register(this);

        initView();
    }

    private void initView(){
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.invoice_text));
        rightIV.setVisibility(View.VISIBLE);
        rightIV.setBackgroundResource(R.drawable.coupon_old);
        // The adapter starts with no rows; MyCallback fills it.
        mMainAdapter = new InvoiceMainAdapter(this,null);
        mListView.setAdapter(mMainAdapter);
        mRefreshView.setRefreshListener(this);
        mRefreshView.headerRefreshing();
        mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Reload requests from the load layout come back to this activity's onReload.
        mLoadDataLayout.setOnReloadListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        // The flag is read from getIntent() on every resume, so while it is true each resume
        // refreshes the list.
        if(bundle != null && bundle.getBoolean("success")){
            mRefreshView.headerRefreshing();
        }
    }

    /**
     * 查询可开发票数量
     * 必传参数：token
     */
    private void qInvoiceNums(){
        // Sends the cached token and the current pageNum; the reply goes through
        // MyResponseListener to mHandler.
        ApiUtil.cmtQInvoiceNums(new MyResponseListener(mLoadDataLayout),mACache.getAsString("token"),pageNum);
    }

    @Override
    public void onReload(View v, int type) {
        // A reload is ignored while the layout reports LOADING, the same status set whenever a
        // refresh starts here.
        if(type != LoadDataLayout.LOADING){
            mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
            mRefreshView.headerRefreshing();
        }
    }

    @Override
    public void manageAllClickEvents(View v) {
        if(v == null || !CommonUtil.isFastDoubleClick()){
            return;
        }
        switch(v.getId()){
            case R.id.title_return:
                finish();
                break;
            case R.id.icon_help:
                IntentUtil.sendIntent(this,InvoiceHistoryUI.class);
                break;
        }
    }

    /**
     * 操作刷新标记
     */
    private void operateFlag(){
        // Both flags can be set at once, and each closes only its own spinner; onSucceed and
        // onFailed both call this.
        if(isLoading){
            mRefreshView.onFooterRefreshComplete();
            isLoading = false;
        }
        if(isRefreshing){
            mRefreshView.onHeaderRefreshComplete();
            isRefreshing = false;
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        isRefreshing = true;
        pageNum = 1;
        // Turns paging back on after an earlier short page turned it off.
        if(!view.getIsUpdate()){
            view.setIsUpdate(true);
        }
        // Rows are cleared before the request, so the list stays empty until the first page
        // arrives.
        mMainAdapter.refreshData(null);
        qInvoiceNums();
    }

    @Override
    public void onLoading(PullToRefreshView view) {
        // pageNum is left as it is here; MyCallback already advanced it after the previous full
        // page.
        isLoading = true;
        qInvoiceNums();
    }

    /**
     * POSTING runs this on whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getClickResult(EventInvoiceMain invoiceMain) {
        // isLocal stays true for types 1 and 3 and becomes false only for type 2.
        boolean isLocal = true;
        Class<? extends BaseActivity> tempClass = null;
        // Any other type leaves tempClass null, so nothing opens.
        switch (invoiceMain.getType()) {
            case 1:
                LogUtil.e("getClickResult","CHOICE--------" + invoiceMain.getPaId());
                tempClass = ServiceDetailUI.class;
                break;
            case 2:
                LogUtil.e("getClickResult","EMAIL---------" + invoiceMain.getPaId());
                // Type 2 needs a price of at least 200: at 150 a hint is shown and no screen
                // opens.
                if(invoiceMain.getPrice() < 200){
                    hintUtil.showToastShort(this,R.string.email_up_hint);
                    return;
                }
                tempClass = InvoiceDetailUI.class;
                isLocal = false;
                break;
            case 3:
                LogUtil.e("getClickResult","LOACAL----------" + invoiceMain.getPaId());
                tempClass = InvoiceDetailUI.class;
                break;
        }
        if (tempClass !=null){
            Bundle bundle = new Bundle();
            bundle.putLong("paId",invoiceMain.getPaId());
            bundle.putString("tranIdList",invoiceMain.getTranIdList());
            // A price of 0 or less is left out of the bundle, so the next screen finds no price
            // key.
            if (invoiceMain.getPrice() > 0.0){
                bundle.putDouble("price",invoiceMain.getPrice());
            }
            bundle.putBoolean("isLocal",isLocal);
            IntentUtil.sendIntent(this, tempClass, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private class MyCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 10000032:
                    String result = msg.obj.toString();
                    if (JsonUtil.checkSuccess(result, JsonDatasPojo.class)) {
                        List<InvoiceMainPojo> mainPojos = JsonUtil.getDatas(result, InvoiceMainPojo.class);
                        if (mainPojos!=null && mainPojos.size() != 0) {
                            // A first page replaces the rows; later pages are appended.
                            if (pageNum == 1) {
                                mMainAdapter.refreshData(mainPojos);
                            } else {
                                mMainAdapter.addData(mainPojos);
                            }
                        }else {
                            // An empty page after the first is treated as end of data. An empty
                            // first page sets EMPTY.
                            if(pageNum > 1){
                                hintUtil.showToastShort(InVoiceUI.this, R.string.last_data);
                                break;
                            }
                            mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            break;
                        }
                        // A short page is the last one. A first page of 8 rows turns paging off
                        // and keeps pageNum at 1. A page of 10 advances pageNum to 2.
                        if ( mainPojos.size() <= 9 && mRefreshView.getIsUpdate()) {
                            mRefreshView.setIsUpdate(false);
                        } else {
                            pageNum++;
                        }
                    } else {
                        // A failed reply on a later page is shown as end of data; on the first
                        // page the server's description goes to errorCue.
                        if(pageNum > 1){
                            hintUtil.showToastShort(InVoiceUI.this, R.string.last_data);
                            break;
                        }
                        errorCue(JsonUtil.getDesc(result,JsonDatasPojo.class));
                    }
                    break;
            }
            return true;
        }
    }

    public class MyResponseListener extends BaseResponseListener {

        /**
         * The LoadDataLayout is handed to the base listener.
         */
        public MyResponseListener(LoadDataLayout mLoadDataLayout) {
            super(mLoadDataLayout);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            HandleUtil.sendMessage(mHandler,response.get(),what);
            operateFlag();
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // The base listener handles the failure first, then the spinners are closed.
            super.onFailed(what, response);
            operateFlag();
        }
    }
}
