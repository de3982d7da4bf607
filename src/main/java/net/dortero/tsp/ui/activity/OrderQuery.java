/*
 * Shows the unpaid charges for one plate number and lets the user pay them. A pull-to-refresh
 * starts the plate-charging query. MyResponseListener posts each reply body to mHandler, and
 * MyCallback routes it by its what code to a parsing method. Paying places an order first:
 * directly when nothing is owed, otherwise after a pay-type choice arrives over EventBus, and then
 * through Alipay or WeChat via PayUtil. A success reported by either channel, or a return to the
 * screen after a dialog choice, checks the record state by mTradeNumIn and closes the screen once
 * that succeeds.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.adapter.AdapterOrderQuery;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.PayUtil;
import net.dortero.tsp.common.utils.SafeDialogOper;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.common.views.dialog.DialogChoicePayType;
import net.dortero.tsp.interfaces.OnRefreshListener;
import net.dortero.tsp.pojo.OrderQueryPojo;
import net.dortero.tsp.pojo.OrderUploadPojo;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.TransInfo;
import net.dortero.tsp.pojo.event.EventChoicePayType;
import net.dortero.tsp.pojo.json.AlipayPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.pojo.json.WechatPayPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderQuery extends MyBaseActivity implements OnRefreshListener {
    public static final String TAG = "OrderQuery";

    /**
     * Key of the intent extra read in init; without any extras no query runs and payUtil stays
     * null.
     */
    public static final String tag_plate_num = "plate_num";//车牌号

    /**
     * Built with the looper of the thread constructing the activity, so MyCallback handles every
     * forwarded reply on that thread.
     */
    private final Handler mHandler = new Handler(new MyCallback());
    @InjectView(id = R.id.custom_load_data)
    private LoadDataLayout mLoadDataLayout;//加载框
    @InjectView(id = R.id.refresh_list)
    private PullToRefreshView mRefreshView;//刷新框

    @InjectView(id = R.id.lv_no_pay)
    private ListView mLvNoPay;
    @InjectView(id = R.id.tv_pay_cost)
    private TextView mTvPayCost;
    @InjectView(id = R.id.tv_pay_now, click = "manageAllClickEvents")
    private TextView mTvPayNow;

    /**
     * The three footer views are found in listAddFooter and filled by showView.
     */
    private TextView mTvTotalCost;
    private TextView mTvCardCost;
    private TextView mTvMonthCost;


    /**
     * Holds the billings and bePaiding items of the latest query; it is cleared on each refresh
     * and sent whole as transInfos when an order is placed.
     */
    private List<TransInfo> mTempTrans = new ArrayList<>();//需要支付的订单
    private AdapterOrderQuery mAdapterOrderQuery;
    private String mPlateNum;//车牌号
    private double mPayCost;//出车费用
    /**
     * Set only while null, from the first item's paId plus "_" and PayUtil.getRecordNum(), so it
     * survives later refreshes; it is the order number for placing the order and for both payment
     * channels.
     */
    private String mTradeNum;//订单号
    /**
     * Overwritten with the first item's orderNo on every successful query and used only for the
     * record-state check.
     */
    private String mTradeNumIn;//单个订单号

    /**
     * 3 when nothing is owed, otherwise the type chosen in the dialog; judgepayStyle compares it
     * with the RecordPojo constants.
     */
    private int mPayType;//支付类型
    private PayUtil payUtil;//支付util
    /**
     * Set when a dialog choice places an order, so onRestart checks the record state once on
     * return; payment callbacks clear it before their own check so it is not repeated.
     */
    private boolean isJumpPay = false;
    private DialogChoicePayType mDialogChoicePayType;

    /**
     * Start of the five-minute window in which a pay-type choice is accepted; each refresh
     * restarts it.
     */
    private long mLastTime = System.currentTimeMillis();//最后时间


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_order_query);

        EventBusUtils.register(this);

        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Flag is cleared before the request so a further restart does not query again.
        if (isJumpPay) {
            isJumpPay = false;
            requestqRecordStateByTradeNo();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void init() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.order_query));

        // Starts with null data; manageAllClickEvents ignores the pay button while getData() is
        // null.
        mAdapterOrderQuery = new AdapterOrderQuery(this, null);
        mLvNoPay.setAdapter(mAdapterOrderQuery);

        listAddFooter();

        mRefreshView.setRefreshListener(this);
        mRefreshView.setIsUpdate(false);

        Bundle bundle = getIntent().getExtras();
        // Without extras, mPlateNum stays null, the list keeps its first state and no PayUtil
        // instance exists.
        if (bundle != null) {
            mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
            mPlateNum = bundle.getString(tag_plate_num);

            //初始化订单数据
            mRefreshView.headerRefreshing();

            //初始化支付
            payUtil = PayUtil.getInstance(this, iwxapi, mACache, new MyResponseListener(), mHandler);
        }


    }


    private void listAddFooter() {
        View view = getLayoutInflater().inflate(R.layout.list_end, null);
        mTvTotalCost = (TextView) view.findViewById(R.id.tv_total_cost);
        mTvCardCost = (TextView) view.findViewById(R.id.tv_card_cost);
        mTvMonthCost = (TextView) view.findViewById(R.id.tv_month_cost);

        // Footer is attached once, before any data, and keeps its text across refreshes until
        // showView overwrites it.
        mLvNoPay.addFooterView(view);
    }


    /**
     * Bridges network callbacks to mHandler so each reply is parsed by MyCallback under the
     * request's what code.
     */
    public class MyResponseListener extends BaseResponseListener {


        public MyResponseListener(LoadDataLayout mLoadDataLayout) {
            super(mLoadDataLayout);
        }

        public MyResponseListener() {
            super();
        }

        /**
         * 请求开始
         */
        @Override
        public void onStart(int what) {

        }

        /**
         * 请求成功
         */
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Body goes as the message object with the request's what code; MyCallback calls
            // toString() on it.
            HandleUtil.sendMessage(mHandler, response.get(), what);

        }


    }

    private void requestData() {

        if (!StringUtil.isEmpty(mPlateNum)) {
            // Query sends the cached "token" together with the plate number.
            ApiUtil.fPlateChargingNew(new MyResponseListener(mLoadDataLayout)
                    , mACache.getAsString("token")
                    , mPlateNum);
        } else {
            LogUtil.e(TAG, "plateNum ==== null");
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        mLastTime = System.currentTimeMillis();
        // Clearing first keeps dealData from appending a second copy of the same items.
        if (mTempTrans.size() > 0) {
            mTempTrans.clear();
        }
        requestData();

    }

    @Override
    public void onLoading(PullToRefreshView view) {

    }


    private void getPlateCharging(String json) {
        // On failure the server's desc is shown when it parses, else a fixed error; both failure
        // paths set the layout to EMPTY.
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            OrderQueryPojo orderQueryPojo = JsonUtil.getData(json, OrderQueryPojo.class);
            if (orderQueryPojo != null) {
                dealData(orderQueryPojo);
            } else {
                mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                errorCue(R.string.mqtt_receive_error);
            }

        } else {
            mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
            ResultPojo resultPojo = JsonUtil.getRes(json, JsonDataPojo.class);
            if (resultPojo != null) {
                errorCue(resultPojo.getDesc());
            } else {
                errorCue(R.string.error_taking_car);
            }
        }
    }

    private void dealData(OrderQueryPojo orderQueryPojo) {
        List<TransInfo> billings = orderQueryPojo.getBillings();
        // Billings are added before bePaiding, so the first item, whose numbers feed mTradeNum and
        // mTradeNumIn, comes from billings whenever any exist.
        if (billings != null && billings.size() > 0) {
            mTempTrans.addAll(billings);
        }

        List<TransInfo> bePaiding = orderQueryPojo.getBePaiding();
        if (bePaiding != null && bePaiding.size() > 0) {
            mTempTrans.addAll(bePaiding);
        }

        if (mTempTrans.size() > 0) {
            TransInfo transInfo = mTempTrans.get(0);
            if (transInfo != null) {
                // Once set, the same trade number is reused for every later order from this
                // screen.
                if (mTradeNum == null) {
                    mTradeNum = transInfo.getPaId() + "_" + PayUtil.getRecordNum();
                }

                mTradeNumIn = transInfo.getOrderNo();
                showView(orderQueryPojo);

                // Adapter is refreshed only when the first item is non-null; otherwise the list
                // keeps its old data.
                mAdapterOrderQuery.refreshData(mTempTrans);
            }


        } else {
            mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
        }
    }

    private void showView(OrderQueryPojo orderQueryPojo) {
        // Amount to pay is taken as reported by the server, not summed from the items.
        mPayCost = orderQueryPojo.getPayCost();

        mTvTotalCost.setText(StringUtil.formatString(mResources, R.string.money, StringUtil.getDoubleMoney(orderQueryPojo.getTotalCost())));
        mTvCardCost.setText(StringUtil.formatString(mResources, R.string._money, StringUtil.getDoubleMoney(orderQueryPojo.getCardCost())));
        mTvMonthCost.setText(StringUtil.formatString(mResources, R.string._money, StringUtil.getDoubleMoney(orderQueryPojo.getMonthCost())));


        mTvPayCost.setText(StringUtil.formatString(mResources, R.string.money, StringUtil.getDoubleMoney(orderQueryPojo.getPayCost())));

    }


    @Override
    public void manageAllClickEvents(View view) {
        // Handling goes on only when CommonUtil.isFastDoubleClick() returns true.
        if (view != null && CommonUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.title_return:
                    finish();
                    break;
                case R.id.tv_pay_now://立即还款
                    if (mAdapterOrderQuery.getData() != null) {
                        // With mPayCost 0 the order is placed at once with type 3, no dialog is
                        // shown and isJumpPay stays false.
                        if (mPayCost > 0) {//待支付费用大于0
                            if (mDialogChoicePayType == null) {
                                mDialogChoicePayType = new DialogChoicePayType(this);
                            }
                            SafeDialogOper.safeShowDialog(mDialogChoicePayType);

                        } else {//等于0
                            mPayType = 3;
                            requestFPlaceOrder();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EventBus获取信息
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getEventChoicePayType(EventChoicePayType eventChoicePayType) {
        if (eventChoicePayType != null) {
            long currentTime = System.currentTimeMillis();
            // Window is 5 * 60 * 1000 = 300000 ms; a choice 301000 ms after the last refresh only
            // shows order_no_pay, and the user must refresh again.
            if ((currentTime - mLastTime) < 5 * 60 * 1000) {//五分钟之内
                isJumpPay = true;
                mPayType = eventChoicePayType.getType();
                requestFPlaceOrder();
            } else {
                hintUtil.showToastShort(this, R.string.order_no_pay);
            }


        }

    }

    /**
     * 提交订单
     */
    private void requestFPlaceOrder() {
        OrderUploadPojo orderUploadPojo = new OrderUploadPojo();
        orderUploadPojo.setOrderNo(mTradeNum);
        orderUploadPojo.setPayCost(mPayCost);
        orderUploadPojo.setPayStyle(mPayType);
        orderUploadPojo.setPlateNum(mPlateNum);
        orderUploadPojo.setTransType(2);
        // Whole list of queried items goes with the order, with transType fixed at 2.
        orderUploadPojo.setTransInfos(mTempTrans);


        // fastjson turns the pojo's getters into the JSON body sent as the order.
        String orderJson = JSON.toJSONString(orderUploadPojo);

        ApiUtil.fPlaceOrder(new MyResponseListener(), mACache.getAsString("token"), orderJson);
    }

    private void resultCmtTakeCar(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {

            // Success with nothing owed ends the flow here; otherwise payment starts with the
            // chosen type.
            if (mPayCost > 0) {//待支付费用大于0
                judgepayStyle();
            } else {//直接支付
                hintUtil.showToastShort(this, R.string.pay_success);
                finish();
            }


        } else {
            ResultPojo res = JsonUtil.getRes(json, JsonDataPojo.class);
            if (res != null) {
                errorCue(res.getDesc());
            } else {
                errorCue(R.string.trade_no_false);
            }

        }
    }


    private void judgepayStyle() {
        // Any other type, such as 3, does nothing more after the order is placed.
        switch (mPayType) {
            case RecordPojo.PAY_TYPE_ZHIFUBAO://支付宝
                zhiFuBaoPay();
                break;
            case RecordPojo.PAY_TYPE_WEIXIN://微信支付
                weiXinPay();
                break;
            default:

                break;

        }

    }

    private void zhiFuBaoPay() {
        // Amount goes as String.valueOf of the double, for example 12.5 gives "12.5".
        payUtil.payByAlipay(mResources.getString(R.string.pay_content_palte_num), mResources.getString(R.string.take_record_pay), String.valueOf(mPayCost), mTradeNum);
    }

    private void zhiFuBaoResult(String json) {
        AlipayPojo alipayPojo = new AlipayPojo(json);

        String resultStatus = alipayPojo.getResultStatus();
        LogUtil.d(TAG, "zhiFuBaoResult   " + resultStatus);


        // Only status "9000" leads to the record check; any other status is just logged.
        if (TextUtils.equals(resultStatus, "9000")) {//支付成功

            isJumpPay = false;
            requestqRecordStateByTradeNo();

        }

    }

    private void weiXinPay() {
        boolean isPay;
        // 微信客户端是否支持支付接口
        if (iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
            isPay = true;
        } else {
            isPay = false;
        }

        // Client must report a supported API level at least Build.PAY_SUPPORTED_SDK_INT, or
        // pay_support is shown and nothing is sent.
        if (!isPay) {
            errorCue(R.string.pay_support);
            return;
        }


        // Rounding avoids float truncation: 12.34 * 100 is 1233.9999999999998, which rounds to
        // 1234 fen, while a plain cast would give 1233.
        int payTotalFee = (int) Math.round(mPayCost * 100);//微信传入的支付金额,以分位单位
        payUtil.payByWechat(mTradeNum, payTotalFee);
    }

    private void resultWeiXin(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            WechatPayPojo wPayPojo = JsonUtil.getData(json, WechatPayPojo.class);


            try {
                // Sign is computed locally before the request goes to WeChat; any exception here,
                // including a null wPayPojo, ends in pay_false.
                wPayPojo.setSign(PayUtil.getWechatPaySign(wPayPojo));
                payUtil.sendReq(wPayPojo);
            } catch (Exception e) {
                e.printStackTrace();
                errorCue(R.string.pay_false);

            }


        }
    }

    /**
     * EventBus 微信支付结果
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventWXPayResult(BaseResp baseResp) {
        LogUtil.d(TAG, "onEventWXPayResult    " + baseResp.errCode);

        // Only ERR_OK triggers the record check; cancel and error codes are just logged.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK://微信支付成功
                isJumpPay = false;
                requestqRecordStateByTradeNo();
                break;
            default:

                break;
        }

    }


    private class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes: 10000037 plate query, 10000038 order placement, PayUtil.WHAT_ALIPAY Alipay
            // result, 110000 WeChat prepay, 11113 record state.
            switch (msg.what) {
                case 10000037://订单查询
                    // Header refresh ends before parsing so the refresh indicator stops on
                    // failures too.
                    mRefreshView.onHeaderRefreshComplete();
                    getPlateCharging(msg.obj.toString());
                    break;
                case 10000038:
                    resultCmtTakeCar(msg.obj.toString());
                    break;
                case PayUtil.WHAT_ALIPAY:
                    zhiFuBaoResult(msg.obj.toString());
                    break;
                case 110000://微信预支付
                    resultWeiXin(msg.obj.toString());
                    break;

                case 11113:
                    resultRecordStateByTradeNo(msg.obj.toString());
                    break;
            }
            // Returning true marks every message handled, unknown codes included.
            return true;
        }
    }


    private void requestqRecordStateByTradeNo() {

        // Nothing is sent while no query has set mTradeNumIn; 11113 is the what code routed back
        // to resultRecordStateByTradeNo.
        if (!StringUtil.isEmpty(mTradeNumIn)) {
            ApiUtil.qRecordStateByTradeNo(new MyResponseListener(), mACache.getAsString("token"), mTradeNumIn, 11113);
        }

    }


    private void resultRecordStateByTradeNo(String json) {

        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            // Success closes the screen; failure keeps it open so the user can try again.
            finish();
            hintUtil.showToastShort(this, R.string.pay_success);
        } else {
            dismissLoadingDL();
            hintUtil.showToastShort(this, R.string.pay_false);
        }
    }


}
