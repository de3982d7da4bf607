/*
 * Shows the paged detail list of one invoice history entry, identified by the inId launch extra.
 * Pull-to-refresh and the reload action restart at page 1 through onRefresh, and footer loading
 * requests the current pageNum through onLoading. Both send the request with a MyResponseListener.
 * Responses reach MyCallback through mHandler, which fills or extends the adapter and advances
 * pageNum. When a request ends, successfully or not, operateFlag stops whichever refresh animation
 * was started.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.InvoiceHistoryDetailAdapter;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.InVoiceHistoryPojo;
import net.dortero.tsp.pojo.InvoiceHistoryDetailPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class InvoiceHistoryDetailUI extends MyBaseActivity<InVoiceHistoryPojo> implements OnRefreshListener{

	/**
	 * Records which pull action is in progress, so operateFlag completes only the matching
	 * animation.
	 */
	private boolean isLoading;
	private boolean isRefreshing;

	/**
	 * Page to request next: onRefresh resets it to 1 and MyCallback advances it after a full page.
	 */
	private int pageNum = 1;

	@InjectView(id = R.id.invoice_main_list)
	private ListView mListView;
	@InjectView(id = R.id.custom_load_data)
	private LoadDataLayout mLoadDataLayout;
	@InjectView(id = R.id.refresh_list)
	private PullToRefreshView mRefreshView;
	@InjectView(id = R.id.base_head_empty)
	private View baseLayout;


	private InvoiceHistoryDetailAdapter mAdapter;
	private long inId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_invoice_main);
		initView();
	}


	private void initView() {
		setTitle(baseLayout);
		topTV.setText(R.string.invoice_history);
		// The launching intent must carry an extras bundle holding inId.
		Bundle bundle = getIntent().getExtras();
		inId = bundle.getLong("inId");
		mRefreshView.setBackgroundColor(mResources.getColor(R.color.white));
		mAdapter = new InvoiceHistoryDetailAdapter(this, mImageLoader, null);
		mListView.setAdapter(mAdapter);

		/**
		 * 刷新功能
		 */
		mRefreshView.setRefreshListener(this);
		// qInvoiceHistoryDetail is only called from onRefresh and onLoading, not directly here.
		mRefreshView.headerRefreshing();
		mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
		mLoadDataLayout.setOnReloadListener(this);
	}

	private void qInvoiceHistoryDetail() {
		// Sends the token, inId and current pageNum; the listener also receives mLoadDataLayout
		// through its constructor.
		ApiUtil.cmtQInvoiceHistoryDetail(new MyResponseListener(mLoadDataLayout), mACache.getAsString("token"), inId, pageNum);
	}

	@Override
	public void onReload(View v, int status) {
		// A reload while already loading is ignored.
		if (status != LoadDataLayout.LOADING) {
			mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
			// Reloads through the header refresh, the same path initView uses.
			mRefreshView.headerRefreshing();
		}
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
		}
	}


	/*
	 * 刷新，加载数据分页，针对成功失败处理一些标志位以及pageNum
	 * */
	private void operateFlag() {

		// Runs after every response, success or failure, so neither the footer nor the header
		// indicator is left running.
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
	public void onRefresh(PullToRefreshView view) {
		isRefreshing = true;
		pageNum = 1;
		// Re-enables load-more, which MyCallback turns off after a short page.
		if (!view.getIsUpdate()) {
			view.setIsUpdate(true);
		}
		// Clears the list before requesting, so page 1 replaces the old rows.
		mAdapter.refreshData(null);
		qInvoiceHistoryDetail();
	}

	@Override
	public void onLoading(PullToRefreshView view) {
		// Requests pageNum as already advanced by the previous full-page response.
		isLoading = true;
		qInvoiceHistoryDetail();
	}




	private final Handler mHandler = new Handler(new MyCallback());

	private class MyCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 10000034:
					String json = msg.obj.toString();
					if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
						List<InvoiceHistoryDetailPojo> mainPojos = JsonUtil.getDatas(json, InvoiceHistoryDetailPojo.class);
						if (mainPojos == null || mainPojos.size() == 0) {
							// An empty page after the first only shows a no-more-data toast; on
							// page 1 the layout switches to its empty state.
							if (pageNum > 1) {
								hintUtil.showToastShort(InvoiceHistoryDetailUI.this, R.string.last_data);
							} else {
								mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
							}
						} else {
							if (pageNum == 1) {
								mAdapter.refreshData(mainPojos);
							} else {
								mAdapter.addData(mainPojos);
							}
							// A page of nine items or fewer turns off load-more and leaves pageNum
							// unchanged; otherwise the next load asks for the following page. For
							// example, 10 items on page 1 make the next request page 2.
							if (mainPojos.size() <= 9 && mRefreshView.getIsUpdate() == true) {
								mRefreshView.setIsUpdate(false);
							} else {
								pageNum++;
							}
						}

					} else {
						// Error responses follow the same split: a toast past page 1, and the
						// response's description through errorCue on page 1.
						if (pageNum > 1) {
							hintUtil.showToastShort(InvoiceHistoryDetailUI.this, R.string.last_data);
						} else {
							errorCue(JsonUtil.getDesc(json, JsonDatasPojo.class));
						}
					}
					break;
			}
			return true;
		}
	}


	public class MyResponseListener extends MyBaseActivity<InVoiceHistoryPojo>.BaseResponseListener {

		public MyResponseListener(LoadDataLayout mLoadDataLayout) {
			super(mLoadDataLayout);
		}

		@Override
		public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response response) {
			// Forwards the body to mHandler with the request's what value, which MyCallback
			// matches against 10000034.
			HandleUtil.sendMessage(mHandler, response.get(), what);
			operateFlag();
		}

		@Override
		public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
			super.onFailed(what, response);
			operateFlag();
		}
	}
}
