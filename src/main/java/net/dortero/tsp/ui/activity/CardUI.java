/*
 * Shows the user's month cards and renews one of them. Cards load in two chained queries, current
 * then expired and invalid, gathered in mCards and drawn only after the second reply. Server
 * replies reach mHandler through MyResponseListener, with the what code choosing the result
 * method, while the WeChat result arrives as an EventBus event. A renewal sets mCard, mCost and
 * tradeNum, then runs order request, payment and state check in that order, each step reading
 * those same fields.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.PayUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.CardView;
import net.dortero.tsp.pojo.CouponPojo;
import net.dortero.tsp.pojo.json.AlipayPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.pojo.json.WechatPayPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;

/**
 * My month cards: the current cards, then the expired and invalid ones (greyed by CardView). A
 * card opens its renewal records; "renew" opens the renewal panel, where the months and the pay
 * type are chosen. The renewal order is sent first, then paid through the chosen provider, and the
 * payment is confirmed by its trade number.
 */
public class CardUI extends MyBaseActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * what of the second card request (expired and invalid cards).
     */
    private static final int CARDS_EXPIRED = 100061;
    /**
     * Upper bound of the month picker; the lower bound is 1, so a renewal covers 1 to 12 months.
     */
    private static final int MAX_CYCLE = 12;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the activity, so messages
     * posted from network callbacks are handled there, routed by MyCallback.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    @InjectView(id = R.id.cards_layout)
    private LinearLayout cardsLayout;
    @InjectView(id = R.id.reverse_layout)
    private LinearLayout renewLayout;
    @InjectView(id = R.id.rule_text)
    private TextView priceTV;
    @InjectView(id = R.id.number_pick)
    private NumberPicker cyclePicker;
    @InjectView(id = R.id.cost_text)
    private TextView costTV;
    @InjectView(id = R.id.btn_change, click = "manageAllClickEvents")
    private TextView payTypeTV;
    @InjectView(id = R.id.pay_layout, click = "manageAllClickEvents")
    private LinearLayout payLayout;
    @InjectView(id = R.id.btn_return, click = "manageAllClickEvents")
    private TextView cancelTV;

    /**
     * Cleared by each requestCards and filled in reply order, current cards first and then expired
     * and invalid ones, which is the order showCards draws them in.
     */
    private List<CouponPojo> mCards = new ArrayList<>();
    /**
     * The card being renewed, its cost and its trade number.
     */
    private CouponPojo mCard;
    /**
     * Set by showCost; the same value is sent with the renewal order and charged by the payment,
     * so the two agree.
     */
    private double mCost;
    /**
     * Built by renew and reused by the payment call and by checkPaid; a new renew overwrites it.
     */
    private String tradeNum;
    /**
     * 1 = app pay (alipay), 2 = wechat, as in PaymentUINew.
     */
    private int mPayStyle = 1;
    private PayUtil payUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_card);
        // Registration lets onEventWXPayResult receive the WeChat payment result; onDestroy undoes
        // it.
        EventBusUtils.register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void init() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.my_card_text));
        // PayUtil is given mHandler and a MyResponseListener; the handler cases
        // PayUtil.WHAT_ALIPAY and 110000 take the payment replies.
        payUtil = PayUtil.getInstance(this, iwxapi, mACache, new MyResponseListener(), mHandler);
        cyclePicker.setMinValue(1);
        cyclePicker.setMaxValue(MAX_CYCLE);
        // Each change of months recomputes the cost at once.
        cyclePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCost();
            }
        });
        // Shows the default pay style, 1, before any click.
        showPayStyle();
        requestCards();
    }

    @Override
    public void manageAllClickEvents(View view) {
        // Handling goes on only when CommonUtil.isFastDoubleClick() returns true; a null view is
        // dropped.
        if (view == null || !CommonUtil.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.title_return:
                finish();
                break;
            case R.id.btn_return:
                renewLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_change:
                // Toggles the pay style: 1 becomes 2 and any other value becomes 1.
                mPayStyle = mPayStyle == 1 ? 2 : 1;
                showPayStyle();
                break;
            case R.id.pay_layout:
                renew();
                break;
        }
    }

    //*******************************cards

    private void requestCards() {
        // Clearing first keeps the reload after a payment from duplicating cards.
        mCards.clear();
        showLoadingDL(R.string.loading_data, true);
        // This first query passes no explicit what; resultCards and the handler recognise its
        // reply as 10000006.
        ApiUtil.queryCards(new MyResponseListener(), mACache.getAsString("token"), null, 2, 1, 20, 1);
    }

    private void resultCards(String json, int what) {
        // A failed reply adds nothing but does not stop the chain below.
        if (JsonUtil.checkSuccess(json, JsonDatasPojo.class)) {
            mCards.addAll(JsonUtil.getDatas(json, CouponPojo.class));
        }
        // Only the reply to the first query starts the second, tagged CARDS_EXPIRED; that reply
        // takes the else branch, so the loading dialog closes and the list is drawn once, after
        // both.
        if (what == 10000006) {
            // the expired and invalid cards follow the current ones
            ApiUtil.queryCards(new MyResponseListener(), mACache.getAsString("token"), null, 2, 2, 20, 1,
                    CARDS_EXPIRED);
        } else {
            dismissLoadingDL();
            showCards();
        }
    }

    private void showCards() {
        cardsLayout.removeAllViews();
        // With no cards at all a single placeholder CardView is shown instead.
        if (mCards.isEmpty()) {
            cardsLayout.addView(new CardView(this, true));
            return;
        }
        for (final CouponPojo card : mCards) {
            // The card's state is passed on so CardView can style the card by it.
            CardView cardView = new CardView(this, false, card.getState());
            cardView.setUI(card.getPaName(), card.getDueTime(), card.getLogoPath());
            // The view's action opens the renewal panel for this card.
            cardView.setOnActionListener(new CardView.OnActionListener() {
                @Override
                public void doAction() {
                    showRenew(card);
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CardUI.this, CardRecordUI.class);
                    // CardRecordUI gets only the card's cmId to find its records.
                    intent.putExtra("cmId", card.getCmId());
                    startActivity(intent);
                }
            });
            cardsLayout.addView(cardView);
        }
    }

    //*******************************renewal

    private void showRenew(CouponPojo card) {
        // mCard must be set before showCost, renew and the payment steps, which all read it.
        mCard = card;
        priceTV.setText(String.format(mResources.getString(R.string.money), StringUtil.getDoubleMoney(card.getAmount())));
        // Each opening starts at one month, whatever was picked for an earlier card.
        cyclePicker.setValue(1);
        showCost();
        renewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The card's amount is the price of one month.
     */
    private void showCost() {
        // Cost is the monthly amount times the picked months, passed through
        // StringUtil.getDoubleMoney and parsed back so mCost equals the figure shown; e.g. 150.0
        // for 3 months gives 450.0. If no card was chosen yet, mCard is null and this throws
        // NullPointerException.
        mCost = Double.parseDouble(StringUtil.getDoubleMoney(mCard.getAmount() * cyclePicker.getValue()));
        costTV.setText(String.format(mResources.getString(R.string.money), StringUtil.getDoubleMoney(mCost)));
    }

    private void showPayStyle() {
        payTypeTV.setText(mResources.getString(mPayStyle == 1 ? R.string.pay_by_alipay : R.string.pay_by_wechat));
    }

    private void renew() {
        // The trade number is the lot's paId, an underscore and PayUtil.getRecordNum(), e.g. paId
        // 12 gives "12_" followed by that number.
        tradeNum = mCard.getPaId() + "_" + PayUtil.getRecordNum();
        showLoadingDL(R.string.cmt_loading, true);
        // The order is sent before any payment; payment starts only in resultRenew, after the
        // server accepts the order.
        ApiUtil.cmtRenewCardTranNew(new MyResponseListener(), mACache.getAsString("token"), mCard.getCmId(),
                cyclePicker.getValue(), mCost, mPayStyle, tradeNum);
    }

    /**
     * The renewal order is accepted: pay it with the chosen provider.
     */
    private void resultRenew(String json) {
        dismissLoadingDL();
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            if (mPayStyle == 1) {
                // App pay gets the amount as text from String.valueOf, e.g. 450.0 becomes "450.0".
                payUtil.payByAlipay(mResources.getString(R.string.card_renew), mResources.getString(R.string.card_renew_text),
                        String.valueOf(mCost), tradeNum);
            } else if (iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                // WeChat pay needs an installed app whose supported API is at least
                // Build.PAY_SUPPORTED_SDK_INT; the amount goes in hundredths, rounded rather than
                // truncated, e.g. 19.99 * 100 is 1998.9999999999998 as a double and Math.round
                // makes it 1999.
                payUtil.payByWechat(tradeNum, (int) Math.round(mCost * 100));
            } else {
                // An older WeChat app gets an error cue and no payment.
                errorCue(R.string.pay_support);
            }
        } else {
            // On refusal the server's desc is shown when the res part can be read, otherwise a
            // generic renewal failure hint.
            ResultPojo res = JsonUtil.getRes(json, JsonDataPojo.class);
            if (res != null) {
                errorCue(res.getDesc());
            } else errorCue(R.string.renew_failed_hint);
        }
    }

    private void resultAlipay(String json) {
        // A raw result without a resultStatus part leaves the status null, and TextUtils.equals
        // then returns false, which counts as not paid.
        String resultStatus = new AlipayPojo(json).getResultStatus();
        LogUtil.d(TAG, "resultAlipay   " + resultStatus);
        // Only 9000 leads to the server check; every other status shows the failure hint.
        if (TextUtils.equals(resultStatus, "9000")) {
            checkPaid();
        } else {
            errorCue(R.string.renew_failed_hint);
        }
    }

    private void resultWechat(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            // This reply is the server's unified order; the sign is computed locally before the
            // request is sent to WeChat.
            WechatPayPojo wPayPojo = JsonUtil.getData(json, WechatPayPojo.class);
            try {
                wPayPojo.setSign(PayUtil.getWechatPaySign(wPayPojo));
                payUtil.sendReq(wPayPojo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // result of the WeChat payment, posted by WXPayEntryActivity
    @Subscribe
    public void onEventWXPayResult(BaseResp resp) {
        LogUtil.d(TAG, "onEventWXPayResult    " + resp.errCode);
        // ERR_OK alone counts as success; a cancel or an error shows the failure hint.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            checkPaid();
        } else {
            errorCue(R.string.renew_failed_hint);
        }
    }

    /**
     * After paying, the server confirms the payment by its trade number.
     */
    private void checkPaid() {
        // The explicit what 11113 routes the reply to resultPaid.
        ApiUtil.qRecordStateByTradeNo(new MyResponseListener(), mACache.getAsString("token"), tradeNum, 11113);
    }

    private void resultPaid(String json) {
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            // Paid: close the panel and reload both card lists so the renewed card shows its new
            // state.
            hintUtil.showToastShort(this, R.string.renew_success_hint);
            renewLayout.setVisibility(View.GONE);
            requestCards();
        } else {
            hintUtil.showToastShort(this, R.string.pay_false);
        }
    }

    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Every case turns msg.obj into text, so each message must carry a non-null object.
            switch (msg.what) {
                case 10000006:// current cards
                case CARDS_EXPIRED:// expired and invalid cards
                    // Both card replies share one method, which uses what to decide whether to
                    // chain the second query.
                    resultCards(msg.obj.toString(), msg.what);
                    break;
                case 10000011:// renewal order
                    resultRenew(msg.obj.toString());
                    break;
                case PayUtil.WHAT_ALIPAY:
                    resultAlipay(msg.obj.toString());
                    break;
                case 110000:
                    resultWechat(msg.obj.toString());
                    break;
                case 11113:// payment state
                    resultPaid(msg.obj.toString());
                    break;
            }
            // Returning true marks every message handled, unknown whats included.
            return true;
        }
    }

    public class MyResponseListener extends MyBaseActivity.BaseResponseListener {

        @Override
        public void onSucceed(int what, Response<String> response) {
            // The body goes to mHandler with its what, so parsing and UI updates run on the
            // handler's thread rather than in the network callback.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failures get only the base listener's handling; no result method of this class runs
            // for them.
            super.onFailed(what, response);
        }
    }
}
