/*
 * Shows a paged list of content articles with pull-to-refresh and load-more. Each request passes
 * the page number to ApiUtil.requestContent. The response string is posted to handler, which
 * parses it, replaces the list for page 1 or appends later pages, and advances currentPage. There
 * are two PullToRefreshView containers, the main list and an empty-state list; switchListView
 * shows one of them and records which in isEmpty, so operateFlag ends the refresh animation on the
 * visible one. Tapping an item opens WebUI with that article.
 */
package net.dortero.tsp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.ContentAdapter;
import net.dortero.tsp.adapter.EmptyAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.activity.WebUI;
import net.dortero.tsp.ui.base.MyBaseActivity;
import net.dortero.tsp.ui.base.MyBaseFragment;

public class ContentFragment extends MyBaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {

    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;
    @InjectView(id = R.id.refresh_list_empty)
    private PullToRefreshView emptyRV;
    @InjectView(id = R.id.base_top)
    private FrameLayout topLayout;
    @InjectView(id = R.id.title_return)
    private ImageView returnImg;
    @InjectView(id = R.id.title_text)
    private TextView topTV;

    @InjectView(id = R.id.content_list)
    private ListView mListView;
    @InjectView(id = R.id.empty_list)
    private ListView emptyLV;
    /**
     * True while the empty-state container is showing. It decides which container operateFlag
     * completes and whether a failed refresh switches views.
     */
    private boolean isEmpty;

    private ContentAdapter contentAdapter;
    private List<ContentPojo> contentPojos = new ArrayList<ContentPojo>();

    // IsEnd 值: 0：否，1：是
    private int isEnd, currentPage;
    /**
     * Flags for the gesture in progress: isLoading for load-more and isRefre for pull-down.
     * isRefre starts true because init triggers a header refresh, and operateFlag clears whichever
     * flag is set when the response arrives.
     */
    private boolean isLoading = false, isRefre = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.setView(inflater, container, R.layout.ui_content);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void manageAllClickEvents(View view) {
    }

    private void init() {
        mContext.setTitle(topLayout);
        returnImg.setVisibility(View.GONE);
        topTV.setText(mResources.getString(R.string.content_txt));
        // Starts the header refresh animation for the first load; because isRefre starts true,
        // operateFlag ends it.
        mRefreshView.headerRefreshing();
        emptyRV.setVisibility(View.GONE);
        emptyRV.setRefreshListener(this);
        // Load-more is turned off on the empty view, so only pull-down refresh is offered there.
        emptyRV.setIsUpdate(false);
        emptyLV.setAdapter(new EmptyAdapter(mContext));
        contentAdapter = new ContentAdapter(mContext, MyBaseActivity.mImageLoader, contentPojos);
        mRefreshView.setRefreshListener(this);
        mListView.setAdapter(contentAdapter);
        mListView.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        // Pages are 1-based. currentPage is the next page to request and is advanced only after a
        // non-empty successful page, so a failed or empty load retries the same page.
        currentPage = 1;
        contentPojos = new ArrayList<ContentPojo>();
        ApiUtil.requestContent(new ContentResponseListener(), 3, 5, currentPage);
    }

    @Override
    public void onLoading(PullToRefreshView view) {
        isLoading = true;
        // Requests currentPage, which already points one past the last page loaded.
        ApiUtil.requestContent(new ContentResponseListener(), 3, 5, currentPage);
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // A pull on either container restarts from page 1.
        isRefre = true;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, WebUI.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", (ContentPojo) contentAdapter.getItem(position));
        intent.putExtras(bundle);
        intent.putExtra("isArticle", true);
        startActivity(intent);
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

    /**
     * Completes only the gesture that is pending, on whichever container is visible, and clears
     * its flag so that a later response does not complete it again.
     */
    private void operateFlag() {
        PullToRefreshView rv = isEmpty ? emptyRV : mRefreshView;
        if (isLoading) {
            rv.onFooterRefreshComplete();
            isLoading = false;
        }
        if (isRefre) {
            rv.onHeaderRefreshComplete();
            isRefre = false;
        }
    }

    public class ContentResponseListener extends MyBaseFragment.BaseResponseListener {

        /**
         * The raw body and request code are posted to handler, so parsing and all view updates run
         * inside handleMessage.
         */
        @Override
        public void onSucceed(int what, Response response) {
            HandleUtil.sendMessage(handler, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // Only a failed pull-down refresh swaps in the empty view; a failed load-more keeps
            // the current list.
            if (isRefre && !isEmpty) {
                switchListView(true);
            }
            operateFlag();
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000007:
                    if (JsonUtil.checkSuccess(msg.obj.toString(), JsonDatasPojo.class)) {
                        JsonDatasPojo datasPojo = JsonUtil.getJsonPojo(msg.obj.toString(), JsonDatasPojo.class);
                        isEnd = datasPojo.getIsEnd() == null ? 0 : isEnd;
                        contentPojos = JsonUtil.getDatas(msg.obj.toString(), ContentPojo.class);
                        if (contentPojos != null && contentPojos.size() > 0) {
                            if (currentPage > 1) {
                                // contentPojos keeps the page alone for the size check below;
                                // onItemClick looks positions up in the adapter.
                                contentAdapter.addData(contentPojos);
                            } else {
                                // A non-empty page 1 brings back the main list, replacing the
                                // empty view if it was showing.
                                switchListView(false);
                                contentAdapter.refreshData(contentPojos);
                            }
                            // For example, after the first page loads currentPage becomes 2, so
                            // the next onLoading requests page 2.
                            currentPage++;
                            // A page of four or fewer items turns off further loading on the main
                            // list; a full page turns it on again.
                            mRefreshView.setIsUpdate(contentPojos.size() > 4);
                        }
                    } else {
                        // A response that fails checkSuccess shows the empty view on page 1 and a
                        // last-data toast on later pages.
                        isEnd = 1;
                        if (currentPage > 1) {
                            mContext.hintUtil.showToastShort(mContext, R.string.last_data);
                        } else {
                            switchListView(true);
                        }
                    }
                    // Runs on both branches, so the refresh or load-more animation always ends.
                    operateFlag();
                    break;
                default:
                    break;
            }
        }

    };

}
