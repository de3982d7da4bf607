/*
 * Collects the details for claiming an invoice of a given amount and submits the claim, either on
 * the local path or on the email path, which needs an addressee, a phone number and an address.
 * Launch extras set the mode, price, paId and tranIdList. The two mode rows, the region field, the
 * address field and the submit view all route through manageAllClickEvents. A background thread
 * parses province.json from assets into three index-aligned lists and reports through mHandler,
 * which also receives the submit response from MyResponseListener. The region picker therefore
 * opens only after isLoaded has been set on the main thread.
 */
package net.dortero.tsp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.GetJsonDataUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.KeyBoardUtils;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.KeyboardLayout;
import net.dortero.tsp.common.views.ReboundScrollView;
import net.dortero.tsp.pojo.event.EventKeyBoard;
import net.dortero.tsp.pojo.json.JsonBean;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Description:   填写发票详情信息
 */
public class InvoiceDetailUI extends MyBaseActivity {

	@InjectView(id = R.id.base_head_empty)
	private View baseLayout;
	@InjectView(id = R.id.custom_scroll_view)
	ReboundScrollView mCustomScrollView;

	@InjectView(id = R.id.tv_price)
	private TextView mtvPrice;
	@InjectView(id = R.id.tv_hint)
	private TextView mtvHint;

	@InjectView(click = "manageAllClickEvents", id = R.id.rl_local_get)
	private RelativeLayout mRlLocalGet;
	@InjectView(click = "manageAllClickEvents", id = R.id.rl_email_get)
	private RelativeLayout mRlEmailGet;
	@InjectView(id = R.id.tv_loacal_heng)
	private TextView mtvLocalHeng;
	@InjectView(id = R.id.tv_loacal)
	private TextView mtvLocal;
	@InjectView(id = R.id.tv_email)
	private TextView mtvEmail;
	@InjectView(id = R.id.tv_email_heng)
	private TextView mtvEmailHeng;
	@InjectView(id = R.id.et_addressee)
	private EditText mEtAddressee;
	@InjectView(id = R.id.et_email_phone)
	private EditText mEtEmailPhone;
	@InjectView(click = "manageAllClickEvents", id = R.id.et_area)
	private TextView mTvArea;
	@InjectView(click = "manageAllClickEvents", id = R.id.et_area_detail)
	private EditText mEtAreaDetail;
	@InjectView(id = R.id.ll_root)
	KeyboardLayout mLlRoot;
	@InjectView(click = "manageAllClickEvents", id = R.id.tv_explain)
	private TextView mtvExplain;
	@InjectView(click = "manageAllClickEvents", id = R.id.tv_get)
	private TextView mtvGet;

	/**
	 * True selects the local path in requestGet and false the email path; after initData only
	 * loacalGet and emailGet change it.
	 */
	private boolean isLocal = false;
	/**
	 * Claim inputs are copied from the launch extras in initData and keep these defaults when the
	 * intent has no extras.
	 */
	private long mPaId = 0;
	/**
	 * Also gates the email option in manageAllClickEvents.
	 */
	private double mtotalPrice;
	private String tranIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_invoice_detail);
		// Registered here and unregistered in onDestroy, so getKeyBorad receives keyboard events
		// only while the activity exists.
		EventBusUtils.register(this);
		initData();
		// Starts region parsing last; the picker stays unavailable until that parsing reports
		// success.
		threadInitData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(this);
	}

	/**
	 * 初始发票数据
	 */
	private void initData() {
		// With no extras the method returns before the title and price are set.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		// 是云看见领取结果的 value
		isLocal = bundle.getBoolean("isLocal");
		mtotalPrice = bundle.getDouble("price");
		mPaId = bundle.getLong("paId");
		tranIdList = bundle.getString("tranIdList");
		setTitle(baseLayout);
		topTV.setText(R.string.invoice_detail);
		// The price is formatted with format_price first and then wrapped by yuan_content.
		String price = String.format(mResources.getString(R.string.format_price), mtotalPrice);
		mtvPrice.setText(String.format(mResources.getString(R.string.yuan_content), price));
		// emailGet acts only when isLocal is true, so isLocal is forced to true first; emailGet
		// then flips it to false and applies the email styling. When the extra is true, loacalGet
		// finds isLocal already true and changes nothing.
		if (!isLocal) {
			isLocal = true;
			emailGet();
		} else {
			loacalGet();
		}
	}

	/**
	 * Switches to local mode: shows the local underline, darkens the local label, greys the email
	 * label and shows the hint. It does nothing if the mode is already local, so repeated taps
	 * have no effect.
	 */
	private void loacalGet() {
		if (!isLocal) {
			isLocal = true;
			setClickResult(View.VISIBLE, R.color.black, R.color.gray, View.GONE);
			mtvHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The mirror of loacalGet: it acts only when leaving local mode, hiding the local underline
	 * and the hint.
	 */
	private void emailGet() {
		if (isLocal) {
			isLocal = false;
			setClickResult(View.GONE, R.color.gray, R.color.black, View.VISIBLE);
			mtvHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Arguments are the underline visibilities and the label color resource ids; the ids are
	 * resolved through mResources.
	 */
	private void setClickResult(int localLineVisibility, int localColor, int emailColor, int emailLineVisibility) {
		mtvLocalHeng.setVisibility(localLineVisibility);
		mtvLocal.setTextColor(mResources.getColor(localColor));
		mtvEmail.setTextColor(mResources.getColor(emailColor));
		mtvEmailHeng.setVisibility(emailLineVisibility);
	}

	/**
	 * On success opens InvoiceSuccessUI, passing the current mode as isLocal; otherwise shows the
	 * response's description through errorCue.
	 */
	private void resultApply(String jsonResult) {
		if (JsonUtil.checkSuccess(jsonResult, JsonDataPojo.class)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLocal", isLocal);
			IntentUtil.sendIntent(this, InvoiceSuccessUI.class, bundle);
		} else {
			errorCue(JsonUtil.getDesc(jsonResult, JsonDataPojo.class));
		}
	}

	@Override
	public void manageAllClickEvents(View v) {
		// Proceeds only when the view is non-null and CommonUtil.isFastDoubleClick returns true.
		if (v == null || !CommonUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.title_return:
				finish();
				break;
			case R.id.rl_local_get:
				loacalGet();
				break;
			case R.id.rl_email_get:
				// Email is offered only for totals of at least 200.00: 150.00 shows a toast and
				// keeps the mode, while 200.00 runs emailGet.
				if (mtotalPrice < 200.00) {
					hintUtil.showToastShort(this, R.string.email_up_hint);
					break;
				}
				emailGet();
				break;
			case R.id.et_area:
				// isLoaded becomes true only when mHandler handles MSG_LOAD_SUCCESS from the
				// parsing thread; before that a toast is shown instead of the picker.
				if (isLoaded) {
					showPickerView();
				} else {
					hintUtil.showToastShort(this, R.string.init_city_data);
				}
				break;
			case R.id.et_area_detail:
				// The detail field takes focus and opens the keyboard only after a region has been
				// picked into mTvArea, so the combined address starts with a region.
				String areaText = mTvArea.getText().toString();
				if (!StringUtil.isEmpty(areaText)) {
					mEtAreaDetail.setFocusable(true);
					mEtAreaDetail.setFocusableInTouchMode(true);
					mEtAreaDetail.requestFocus();
					mEtAreaDetail.requestFocusFromTouch();
					KeyBoardUtils.showSoftInput(this);
				} else {
					hintUtil.showToastShort(this, R.string.choice_city_first);
				}
				break;
			case R.id.tv_explain:
				hintUtil.showToastShort(this, R.string.invoice_explain_hint);
				break;
			case R.id.tv_get:
				requestGet();
				break;
		}
	}

	/**
	 * 提供发票
	 */
	private void requestGet() {
		// Local mode sends only the token, paId and tranIdList; the email path adds the recipient
		// fields after validation.
		if (isLocal) {
			// 云看见
			ApiUtil.fApplyInvoice(new MyResponseListener(), mACache.getAsString("token"), mPaId, tranIdList);
		} else {
			// 邮箱
			requestByEmail();
		}
	}

	/**
	 * 网络请求-邮箱领取
	 */
	private void requestByEmail() {
		// Checks run in this order and stop at the first failure, each with its own errorCue
		// message: tranIdList, then name, then phone, then address detail.
		if (StringUtil.isEmpty(tranIdList)) {
			errorCue(R.string.tranIdList_null);
			return;
		}
		String name = mEtAddressee.getText().toString();
		if (StringUtil.isEmpty(name)) {
			errorCue(R.string.email_name);
			return;
		}
		if (!StringUtil.checkAccountMark(name)) {
			errorCue(R.string.email_name_error);
			return;
		}
		String phone = mEtEmailPhone.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			errorCue(R.string.email_phone_hint);
			return;
		}
		if (!StringUtil.validateMobile(phone)) {
			errorCue(R.string.email_phone_error_hint);
			return;
		}
		String areaDetail = mEtAreaDetail.getText().toString();
		if (StringUtil.isEmpty(areaDetail)) {
			errorCue(R.string.email_area_detail_hint);
			return;
		}
		if (!StringUtil.checkAccountMark(areaDetail)) {
			errorCue(R.string.email_area_detail_hint_error);
			return;
		}
		// The sent address is the picked region text followed directly by the typed detail, so a
		// picked "AB" and a typed "C" give "ABC". Name and address pass through
		// StringUtil.transformCode, while the phone is sent as typed.
		StringBuilder builder = new StringBuilder();
		areaDetail = builder.append(mTvArea.getText().toString()).append(areaDetail).toString();
		ApiUtil.fApplyInvoice(new MyResponseListener(), mACache.getAsString("token"), mPaId, tranIdList, StringUtil.transformCode(name),
				phone, StringUtil.transformCode(areaDetail));
	}


	/**
	 * Codes the parsing thread posts to mHandler.
	 */
	private static final int MSG_LOAD_SUCCESS = 0x0002;
	private static final int MSG_LOAD_FAILED = 0x0003;
	/**
	 * Created once by threadInitData; the null check prevents a second parsing thread within this
	 * activity.
	 */
	private Thread thread;
	/**
	 * Created during field initialisation with no explicit Looper, so it binds to the thread that
	 * builds the activity. MyCallback runs there, including for messages posted from the parsing
	 * thread.
	 */
	private final Handler mHandler = new Handler(new MyCallback());
	private boolean isLoaded = false;
	/**
	 * The three picker levels stay index-aligned: options2Items.get(p) holds the city names of
	 * province p, and options3Items.get(p).get(c) holds the areas of city c in that province.
	 */
	private ArrayList<JsonBean> options1Items = new ArrayList<>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

	private void threadInitData() {
		if (thread == null) {
			//如果已创建就不再重新创建子线程了

			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 写子线程中的操作,解析省市区数据
					initJsonData();
				}
			});
			// 必须调用该方法,线程才会执行
			thread.start();
		}
	}

	/**
	 * Runs on the background thread: it parses the asset, then builds the second and third levels
	 * for each province in the same order as options1Items.
	 */
	private void initJsonData() {
		//解析数据

		GetJsonDataUtil getJson = new GetJsonDataUtil();
		String JsonData = getJson.getJson(this, "province.json");//获取assets目录下的json文件数据

		ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

		/**
		 * 添加省份、市、地区数据
		 *
		 * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
		 * PickerView会通过getPickerViewText方法获取字符串显示出来。
		 */
		options1Items = jsonBean;

		// options2Items and options3Items are appended to rather than cleared, so this relies on
		// running once per activity.
		for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
			ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
			ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

			for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
				String cityName = jsonBean.get(i).getCityList().get(c).getName();
				cityList.add(cityName);//添加城市
				ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

				//如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
				if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
					city_AreaList.add("");
				} else {
					city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
				}
				province_AreaList.add(city_AreaList);//添加该省所有地区数据
			}

			/**
			 * 添加城市数据
			 */
			options2Items.add(cityList);

			/**
			 * 添加地区数据
			 */
			options3Items.add(province_AreaList);
		}

		// After this message, MyCallback sets isLoaded and the area field can open the picker.
		mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

	}

	/**
	 * Converts each array element to a JsonBean with Gson. On any exception it posts
	 * MSG_LOAD_FAILED and returns the entities parsed before the failure, possibly none, rather
	 * than null.
	 */
	public ArrayList<JsonBean> parseData(String result) {//Gson 解析
		ArrayList<JsonBean> detail = new ArrayList<>();
		try {
			JSONArray data = new JSONArray(result);
			Gson gson = new Gson();
			for (int i = 0; i < data.length(); i++) {
				JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
				detail.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
		}
		return detail;
	}

	/**
	 * Hides the keyboard, then shows a three-level picker over the parsed lists.
	 */
	private void showPickerView() {// 弹出选择器

		KeyBoardUtils.hideSoftInput(this);

		OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				//返回的分别是三个级别的选中位置
				StringBuilder builder = new StringBuilder();
				// The three selected names are joined with no separator: indices 0, 1, 0 give
				// province 0's name, then its city 1, then that city's first area. A city without
				// areas adds the empty string.
				String tx = builder.append(options1Items.get(options1).getPickerViewText())
						.append(options2Items.get(options1).get(options2))
						.append(options3Items.get(options1).get(options2).get(options3)).toString();
				LogUtil.e("showPickerView", tx);
				mTvArea.setText(tx);
			}
		}).setTitleText(mResources.getString(R.string.city_title))
				.setDividerColor(Color.BLACK)
				.setTextColorCenter(Color.BLACK) //设置选中项文字颜色
				.setContentTextSize(20)
				.build();
		pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
		pvOptions.show();
	}

	/**
	 * POSTING mode runs this on the posting thread; the scroll is posted to the view and runs 100
	 * ms later.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void getKeyBorad(EventKeyBoard event) {
		if (event != null && event.isActive()) {
			mCustomScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scrolls to 200 px past the bottom of the tv_get view.
					mCustomScrollView.scrollTo(0, mtvGet.getBottom() + 200);
				}
			}, 100);
		}
	}


	private class MyCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Handles the two load codes from the parsing thread and 10000036, a what value
			// MyResponseListener forwards, whose msg.obj holds the response JSON.
			switch (msg.what) {
				case MSG_LOAD_SUCCESS:
					LogUtil.e("InvoiceDtail", "MSG_LOAD_SUCCESS");
					isLoaded = true;
					break;
				case MSG_LOAD_FAILED:
					LogUtil.e("InvoiceDtail", "MSG_LOAD_FAILED");
					break;
				case 10000036:
					resultApply(msg.obj.toString());
					break;
			}
			return true;
		}
	}

	/**
	 * Each instance shows the loading dialog when constructed, and requestGet and requestByEmail
	 * build one per request. onSucceed forwards the body to mHandler and dismisses the dialog;
	 * failures use the base class handling.
	 */
	public class MyResponseListener extends MyBaseActivity.BaseResponseListener {

		public MyResponseListener() {
			showLoadingDL(R.string.loading_data, true);
		}

		@Override
		public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response response) {
			HandleUtil.sendMessage(mHandler, response.get(), what);
			dismissLoadingDL();
		}


	}
}
