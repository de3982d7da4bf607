/*
 * Shows the payment screen for a parking record and takes the user through paying for it. A record
 * is either a seat reservation (detail_type 1) or a car retrieval. The user picks WeChat, Alipay
 * or a month card, and can also pick a coupon. Pressing pay submits the order to the server, opens
 * the external payment where one is needed, checks the trade's state by its trade number, and then
 * waits for an MQTT event to confirm the lock or retrieval. Every network reply goes through
 * MyResponseListener.onSucceed to mHandler, tagged with its request code, and MyCallback
 * dispatches it by that code. Most methods share mRecord, couponPojo, mPayStyle, tradeNum,
 * isJumpPay and isClose.
 */
package net.dortero.tsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.PayUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.common.views.CancelDialog;
import net.dortero.tsp.common.views.CircleImageView;
import net.dortero.tsp.pojo.CouponPojo;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.json.AlipayPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.pojo.json.WechatPayPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements CancelDialog.DialogListener so that the no-argument onConfirm, fired from the
 * plate-binding dialog, can submit the plate number.
 */
public class PaymentUINew extends MyBaseActivity implements CancelDialog.DialogListener {
    public static final String TAG = "PaymentUINew";

    @InjectView(click = "manageAllClickEvents", id = R.id.wechat_img)
    private ImageView wechatBtn;
    @InjectView(id = R.id.alipay_img_text)
    private TextView alipay_img_text;
    @InjectView(click = "manageAllClickEvents", id = R.id.card_img)
    private ImageView cardBtn;
    @InjectView(click = "manageAllClickEvents", id = R.id.alipay_img)
    private ImageView alipayBtn;
    @InjectView(click = "manageAllClickEvents", id = R.id.ll_coupon_card_click)
    private RelativeLayout ll_coupon_card_click;
    @InjectView(id = R.id.wechat_img_text)
    private TextView wechat_img_text;
    @InjectView(id = R.id.card_img_text)
    private TextView card_img_text;
    @InjectView(id = R.id.ps_name)
    private TextView psTV;
    @InjectView(id = R.id.pa_name)
    private TextView paTV;
    @InjectView(id = R.id.ps_level)
    private TextView levelTV;
    @InjectView(id = R.id.ps_type)
    private TextView typeTV;
    @InjectView(id = R.id.pay_cost)
    private TextView costTV;
    @InjectView(id = R.id.pay_fact)
    private TextView factTV;
    @InjectView(id = R.id.pay_fact_little)
    private TextView pay_fact_little;
    @InjectView(id = R.id.pay_sum_title)
    private TextView sumTitle;
    @InjectView(id = R.id.logo)
    private CircleImageView head_view;
    @InjectView(click = "manageAllClickEvents", id = R.id.pay_button)
    private TextView payBtn;
    @InjectView(id = R.id.pick_tag_wechat)
    private ImageView wechatTag;
    @InjectView(id = R.id.pick_tag_alipay)
    private ImageView alipayTag;
    @InjectView(id = R.id.pick_tag_card)
    private ImageView cardTag;
    @InjectView(id = R.id.tag_money)
    private TextView tag_money;
    @InjectView(id = R.id.coupon_cost)
    private TextView coupon_cost;
    @InjectView(id = R.id.coupon_card_content)
    private TextView coupon_card_content;
    @InjectView(id = R.id.record_state)
    private TextView stateTV;
    @InjectView(id = R.id.type_layout)
    private LinearLayout type_layout;
    @InjectView(id = R.id.ll_coupon_card)
    private RelativeLayout ll_coupon_card;
    @InjectView(id = R.id.ll_seat_positon)
    private LinearLayout ll_seat_positon;
    @InjectView(id = R.id.pay_layout_ll)
    private LinearLayout pay_layout_ll;
    @InjectView(id = R.id.ll_pay_button)
    private LinearLayout ll_pay_button;
    @InjectView(id = R.id.title_layout)
    private LinearLayout title_layout;
    @InjectView(id = R.id.time_bar_ll)
    private LinearLayout time_bar_ll;
    @InjectView(id = R.id.end_date)
    private TextView end_date;
    @InjectView(id = R.id.end_time)
    private TextView end_time;
    @InjectView(id = R.id.begin_date)
    private TextView begin_date;
    @InjectView(id = R.id.begin_time)
    private TextView begin_time;
    @InjectView(id = R.id.iv_btn_next_disabled)
    private ImageView btn_next_disabled;
    @InjectView(id = R.id.pay_type)
    private TextView pay_type;
    @InjectView(id = R.id.park_type_num)
    private LinearLayout park_type_num;
    @InjectView(id = R.id.tv_park_type)
    private TextView tv_park_type;
    @InjectView(id = R.id.tv_code_text)
    private TextView tv_code_text;
    @InjectView(id = R.id.pay_hint)
    private TextView pay_hint;
    @InjectView(id = R.id.tv_code)
    private TextView tv_code;
    @InjectView(id = R.id.ll_tradeNo)
    private LinearLayout ll_tradeNo;
    @InjectView(id = R.id.tv_tradeNo)
    private TextView tv_tradeNo;
    @InjectView(click = "manageAllClickEvents", id = R.id.tv_invoice_inter)
    private TextView tv_invoice_inter;

    /**
     * Arrives as the "record" extra and is changed in place (pay cost, card amount, trade number,
     * pay style, pay time) before it is sent to the server or passed to the next screen.
     */
    private RecordPojo mRecord;
    /**
     * Read with getInt, so a missing key gives 0 and the screen runs in retrieval mode; only 1
     * selects reservation mode in isReserve.
     */
    private Integer detailType;
    /**
     * Falls back to the record's pNum when no "input_code" extra is given; a value longer than 6
     * characters puts the screen in plate-number mode.
     */
    private String inputCode;
    /**
     * 0 means no payment method has been chosen yet. It is set by taps, by payMoney when a coupon
     * covers the whole cost, and by resultUseCards when a card applies.
     */
    private int mPayStyle;
    private boolean isPlateNum;
    /**
     * Built once per screen, so the submitted order, the payment request and the later status
     * query all refer to the same trade.
     */
    private String tradeNum;

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity;
     * network replies and delayed navigation messages are therefore handled there.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    /**
     * Set when the user pays with WeChat or Alipay, so that leaving for the payment app is
     * recognised in onPause and onRestart. It is cleared as soon as a payment result or MQTT event
     * arrives, which stops a duplicate status query.
     */
    private boolean isJumpPay = false;

    /**
     * The chosen coupon or card. In payMoney, type 2 makes the amount due zero, while any other
     * type subtracts its amount from the total cost.
     */
    private CouponPojo couponPojo;

    private PayUtil payUtil;

    /**
     * True while the screen is closing or opening its own coupon picker, so that onPause leaves
     * the MQTT connection alone.
     */
    private boolean isClose = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus is registered before init so the WeChat result event can reach
        // onEventWXPayResult; it is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_retrieval_detail_danging);
        EventBusUtils.register(this);
        init();
    }


    private void init() {
        // PayUtil receives this screen's listener and handler, so Alipay results come back as
        // PayUtil.WHAT_ALIPAY messages to MyCallback.
        payUtil = PayUtil.getInstance(this, iwxapi, mACache, new MyResponseListener(), mHandler);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mRecord = (RecordPojo) bundle.getSerializable("record");
            detailType = bundle.getInt("detail_type");
            String temp = bundle.getString("input_code");
            // If the bundle holds no "input_code", the code shown is the record's pNum.
            inputCode = temp == null ? mRecord.getpNum() : temp;

            // The trade number is the park id, an underscore, then PayUtil.getRecordNum().
            tradeNum = mRecord.getPaId() + "_" + PayUtil.getRecordNum();
            /**
             * 停车场数据
             */
            paTV.setText(mRecord.getPaName());
            /**
             * 车位信息
             */
            psTV.setText(mRecord.getPsName());
            /**
             * 车位参考价格
             */
            levelTV.setText((mRecord.getPlName()));
            typeTV.setText((mRecord.getPsTypeName()));
            // The logo URL is the fixed host followed by the record's logo path.
            ImageUtil.displayImage(ImageLoader.getInstance(), head_view, "http://files.example/" + mRecord.getLogoPath());

            String eTime = mRecord.getEndTime();
            String bTime = mRecord.getBeginTime();
            // The begin and end times are formatted only when present, so a record without one
            // keeps the layout's default text.
            if (eTime != null) {
                end_date.setText(TimeUtil.getTypeYYYY(eTime));
                end_time.setText(TimeUtil.getTypeHH(eTime));
            }
            if (bTime != null) {
                begin_date.setText(TimeUtil.getTypeYYYY(bTime));
                begin_time.setText(TimeUtil.getTypeHH(bTime));
            }

            /**
             * 总费用
             */
            costTV.setText(String.format(mResources.getString(R.string.money), String.valueOf(mRecord.getTotalCost())));

            // Retrieval mode: the reservation time bar is hidden and the code row is shown.
            if (!isReserve()) {
                time_bar_ll.setVisibility(View.GONE);
                setTitle(baseLayout, topTV, returnBtn, this, mResources.getString(R.string.retrieval_detail_text));
                park_type_num.setVisibility(View.VISIBLE);
                if (inputCode != null) {
                    tv_code.setText(inputCode);
                    // A code longer than 6 characters counts as a plate number. For example, a
                    // 7-character code sets isPlateNum, relabels the row, shows the park type and
                    // hides the seat row; a 6-character code keeps the seat layout.
                    if (inputCode.length() > 6) {
                        isPlateNum = true;
                        tv_code_text.setText(R.string.plate_num);

                        // Park types 2, 3 and 4 each have their own label; any other value falls
                        // to default and shows the money_null string.
                        switch (mRecord.getPaType()) {
                            default:
                                tv_park_type.setText(R.string.money_null);
                                break;
                            case 2:
                                tv_park_type.setText(R.string.video_way_brake);
                                break;
                            case 3:
                                tv_park_type.setText(R.string.di_ci);
                                break;
                            case 4:
                                tv_park_type.setText(R.string.person);
                                break;
                        }
                        ll_seat_positon.setVisibility(View.GONE);
                    }
                }
                // State 3 shows the paying label and enables payment; any other state shows the
                // finished layout through takeCarPayed.
                if (mRecord.getState() == 3) {
                    stateTV.setText(mResources.getString(R.string.paying_text));
                    stateTV.setBackgroundResource(R.drawable.label_red);
                    pay_hint.setText(mResources.getString(R.string.pay_hint_taking));
                    // A record that already carries a card id (ccid > 0) is wrapped as a type 1
                    // coupon worth cardCost, and the card and coupon controls are locked. For
                    // example, a total of 10 and a cardCost of 4 leaves 6.0 to pay.
                    if (mRecord.getCcid() > 0) {
                        couponPojo = new CouponPojo();
                        couponPojo.setId(mRecord.getCcid());
                        couponPojo.setAmount(mRecord.getCardCost());
                        couponPojo.setType(1);
                        coupon_card_content.setText(mRecord.getCardName());

                        btn_next_disabled.setVisibility(View.GONE);
                        ll_coupon_card_click.setClickable(false);
                        int color = mResources.getColor(R.color.gray);
                        cardBtn.setImageResource(R.drawable.logo_card_month_disabled);
                        cardBtn.setClickable(false);
                        card_img_text.setTextColor(color);

                        double money = payMoney();
                        mRecord.setPayCost(money);
                        factTV.setText(String.valueOf(money));
                        // When the card covers the whole cost, the pay style becomes coupon and
                        // WeChat and Alipay are disabled (they are given the disabled card image),
                        // so only the pay button remains.
                        if (money <= 0) {
                            mPayStyle = RecordPojo.PAY_TYPE_COUPON;
                            wechatBtn.setImageResource(R.drawable.logo_card_month_disabled);
                            wechatBtn.setClickable(false);
                            alipayBtn.setImageResource(R.drawable.logo_card_month_disabled);
                            alipayBtn.setClickable(false);
                            wechat_img_text.setTextColor(color);
                            alipay_img_text.setTextColor(color);
                        }
                    } else {
                        // With no card on the record, the server is asked whether a card applies.
                        // resultUseCards either selects that card or falls back to
                        // requestBestCard.
                        requestUseCards();
                    }
                } else {
                    // For a finished retrieval, the trade number row is shown only when the record
                    // has one.
                    if (mRecord.getTrade_no() != null) {
                        ll_tradeNo.setVisibility(View.VISIBLE);
                        tv_tradeNo.setText(mRecord.getTrade_no());
                    }
                    takeCarPayed();
                }
            } else {
                /**
                 * 若为预约车位详情,一些界面显示更改
                 */

                setTitle(baseLayout, topTV, returnBtn, this, mResources.getString(R.string.record_pay_title));
                // Reservation records are forced to type 3 and state 3 before any submission.
                mRecord.setType(3);
                mRecord.setState(3);
                // The begin-to-end difference in milliseconds is passed to StringUtil.getTwo with
                // 60000 and 0, and the result, cast to int, fills the time_all label.
                int time = (int) StringUtil.getTwo(TimeUtil.getLongByYyyyHH(mRecord.getEndTime()) -
                        TimeUtil.getLongByYyyyHH(mRecord.getBeginTime()), 1000 * 60, 0);
                stateTV.setText(String.format(mResources.getString(R.string.time_all), time));
                stateTV.setBackgroundResource(R.drawable.label_blue);
                title_layout.setVisibility(View.GONE);
                sumTitle.setText(mResources.getString(R.string.reserve_cost_text));
                pay_fact_little.setText(mResources.getString(R.string.record_sum_text_little));

                // Cards are never usable for a reservation: the card click handler only reacts in
                // retrieval mode, so this disabled state stays.
                cardBtn.setClickable(false);
                cardBtn.setImageResource(R.drawable.logo_card_month_disabled);
                card_img_text.setTextColor(mResources.getColor(R.color.gray));

                // Reservations always start by fetching the best coupon for this park.
                requestBestCard();

            }
        }
    }


    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Every handled case calls msg.obj.toString(), so messages for these codes must carry
            // the reply body. Returning true marks every message as consumed.
            switch (msg.what) {
                case 10000006://使用成功
                    resultUseCards(msg.obj.toString());
                    break;
                case 10000008:
                    resultCmtTakeCar(msg.obj.toString());
                    break;
                case 10000029://绑定车牌
                    resultBindPlateNum(msg.obj.toString());
                    break;
                case 11113://获取支付状态
                    resultRecordStateByTradeNo(msg.obj.toString());
                    break;
                case PayUtil.WHAT_ALIPAY:
                    zhiFuBaoResult(msg.obj.toString());
                    break;
                case 110000:
                    resultWeiXin(msg.obj.toString());
                    break;
                case 11108:
                    resultBestCard(msg.obj.toString());
                    break;
                case 11106://订单
                    resultCmtReserveTran(msg.obj.toString());
                    break;
                case 100041:
                    // 100041 and 100042 are the delayed messages that judgeResult posts 3000 ms
                    // after a seat or park is refused; they leave for the map or main screen with
                    // the parkUnable flag.
                    Intent intent = new Intent(PaymentUINew.this, ParkingMapUI.class);
                    errorBack(intent);
                    break;
                case 100042:
                    intent = new Intent(PaymentUINew.this, MainUI.class);
                    errorBack(intent);
                    break;
            }
            return true;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        // While the external payment app is in front (isJumpPay) and the screen is not closing,
        // MQTT is disconnected. It is reconnected after the status query in
        // resultRecordStateByTradeNo, or in onDestroy.
        if (isJumpPay && !isClose) {
            MqttManager.getInstance(this).disConnect();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(TAG, "onRestart");
        // Returning from the payment app without a result callback triggers one status query by
        // trade number. Clearing isJumpPay first keeps later restarts from querying again, and a
        // reservation already confirmed (getReserveState) skips the query.
        if (isJumpPay && !CommonUtil.getReserveState()) {
            isJumpPay = false;

            ApiUtil.qRecordStateByTradeNo(new MyResponseListener(), mACache.getAsString("token"), tradeNum,
                    11113);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MQTT is reconnected on every destroy, undoing any disconnect made in onPause.
        MqttManager.getInstance(this).doConnect();
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onSpecialEvent(Activity act) {
        super.onSpecialEvent(act);
        // Marks the screen as closing so onPause does not disconnect MQTT.
        isClose = true;
    }


    //根据交易单号查询状态
    private void resultRecordStateByTradeNo(String object) {
        // Only trade state 1 is acted on, and any other successful state changes nothing. In plate
        // mode that state shows the paid dialog; otherwise the screen waits for the MQTT event,
        // marks a reservation as confirmed so onRestart will not query again, and shows the lock
        // hint.
        if (JsonUtil.checkSuccess(object, JsonDataPojo.class)) {
            int state = JsonUtil.getCheckSeat(object);
            switch (state) {
                case 1:
                    if (isPlateNum) {
                        showPayedDialog();
                    } else {
                        ReceiveMqttMessage();
                        if (isReserve()) CommonUtil.setReserveState(true);
                        changeContent(R.string.lock_to_up_hint);
                    }
                    break;
            }
        } else {
            dismissLoadingDL();
            hintUtil.showToastShort(this, R.string.pay_false);
        }
        // Reached on both success and failure, so MQTT is always back on after the check and the
        // confirmation event can arrive.
        MqttManager.getInstance(this).doConnect();

    }

    /**
     * Switches to the finished layout by hiding every payment control and showing the method used.
     */
    private void takeCarPayed() {
        /**
         * 取车完成或支付完成界面修改
         */
        stateTV.setText(mResources.getString(R.string.payed_text));
        stateTV.setBackgroundResource(R.drawable.label_gray);
        type_layout.setVisibility(View.VISIBLE);
        ll_coupon_card_click.setClickable(false);
        pay_layout_ll.setVisibility(View.GONE);
        ll_coupon_card.setVisibility(View.GONE);
        ll_pay_button.setVisibility(View.GONE);
        int payStyleText = CommonUtil.getPayStyleString(mRecord.getPayStyle());
        if (payStyleText != 0) pay_type.setText(mResources.getString(payStyleText));
        coupon_cost.setVisibility(View.VISIBLE);
        // A card payment shows money_null in place of both the discount and the total. Other
        // methods show the paid amount and then the coupon name, or, failing that, a positive card
        // amount.
        if (mRecord.getPayStyle() == RecordPojo.PAY_TYPE_CARD) {
            tag_money.setText(mResources.getString(R.string.money_null));
            costTV.setText(mResources.getString(R.string.money_null));
        } else {
            factTV.setText(String.valueOf(mRecord.getPayCost()));
            String coupName = mRecord.getCardName();
            if (!StringUtil.isEmpty(coupName)) {
                coupon_cost.setText(coupName);
            } else if (mRecord.getCardAmount() > 0) {
                coupon_cost.setText(String.format(mResources.getString(R.string.money),
                        String.valueOf(mRecord.getCardAmount())));
            }
        }
    }

    /**
     * 根据最优方式请求车卡
     */
    private void requestBestCard() {
        // Requests the best card for this park with type 1; the reply comes back under code 11108
        // to resultBestCard.
        Request<String> request = NoHttp.createStringRequest("https://api.example/api/app/card/fBestCard", RequestMethod.POST);
        request.add("token", mACache.getAsString("token"));
        request.add("paId", mRecord.getPaId());
        request.add("type", 1);

        HttpUtil.sendRequest(this, request, new MyResponseListener(), 11108);
    }

    /**
     * 根据最优方式返回车卡结果
     */
    private void resultBestCard(String object) {
        if (JsonUtil.checkSuccess(object, JsonDataPojo.class)) {
            // Only the first returned coupon is used. The amount due is recalculated only when
            // that coupon is non-null.
            couponPojo = JsonUtil.getDatas(object, CouponPojo.class).
                    get(0);
            if (couponPojo != null) {
                showCouponData(true);
            }
        } else {
            // On failure the coupon is cleared, so showCouponData charges the full total and shows
            // no card.
            couponPojo = null;
            showCouponData(false);
        }

    }

    /**
     * 请求是否有使用车卡
     */
    private void requestUseCards() {
        // Asks the server for a card usable at this park; the remaining arguments are passed as
        // they stand.
        ApiUtil.queryCards(new MyResponseListener(), mACache.getAsString("token"),
                mRecord.getPaId(), 2, 1, 1, 0);
    }

    /**
     * 使用车卡返回结果
     */
    private void resultUseCards(String object) {
        if (JsonUtil.checkSuccess(object, JsonDatasPojo.class)) {
            // Only the first returned card is considered. A successful reply whose first entry is
            // null changes nothing.
            CouponPojo cardPojo = JsonUtil.getDatas(object, CouponPojo.class).
                    get(0);
            if (cardPojo != null) {
                cardBtn.setClickable(true);
                cardBtn.setImageResource(R.drawable.logo_card_month_normal);
                card_img_text.setTextColor(mResources.getColor(R.color.black));

                cardTag.setVisibility(View.VISIBLE);
                wechatTag.setVisibility(View.GONE);
                alipayTag.setVisibility(View.GONE);
                coupon_cost.setVisibility(View.VISIBLE);
                ll_coupon_card.setVisibility(View.GONE);
                // A usable card becomes the pay style and the current coupon. The other method
                // tags and the coupon row are hidden, and the amount due shows money_null.
                mPayStyle = RecordPojo.PAY_TYPE_CARD;
                tag_money.setVisibility(View.GONE);
                ll_coupon_card_click.setClickable(false);
                factTV.setText(mResources.getString(R.string.money_null));
                couponPojo = cardPojo;
            }
        } else {
            // When no card applies, the card button is disabled and the best coupon is requested
            // instead.
            cardBtn.setClickable(false);
            tag_money.setVisibility(View.VISIBLE);
            cardBtn.setImageResource(R.drawable.logo_card_month_disabled);
            card_img_text.setTextColor(mResources.getColor(R.color.gray));
            requestBestCard();
        }
    }

    /**
     * Subtracts the current coupon from the total. For example, total 12.5 minus coupon 5 gives
     * getDoubleMoney(7.5), parsed back to 7.5. A coupon of 20 gives 0 and also switches the pay
     * style to coupon and hides the WeChat and Alipay tags. Type 2 gives 0 without changing the
     * style, and no coupon returns the total unchanged.
     */
    private double payMoney() {
        double money = mRecord.getTotalCost();
        if (couponPojo != null) {
            if (couponPojo.getType() == 2) {
                money = 0;
            } else {
                double cMoney = couponPojo.getAmount();
                if (cMoney < money) {
                    String payMoney = StringUtil.getDoubleMoney(money - cMoney);
                    money = Double.parseDouble(payMoney);
                } else {
                    money = 0;
                    alipayTag.setVisibility(View.GONE);
                    wechatTag.setVisibility(View.GONE);
                    mPayStyle = RecordPojo.PAY_TYPE_COUPON;
                }
            }
        }
        return money;
    }

    private void showCouponData(boolean isShow) {
        // The amount due is computed from couponPojo even when isShow is false, so callers clear
        // couponPojo first when no coupon should apply.
        double money = payMoney();
        double cardAmount = 0;
        if (isShow && couponPojo != null) {
            cardAmount = couponPojo.getAmount();
            coupon_card_content.setText(couponPojo.getName());
        } else {
            coupon_card_content.setText(mResources.getString(R.string.no_card_use));
        }
        factTV.setText(String.valueOf(money));
        // The pay cost and card amount are written back into mRecord, because the reservation
        // submission, the Alipay amount and the WeChat amount all read them from there.
        mRecord.setPayCost(money);
        mRecord.setCardAmount(cardAmount);

    }

    private void payBefore() {
        // A positive amount due needs WeChat, Alipay or a card. For example, payCost 6 with style
        // 0, or with coupon style, stops here with a prompt.
        if (mRecord.getPayCost() > 0 && (mPayStyle == 0 || mPayStyle == RecordPojo.PAY_TYPE_COUPON)) {
            errorCue(R.string.record_choose_pay_type);
            return;
        }
        if (mPayStyle == RecordPojo.PAY_TYPE_WEIXIN || mPayStyle == RecordPojo.PAY_TYPE_ZHIFUBAO)
            isJumpPay = true;
        // The trade number, style and pay time are stored on the record before the request is
        // built, because both submit paths read them from mRecord.
        mRecord.setTrade_no(tradeNum);
        mRecord.setPayStyle(mPayStyle);
        mRecord.setPayTime(TimeUtil.getTypeYYYYHH(System.currentTimeMillis()));
        if (isReserve()) {
            // A reservation can only be paid within 5 minutes (300000 ms) of its begin time; a
            // retrieval within 5 minutes of its end time.
            if ((System.currentTimeMillis() - TimeUtil.formatTime2Long(mRecord.getBeginTime())) >= 5 * 60 * 1000) {
                errorCue(R.string.parking_time_long);
                return;
            }
            requestCmtReserveTran();
        } else {
            if ((System.currentTimeMillis() - TimeUtil.formatTime2Long(mRecord.getEndTime())) >= 5 * 60 * 1000) {
                errorCue(R.string.taking_time_long);
                return;
            }
            // Retrieval recomputes the amount due from the current coupon and sends that value,
            // rather than reading payCost.
            double money = payMoney();
            requestCmtTakingTran(money);

        }
    }

    private void requestCmtTakingTran(double money) {
        // The coupon id is sent only when a coupon or card is chosen, otherwise null.
        ApiUtil.cmtTakingCarTranNew(new MyResponseListener(), mACache.getAsString("token"),
                mRecord.getId(), money, mRecord.getTotalCost(), mRecord.getPayTime(),
                mRecord.getPayStyle(), mRecord.getTrade_no(), couponPojo == null ? null : couponPojo.getId());
    }

    /**
     * 预约车位订单传输
     */
    private void requestCmtReserveTran() {
        Request<String> request = NoHttp.createStringRequest("https://api.example/api/app/order/cmtReserveTranNew", RequestMethod.POST);
        request.add("token", mACache.getAsString("token"));
        request.add("psId", mRecord.getPsId());
        request.add("beginTime", mRecord.getBeginTime());
        request.add("endTime", mRecord.getEndTime());
        request.add("totalCost", mRecord.getTotalCost());
        request.add("payCost", mRecord.getPayCost());
        request.add("payStyle", mRecord.getPayStyle());
        request.add("trade_no", mRecord.getTrade_no());
        request.add("priceDrift",mRecord.getPrice_drift());
        // ccId is added only when a coupon or card is chosen. The reply comes back under code
        // 11106.
        if (couponPojo != null) {
            request.add("ccId", couponPojo.getId().longValue());
        }
        HttpUtil.sendRequest(this, request, new MyResponseListener(), 11106);
    }

    /**
     * 预约车位返回
     */
    private void resultCmtReserveTran(String object) {
        if (JsonUtil.checkSuccess(object, JsonDataPojo.class)) {
            // A successful reply carries a seat status, which judgeResult uses to decide whether
            // payment may continue.
            judgeResult(JsonUtil.getCheckSeat(object));
        } else {
            // On failure the server's description is shown when the reply can be parsed; otherwise
            // a generic trade error is shown.
            ResultPojo res = JsonUtil.getRes(object, JsonDataPojo.class);
            if (res != null) {
                errorCue(res.getDesc());
            } else errorCue(R.string.trade_no_false);
        }
    }

    /**
     * 订单返回结果
     */
    private void resultCmtTakeCar(String object) {
        if (JsonUtil.checkSuccess(object, JsonDataPojo.class)) {
            // Retrieval orders carry no seat status, so a successful submission goes straight to
            // payment.
            judgepayStyle();
        } else {
            ResultPojo res = JsonUtil.getRes(object, JsonDataPojo.class);
            if (res != null) {
                errorCue(res.getDesc());
            } else errorCue(R.string.trade_no_false);
        }
    }

    /**
     * 预约订单中返回结果成功
     */
    private void judgeResult(int status) {
        // Status 1 continues to payment. Statuses 2 and 3 mark the screen as closing, show why,
        // and after 3000 ms leave for the map or the main screen. Any other status does nothing.
        switch (status) {
            case 1:
                judgepayStyle();
                break;
            case 2:
                isClose = true;
                errorCue(R.string.parking_seat_disable);
                HandleUtil.sendDelayMessage(mHandler, 100041,
                        3000);
                break;
            case 3:
                isClose = true;
                errorCue(R.string.parking_disable);
                HandleUtil.sendDelayMessage(mHandler, 100042,
                        3000);
                break;
        }
    }

    /**
     * 状态码正确后判断支付方式 进去支付模块
     */
    private void judgepayStyle() {
        // WeChat and Alipay hand over to the external app. Coupon and card payments need no
        // external step, so they go straight to the paid dialog (plate mode) or to waiting for the
        // MQTT confirmation.
        switch (mPayStyle) {
            case RecordPojo.PAY_TYPE_ZHIFUBAO://支付宝
                dismissLoadingDL();
                zhiFuBaoPay();
                break;
            case RecordPojo.PAY_TYPE_WEIXIN://微信
                dismissLoadingDL();
                weiXinPay();
                break;
            case RecordPojo.PAY_TYPE_COUPON:
            case RecordPojo.PAY_TYPE_CARD:
                if (isPlateNum) {
                    showPayedDialog();
                } else {
                    ReceiveMqttMessage();
                    changeContent(R.string.lock_to_up_hint);
                }
                break;
            default:
                errorCue(R.string.record_choose_pay_type);
                break;
        }
    }

    private void zhiFuBaoPay() {
        int hint = R.string.pay_content;
        int body = R.string.reserve_record_pay;
        // Plate-mode retrievals use their own subject and body texts; otherwise the reservation
        // texts are used.
        if (isPlateNum) {
            hint = R.string.pay_content_palte_num;
            body = R.string.take_record_pay;
        }
        payUtil.payByAlipay(mResources.getString(hint), mResources.getString(body),
                String.valueOf(mRecord.getPayCost()), tradeNum);
    }

    private void zhiFuBaoResult(String object) {
        AlipayPojo alipayPojo = new AlipayPojo(object);
        String resultStatus = alipayPojo.getResultStatus();
        LogUtil.d(TAG, "zhiFuBaoResult   " + resultStatus);
        // Only result status "9000" is handled. The screen then queries the server by trade number
        // rather than relying on the client's result; any other status leaves the screen
        // unchanged.
        if (TextUtils.equals(resultStatus, "9000")) {
            /**
             * 支付成功后查看后台状态确定
             */
            isJumpPay = false;
            ApiUtil.qRecordStateByTradeNo(new MyResponseListener(), mACache.getAsString("token"), tradeNum,
                    11113);
        }
    }

    private void weiXinPay() {
        // 微信客户端支持支付所需的最低 API 版本
        boolean paySupported = iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (!paySupported) {
            errorCue(R.string.pay_support);
            return;
        }
        // The amount is converted to whole cents with rounding. For example, 0.29 * 100 is
        // 28.999999999999996 as a double, which Math.round turns into 29 where a plain cast would
        // give 28.
        payUtil.payByWechat(tradeNum, (int) Math.round(mRecord.getPayCost() * 100));
    }

    private void resultWeiXin(String object) {
        if (JsonUtil.checkSuccess(object, JsonDataPojo.class)) {
            // The payment order is signed locally before being sent to the WeChat client. Any
            // failure while signing or sending is only printed.
            WechatPayPojo wPayPojo = JsonUtil.getData(object, WechatPayPojo.class);
            try {
                wPayPojo.setSign(PayUtil.getWechatPaySign(wPayPojo));
                payUtil.sendReq(wPayPojo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //微信支付结果回调
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventWXPayResult(BaseResp resp) {
        LogUtil.d(TAG, "onEventWXPayResult    " + resp.errCode);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                isJumpPay = false;
                ApiUtil.qRecordStateByTradeNo(new MyResponseListener(), mACache.getAsString("token"), tradeNum,
                        11113);
                break;
            default:
                break;
        }

    }

    private void reserveFalse(String error, String content) {
        dismissLoadingDL();
        // Marks the record as state 5 and opens the reservation failure screen with the message,
        // the code and the record.
        mRecord.setState(5);
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        bundle.putString("code", content);
        bundle.putSerializable("record", mRecord);
        IntentUtil.sendIntent(this, ReserveFalseUI.class, bundle);
    }

    @Override
    public void onMqttEvent(RecordPojo record, int code) {
        super.onMqttEvent(record, code);
        isJumpPay = false;
        baseHanler.removeMessages(MQTT_TIMEOUT);
        dismissLoadingDL();
        LogUtil.d(TAG, "code====" + code);
        if (record != null) {
            // For reservations, code 1 opens the reservation detail with the server's record and
            // code 5 opens the failure screen. The screen finishes for every code, the others
            // included.
            if (isReserve()) {
                if (code == 1) {
                    CommonUtil.setReserveState(true);
                    mRecord = record;
                    newRecord();
                } else if (code == 5) {
                    reserveFalse(mResources.getString(R.string.reserve_false_content),
                            String.valueOf(0));
                }
                isClose = true;
                finish();
            } else {
                // For retrievals, code 3 switches to the finished layout and code 7 shows the
                // failure; the screen stays open in both cases.
                if (code == 3) {
                    takeCarPayed();
                    if (record.getTrade_no() != null) {
                        ll_tradeNo.setVisibility(View.VISIBLE);
                        tv_tradeNo.setText(record.getTrade_no());
                    }
                    showNotify(mResources.getString(R.string.retrieval_success));
                } else if (code == 7) {
                    errorCue(R.string.dialog_taking_false);
                }
            }
        } else errorCue(R.string.mqtt_receive_error);
    }

    private void newRecord() {
        Bundle b = new Bundle();
        b.putSerializable("record", mRecord);
        // "pay_to" is set to true for the detail screen, together with the confirmed record.
        b.putBoolean("pay_to", true);
        IntentUtil.sendIntent(this, ReserveDetailUI.class, b);
    }

    @Override
    public void manageAllClickEvents(View view) {
        // Taps are handled only when CommonUtil.isFastDoubleClick returns true and the view is
        // non-null.
        if (view != null && CommonUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.wechat_img:
                    ll_coupon_card_click.setClickable(true);
                    alipayTag.setVisibility(View.GONE);
                    cardTag.setVisibility(View.GONE);
                    // In retrieval mode, switching away from a card brings back the coupon row and
                    // fetches the best coupon, since the card had replaced it.
                    if (!isReserve() && mPayStyle == RecordPojo.PAY_TYPE_CARD) {
                        coupon_cost.setVisibility(View.GONE);
                        ll_coupon_card.setVisibility(View.VISIBLE);
                        requestBestCard();
                    }
                    // This reads payCost as it stands, before any best-coupon reply. A zero amount
                    // selects coupon style instead of WeChat, and the WeChat tag stays hidden.
                    if (mRecord.getPayCost() != 0) {
                        mPayStyle = RecordPojo.PAY_TYPE_WEIXIN;
                        wechatTag.setVisibility(View.VISIBLE);
                    } else {
                        mPayStyle = RecordPojo.PAY_TYPE_COUPON;
                    }

                    break;
                case R.id.alipay_img:
                    ll_coupon_card_click.setClickable(true);
                    wechatTag.setVisibility(View.GONE);
                    cardTag.setVisibility(View.GONE);
                    if (!isReserve() && mPayStyle == RecordPojo.PAY_TYPE_CARD) {
                        coupon_cost.setVisibility(View.GONE);
                        ll_coupon_card.setVisibility(View.VISIBLE);
                        requestBestCard();
                    }
                    if (mRecord.getPayCost() != 0) {
                        mPayStyle = RecordPojo.PAY_TYPE_ZHIFUBAO;
                        alipayTag.setVisibility(View.VISIBLE);
                    } else {
                        mPayStyle = RecordPojo.PAY_TYPE_COUPON;
                    }
                    break;
                case R.id.card_img:
                    // A card lookup is requested only in retrieval mode and only when a card is
                    // not already selected.
                    if (!isReserve() && mPayStyle != RecordPojo.PAY_TYPE_CARD) {
                        requestUseCards();
                    }
                    break;
                case R.id.pay_button:
                    payBefore();
                    break;
                case R.id.ll_coupon_card_click:
                    // isClose keeps onPause from disconnecting MQTT while the coupon picker is
                    // open, and clearing isJumpPay stops onRestart from querying payment.
                    isClose = true;
                    isJumpPay = false;
                    intentCoupUI();
                    break;
                case R.id.tv_invoice_inter:
                    IntentUtil.sendIntent(this, InVoiceUI.class);
                    break;
            }
        }
    }

    private void intentCoupUI() {
        Intent intent = new Intent(this, CouponUI.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelect", true);
        bundle.putLong("pa_id", mRecord.getPaId());
        bundle.putSerializable("coupon", couponPojo);
        intent.putExtras(bundle);
        // Request code 0 is not checked in onActivityResult; the current coupon is passed so the
        // picker can show it as selected.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isClose is reset when any started activity returns, so a later trip to a payment app
        // disconnects MQTT again.
        isClose = false;

        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A result with no extras clears the coupon, and the amount due then reverts to
                // the full total.
                couponPojo = (CouponPojo) bundle.getSerializable("coupon");
            }else  couponPojo = null;
            showCouponData(true);
        }
    }

    private void errorBack(Intent intent) {
        // The parkUnable extra tells the target screen that the park or seat was refused, and this
        // screen then closes.
        intent.putExtra("parkUnable", true);
        startActivity(intent);
        finish();
    }
    private void showPayedDialog() {
        dismissLoadingDL();
        takeCarPayed();
        // The record's free time is shown in the paid hint dialog, after the finished layout
        // replaces the payment controls.
        String freeTime = String.valueOf(mRecord.getpFreeTime());
        showHintDL(this, true, true, freeTime);
    }

    @Override
    public void onConfirm(boolean isCancel) {
        super.onConfirm(isCancel);
        // After the paid hint, a plate that is not bound (isBind 0) is offered for binding through
        // the cancel dialog.
        if (mRecord.getIsBind() == 0) {
            showCancelDL(this,mRecord.getpNum());
        }
    }

    @Override
    public void onConfirm() {
        // Binds the record's plate number with type 1; the reply comes back under code 10000029 to
        // resultBindPlateNum.
        ApiUtil.cmtPlateNumber(new MyResponseListener(), mACache.getAsString("token"),
                mRecord.getpNum(), 1, 10000029);
    }

    private void resultBindPlateNum(String object) {
        if (JsonUtil.checkSuccess(object, JsonDataPojo.class)) {
            dismissCancelDL();
            hintUtil.showToastShort(this, R.string.bind_success);
        } else {
            String des = JsonUtil.getDesc(object, JsonDataPojo.class);
            // Shows the server's description, or a generic request error when that description is
            // empty.
            errorCue(StringUtil.isEmpty(des) ? mResources.getString(R.string.request_version_error) : des);
        }
    }


    private boolean isReserve() {
        // Compares a boxed Integer with 1, so only a stored 1 counts as a reservation.
        return detailType == 1;
    }

    /**
     * Shows a loading dialog for the submission requests (10000008, 10000006, 11106 and 10000029).
     * onSucceed forwards each reply body to mHandler under its request code. onFinish hides the
     * loading only for 10000006 and 10000029; for the other requests the result handlers hide it.
     */
    public class MyResponseListener extends BaseResponseListener {
        @Override
        public void onStart(int what) {
            switch (what) {
                case 10000008:
                case 10000006:
                case 11106:
                    showLoadingDL(R.string.cmt_loading_data, true);
                    break;
                case 10000029:
                    showLoadingDL(R.string.cmt_loading, true);
                    break;
                default:
                    super.onStart(what);
                    break;
            }
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failed reservation submission shows the trade error, and a failed status query
            // hides the loading and reports that the payment result is unknown. Other failures go
            // to the base listener.
            switch (what) {
                case 11106:
                    errorCue(R.string.trade_no_false);
                    break;
                case 11113:
                    dismissLoadingDL();
                    errorCue(R.string.pay_result_no_get);
                    break;
                default:
                    super.onFailed(what, response);
                    break;
            }
        }

        @Override
        public void onFinish(int what) {
            switch (what) {
                case 10000006:
                case 10000029:
                    dismissLoadingDL();
                    break;
            }

        }
    }
}
