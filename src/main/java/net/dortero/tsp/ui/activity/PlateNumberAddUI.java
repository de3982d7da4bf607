/*
 * Collects a plate number through VerificationPlateView and its KeyboardView, submits it to the
 * server, and hands the plate back to the calling screen on success. The plate view's confirm
 * button reaches this activity as an EventBtnResult on the event bus, and a valid entry is stored
 * in plateNum and sent with ApiUtil.cmtPlateNumber. MyResponseListener shows the loading dialog
 * when the request starts and posts the response body to mHandler, where MyCallBack routes code
 * 10000029 to resultAddPlateNum.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.VerificationPlateView;
import net.dortero.tsp.pojo.event.EventBtnResult;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加车牌号
 *
 */
public class PlateNumberAddUI extends MyBaseActivity {

    /**
     * Result code for a successful add; PlateNumberUI compares it with this same constant in
     * onActivityResult.
     */
    public static final int resultCode = 10001;
    @InjectView(id = R.id.custom_plate_View)
    private VerificationPlateView mVerificationPlateView;

    @InjectView(id = R.id.keyboard_view)
    private KeyboardView mKeyboardView;

    /**
     * Kept from the confirm event so resultAddPlateNum can put it in the returned Intent once the
     * response arrives.
     */
    private String plateNum;
    private Handler mHandler = new Handler(new MyCallBack());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_palte_number_add);
        // Registration lets getEventClick receive the plate view's button events; onDestroy
        // unregisters it again.
        EventBusUtils.register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void initView() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.add_plate_num));
        mVerificationPlateView.setKeyboardView(mKeyboardView);
        mVerificationPlateView.changeUI(mResources.getString(R.string.input_palte_num), mResources.getString(R.string.sure));
    }


    /**
     * Events whose tag is not the sure string are ignored; a false result means the entered plate
     * was rejected.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getEventClick(EventBtnResult eventBtnResult) {
        if (eventBtnResult.getTag().equals(mResources.getString(R.string.sure))) {//添加车牌号结果
            boolean result = eventBtnResult.isResult();
            if (result) {
                plateNum = eventBtnResult.getContent();
                // 10000029 is the code MyCallBack matches to send the response to
                // resultAddPlateNum.
                ApiUtil.cmtPlateNumber(new MyResponseListener(), mACache.getAsString("token"), plateNum, 1, 10000029);
            } else {
                errorCue(R.string.palte_num_null);
            }
        }
    }

    private void resultAddPlateNum(String json) {
        dismissLoadingDL();
        if (JsonUtil.checkSuccess(json, JsonDataPojo.class)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("plate_num", plateNum);
            // The extra "plate_num" and this result code tell PlateNumberUI the add worked;
            // leaving the screen any other way sets no result here.
            setResult(resultCode, returnIntent);
            finish();
        } else {
            String desc = JsonUtil.getDesc(json, JsonDataPojo.class);
            // Falls back to the generic request error text when the server gives no description.
            errorCue(StringUtil.isEmpty(desc) ? mResources.getString(R.string.request_version_error) : desc);
        }
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (null == v || !CommonUtil.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.title_return:
                finish();
                break;
        }
    }

    private class MyResponseListener extends BaseResponseListener {

        @Override
        public void onStart(int what) {
            showLoadingDL(R.string.cmt_loading, true);
        }

        @Override
        public void onSucceed(int what, Response response) {
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }
    }

    private class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10000029:
                    resultAddPlateNum(msg.obj.toString());
                    break;
            }
            // True is returned for every message, so codes without a case are consumed silently.
            return true;
        }
    }
}
