/*
 * Shows the plate-number tab, which has a VerificationPlateView driven by the keyboard view taken
 * from the MainUI host, and runs a one-time quick-plate lookup for a logged-in user. Network
 * results go through MyResponseListener, which reposts each success body as an EventRequest on the
 * event bus. getEventResult receives it on the main thread and routes it by its what code to
 * getPlateResult or getPlateCharging. Button outcomes arrive separately as EventBtnResult and lead
 * to the order query screen or a login jump. The fragment is a bus subscriber from onViewCreated
 * to onDestroy, and onAttach must run before initData so the keyboard can be wired.
 */
package net.dortero.tsp.ui.fragment;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.VerificationPlateView;
import net.dortero.tsp.pojo.PlateNumberPojo;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.event.EventBtnResult;
import net.dortero.tsp.pojo.event.EventRequest;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.OrderQuery;
import net.dortero.tsp.ui.activity.PaymentUINew;
import net.dortero.tsp.ui.base.MyBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 车牌号界面
 */
public class PlateNumberFragment extends MyBaseFragment {

    /**
     * Injected from R.id.custom_plate_View; the methods below use it without null checks, so they
     * assume injection has already run.
     */
    @InjectView(id = R.id.custom_plate_View)
    private VerificationPlateView mPlateView;

    /**
     * Custom keyboard taken from the MainUI host; it stays null until onAttach and is passed to
     * the plate view only when present.
     */
    private KeyboardView mKeyboardView;

    /**
     * Allows the quick-plate request once per fragment instance; it is cleared only when the
     * request is actually sent, so a logged-out first pass leaves it true and a later initData
     * call tries again.
     */
    private boolean isRequest = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setView(inflater, container, R.layout.ui_license_number);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroy; while registered, this fragment receives every
        // EventRequest and EventBtnResult posted on the bus, not only those it caused.
        EventBusUtils.register(this);
        initData();
    }

    @Override
    public void manageAllClickEvents(View clickView) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the plate keyboard only if it is showing, so it is not left visible while the
        // fragment is paused.
        if (mPlateView.isShow()) {
            mPlateView.hideKeyboard();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host without a check, so attaching this fragment to any activity other than
        // MainUI throws ClassCastException.
        mKeyboardView = ((MainUI) activity).getKeyboardView();
    }

    public void initData() {
        if (mKeyboardView != null) {
            mPlateView.setKeyboardView(mKeyboardView);
        }
        if (isRequest && CommonUtil.checkIsLogged()) {
            isRequest = false;
            requestQuickPlateNum();
        }

    }

    // 获取快捷车牌号
    private void requestQuickPlateNum() {
        // The token is read from the context cache, and the reply comes back later through
        // MyResponseListener and the bus rather than as a return value.
        ApiUtil.fQuickPlateNumber(new MyResponseListener(), mContext.mACache.getAsString("token"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventResult(EventRequest eventRequest) {
        if (eventRequest != null) {
            String jsonData = eventRequest.getJson();
            // Routes by the what code carried in the event; any code other than the two listed is
            // ignored.
            switch (eventRequest.getWhat()) {
            case 10000030: // 快捷车牌号
                getPlateResult(jsonData);
                break;
            case 10000031: // 根据车牌号查询
                getPlateCharging(jsonData);
                break;
            }
        }
    }

    /**
     * 快捷车牌号
     */
    private void getPlateResult(String jsonString) {
        if (JsonUtil.checkSuccess(jsonString, JsonDataPojo.class)) {
            PlateNumberPojo data = JsonUtil.getData(jsonString, PlateNumberPojo.class);
            if (data != null) {
                // 自动输入车牌号
                if (StringUtil.isEmpty(mPlateView.getInputContent())) {
                    mPlateView.setInputContent(data.getpNum().toCharArray());
                }
            }
        }
    }

    private void getPlateCharging(String jsonString) {
        if (JsonUtil.checkSuccess(jsonString, JsonDataPojo.class)) {
            List<RecordPojo> recordPojos = JsonUtil.getDatas(jsonString, RecordPojo.class);
            // Only the first record is checked: state 3 sends it to PaymentUINew with detail_type
            // 2, any other state shows the plate hint, and a null or empty list shows the receive
            // error.
            if (recordPojos != null && recordPojos.size() > 0) {
                RecordPojo record = recordPojos.get(0);
                if (record.getState() == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record", recordPojos.get(0));
                    bundle.putInt("detail_type", 2);
                    IntentUtil.sendIntent(mContext, PaymentUINew.class, bundle);
                } else {
                    mContext.errorCue(R.string.order_plate_num_hint);
                }
            } else {
                mContext.errorCue(R.string.mqtt_receive_error);
            }
        } else {
            // On a failed reply the server's description is shown when it parses, otherwise a
            // generic taking-car error.
            ResultPojo resultPojo = JsonUtil.getRes(jsonString, JsonDataPojo.class);
            if (resultPojo != null) {
                mContext.errorCue(resultPojo.getDesc());
            } else {
                mContext.errorCue(R.string.error_taking_car);
            }
        }
    }

    /**
     * POSTING runs this handler on whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getEventClick(EventBtnResult eventResult) {
        // Login is checked before the tag, so a logged-out user is sent to login for every
        // EventBtnResult, whatever button produced it.
        if (CommonUtil.checkIsLogged()) {
            // Only events tagged with the query_charing string are handled; isResult chooses
            // between opening OrderQuery with the content as plate_num and showing the empty-plate
            // error.
            if (eventResult.getTag().equals(mResources.getString(R.string.query_charing))) {
                if (eventResult.isResult()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("plate_num", eventResult.getContent());
                    IntentUtil.sendIntent(mContext, OrderQuery.class, bundle);
                } else {
                    mContext.errorCue(R.string.palte_num_null);
                }
            }
        } else {
            jumpToLogin();
        }
    }

    public class MyResponseListener extends BaseResponseListener {
        @Override
        public void onStart(int what) {
            super.onStart(what);
        }

        @Override
        public void onSucceed(int what, Response response) {
            // Reposts the body as an EventRequest so getEventResult handles it on the main thread;
            // the what code set by the request selects the branch there.
            EventBusUtils.post(new EventRequest(what, response.get().toString()));
        }

        @Override
        public void onFinish(int what) {
        }

        @Override
        public void onFailed(int what, Response<String> response) {
           
        }
    }

}
