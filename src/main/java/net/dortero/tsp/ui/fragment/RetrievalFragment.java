/*
 * Shows the take-car-by-code tab: the user enters a code in a VerificationCodeView and taps query,
 * which sends recordByCode with the cached token. Replies reach MyResponseListener, which hands
 * each success body to mHandler. MyCallback then switches on the what code to update or dismiss
 * the loading dialog and either open PaymentUINew or show an error. inputCode is the state shared
 * between the tap and the later reply. Keyboard events from the bus scroll the input area into
 * view, and the help button opens a hint dialog that onConfirm closes.
 */
package net.dortero.tsp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.common.views.VerificationCodeView;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.event.EventKeyBoard;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.ui.activity.PaymentUINew;
import net.dortero.tsp.ui.base.MyBaseActivity;
import net.dortero.tsp.ui.base.MyBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName: RetrievalFragment
 * @Description: 取车界面
 */
public class RetrievalFragment extends MyBaseFragment implements TextWatcher, TextView.OnEditorActionListener,
        LoadingDialog.DialogListener {

    @InjectView(id = R.id.custom_code_view)
    private VerificationCodeView mCodeView;
    @InjectView(click = "manageAllClickEvents", id = R.id.help_btn_layout)
    private RelativeLayout helpIBtn;
    @InjectView(click = "manageAllClickEvents", id = R.id.tv_query_charing)
    private TextView openBtn;
    private TextView[] numTVs;

    @InjectView(id = R.id.sv_input_code)
    ScrollView mSvInputCode;

    /**
     * Callback-based Handler bound to the looper of the thread that constructs the fragment; every
     * network reply is passed through it, so MyCallback runs on that thread.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    /**
     * Code captured at tap time and reused when the reply arrives, so PaymentUINew receives the
     * code that was sent; a new tap overwrites it.
     */
    private String inputCode;

    private class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // On success the loading dialog text changes and MQTT receiving starts, so the dialog
            // stays open; on failure the dialog is dismissed before the error cue.
            case 10000004:
                if (JsonUtil.checkSuccess(msg.obj.toString(), JsonDataPojo.class)) {
                    // 弹出Dialog提示
                    mContext.changeContent(R.string.lock_to_down_hint);
                    mContext.ReceiveMqttMessage();
                } else {
                    // 修改弹出Dialog提示
                    mContext.dismissLoadingDL();
                    mContext.errorCue(R.string.retrieval_code_error);
                }
                break;
            case 10000025:
                // The dialog is dismissed first, so both the payment screen and the error cue
                // appear without it.
                mContext.dismissLoadingDL();
                if (JsonUtil.checkSuccess(msg.obj.toString(), JsonDataPojo.class)) {
                    RecordPojo rp = JsonUtil.getData(msg.obj.toString(), RecordPojo.class);
                    // Passes the parsed record, detail_type 2 and the entered code to
                    // PaymentUINew.
                    Intent intent = new Intent(mContext, PaymentUINew.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record", rp);
                    bundle.putInt("detail_type", 2);
                    bundle.putString("input_code", inputCode);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Falls back to the generic taking-car error when no result description can be
                    // parsed.
                    ResultPojo res = JsonUtil.getRes(msg.obj.toString(), JsonDataPojo.class);
                    if (res != null) {
                        mContext.errorCue(res.getDesc());
                    } else {
                        mContext.errorCue(R.string.error_taking_car);
                    }
                }
                break;
            }
            // Returning true marks every message as handled, including unmatched what codes.
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setView(inflater, container, R.layout.ui_retrieval);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroy.
        EventBusUtils.register(this);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getKeyboard(EventKeyBoard eventKeyBoard) {
        if (eventKeyBoard != null) {
            // Only activation events scroll. The 100 ms delay runs the scroll on a later pass of
            // the view's queue, and the target y of getBottom() plus 300 lies past the content, so
            // ScrollView clamps it to the end.
            if (eventKeyBoard.isActive()) {
                mSvInputCode.postDelayed(new Runnable() {
                    @Override public void run() {
                        mSvInputCode.scrollTo(0, mSvInputCode.getBottom() + 300);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void manageAllClickEvents(View clickView) {
        // Proceeds only when isFastDoubleClick returns true; a null view or a false result ignores
        // the click.
        if (clickView != null && CommonUtil.isFastDoubleClick()) {
            switch (clickView.getId()) {
            case R.id.tv_query_charing:
                // 查询充电
                if (CommonUtil.checkIsLogged()) {
                    inputCode = mCodeView.getInputContent();
                    // Exactly six characters are required; for example, a five-character entry
                    // shows retrieval_code_null instead of sending.
                    if (inputCode.length() == 6) {
                        // The loading dialog and the request start only while the static
                        // MyBaseActivity.isActive flag is false; otherwise the tap does nothing.
                        if (!MyBaseActivity.isActive) {
                            mContext.showLoadingDL(R.string.loading_data_code, true);
                            ApiUtil.recordByCode(new MyResponseListener(),
                                    mContext.mACache.getAsString("token"), inputCode);
                        }
                    } else {
                        mContext.errorCue(R.string.retrieval_code_null);
                    }
                } else {
                    jumpToLogin();
                }
                break;
            case R.id.help_btn_layout:
                // This fragment is passed as the dialog listener, so confirming the dialog calls
                // onConfirm below.
                mContext.showHintDL(this, true, true);
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    private void init() {
    }

    // 提示Dialog
    @Override
    public void onConfirm(boolean result) {
        // Dismisses the hint dialog whatever the result is.
        mContext.dismissHintDL();
    }

    public class MyResponseListener extends BaseResponseListener {
        @Override
        public void onStart(int what) {
            super.onStart(what);
        }

        @Override
        public void onSucceed(int what, Response response) {
            // Hands the body and the what code to mHandler, so MyCallback processes the reply on
            // the handler's thread instead of the listener's.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }

        @Override
        public void onFinish(int what) {

        }
    }
}
