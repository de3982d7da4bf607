/*
 * Shows a paged list of content items with pull-down refresh and pull-up loading, plus shortcuts
 * to dial the number in phone_text and to open ImageUI. Page requests go through
 * ApiUtil.requestContent with a MyResponseListener. Its success callback forwards the body to
 * mHandler, so MyCallback appends results to mContents on the main thread. mPageNum, isRefreshing
 * and isLoading are shared between the listeners and the callback, and the two flags record which
 * refresh indicator is open so operateFlag can close it after each response or failure. Tapping an
 * item opens WebUI with its title and a URL.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.ServiceAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 服务 UI
 */
public class ServiceUI extends MyBaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    @InjectView(id = R.id.record_list)
    private ListView mListView;
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;
    @InjectView(id = R.id.phone_text)
    private TextView phoneTV;
    @InjectView(id = R.id.phone_layout, click = "manageAllClickEvents")
    private LinearLayout phoneLayout;
    @InjectView(id = R.id.wechat_layout, click = "manageAllClickEvents")
    private LinearLayout wechatLayout;

    /**
     * Handler built on MyCallback, so responses posted by MyResponseListener are parsed and
     * applied on the thread that created the activity.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    private List<ContentPojo> mContents = new ArrayList<>();
    /**
     * Next page to request; reset to 1 on refresh and incremented only after a successful page
     * whose item list parses.
     */
    private int mPageNum;
    /**
     * Starts true because init opens the header indicator, so the first response closes it.
     */
    private boolean isRefreshing = true;
    private boolean isLoading;
    private ServiceAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_service);
        init();
    }

    @Override
    public void manageAllClickEvents(View view) {
        // Clicks are acted on only when CommonUtil.isFastDoubleClick() returns true; a null view
        // is ignored.
        if (view != null && CommonUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.title_return:
                    finish();
                    break;
                case R.id.phone_layout:
                    String phone = phoneTV.getText().toString();
                    if (!phone.isEmpty()) {
                        // Hyphens are stripped before building the tel: URI, e.g. shown text
                        // "1-2-3" becomes "tel:123"; an empty text starts nothing.
                        phone = phone.replaceAll("-", "");
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                    }
                    break;
                case R.id.wechat_layout:
                    startActivity(new Intent(this, ImageUI.class));
                    break;
            }
        }
    }

    /**
     * 列表项点击监听器
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes mContents directly, so the adapter must show that same list in the same
        // order.
        if (mContents != null && mContents.size() != 0) {
            ContentPojo cp = mContents.get(position);
            Intent intent = new Intent(this, WebUI.class);
            intent.putExtra("title", cp.getTitle());
            String link = cp.getLink();
            // A link is used as is only when it is non-empty and contains "http"; otherwise the
            // URL is the content page for the item's id, e.g. id 42 puts 42 after id=.
            intent.putExtra("web_url",
                    !StringUtil.isEmpty(link) && link.contains("http")
                            ? link
                            : String.format("http://m.parking.example//app/content/fContentHtmlById.do?id=%s",
                            String.valueOf(cp.getId())));
            startActivity(intent);
        }
    }

    /**
     * 下拉刷新监听器
     *
     * @param view
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        isRefreshing = true;
        refreshDatas();
    }

    /**
     * 加载监听器
     *
     * @param view
     */
    @Override
    public void onLoading(PullToRefreshView view) {
        isLoading = true;
        loadDatas();
    }

    /**
     * 初始化标题、列表并请求第一页数据
     */
    private void init() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.service_text));
        mPageNum = 1;
        mRefreshView.headerRefreshing();
        mRefreshView.setRefreshListener(this);
        mAdapter = new ServiceAdapter(this, mContents);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Requests page 1 at once; headerRefreshing above marks the header as busy until
        // operateFlag closes it.
        ApiUtil.requestContent(new MyResponseListener(), 4, 10, mPageNum);
    }

    /**
     * 加载数据
     */
    private void loadDatas() {
        ApiUtil.requestContent(new MyResponseListener(), 4, 10, mPageNum);
    }

    /**
     * 刷新数据 下拉
     */
    private void refreshDatas() {
        // Clearing in place keeps the list object the adapter was given, and refreshing the
        // adapter empties the screen before the new first page arrives.
        if (mContents == null) mContents = new ArrayList<>();
        else mContents.clear();
        mAdapter.refreshData(mContents);
        mPageNum = 1;
        loadDatas();
    }

    /**
     * 操作标志  刷新和加载
     */
    private void operateFlag() {
        // Only the indicators actually opened are closed, and each flag is reset so a later
        // response does not close them again.
        if (isLoading) {
            mRefreshView.onFooterRefreshComplete();
            isLoading = false;
        }
        if (isRefreshing) {
            mRefreshView.onHeaderRefreshComplete();
            isRefreshing = false;
        }
    }

    /**
     * Handler 回调处理类
     */
    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only this message code is handled; any other is consumed without effect, since
                // the method returns true.
                case 10000007:
                    String json = msg.obj.toString();
                    if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
                        List<ContentPojo> cps = JsonUtil.getDatas(json, ContentPojo.class);
                        if (cps != null) {
                            // Pages are appended, so after two pages of 10 the list holds 20 items
                            // and mPageNum is 3.
                            mContents.addAll(cps);
                            mPageNum++;
                        }
                        mAdapter.refreshData(mContents);
                        // With nine or fewer items in total, e.g. a first page of 7, further
                        // loading is switched off through setIsUpdate(false).
                        if (mContents.size() <= 9 && mRefreshView.getIsUpdate())
                            mRefreshView.setIsUpdate(false);
                    } else {
                        // An unsuccessful result after at least one loaded page is reported as the
                        // last data; on page 1 nothing is shown.
                        if (mPageNum > 1) hintUtil.showToastShort(ServiceUI.this, R.string.last_data);
                    }
                    operateFlag();
                    break;
            }
            return true;
        }
    }

    /**
     * Http 响应监听器
     */
    private class MyResponseListener extends BaseResponseListener {

        @Override
        public void onSucceed(int what, Response response) {
            // response.get() becomes the message object and what becomes its code, which
            // MyCallback switches on.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response response) {
            super.onFailed(what, response);
            // Closes any open indicator so the list does not keep spinning after a failed request.
            operateFlag();
        }
    }
}
