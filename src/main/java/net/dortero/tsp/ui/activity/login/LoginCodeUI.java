/*
 * Handles the SMS-code step of login: on start it sends a code to the cached mobile number,
 * collects four characters in one edit field mirrored into four boxes, and exchanges them for a
 * token. Server replies pass through MyResponseListener into mHandler, where MyCallback stores the
 * ukey from the code reply and, after a successful token reply, saves the session and starts
 * MqttService. The ukey is read from the cache only when the fourth character is typed, so it
 * reflects whatever code reply has arrived by then. Depending on the isDelayed extra, a successful
 * login either returns RESULT_OK to the caller or opens MainUI.
 */
package net.dortero.tsp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.pojo.TokenPojo;
import net.dortero.tsp.pojo.json.CodePojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.ResultPojo;
import net.dortero.tsp.service.MqttService;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class LoginCodeUI extends MyBaseActivity implements TextWatcher, TextView.OnEditorActionListener {
    @InjectView(id = R.id.text_code_send_hint)
    private TextView hintTV;
    @InjectView(id = R.id.input_code)
    private EditText codeET;
    @InjectView(id = R.id.code1)
    private TextView codeTV1;
    @InjectView(id = R.id.code2)
    private TextView codeTV2;
    @InjectView(id = R.id.code3)
    private TextView codeTV3;
    @InjectView(id = R.id.code4)
    private TextView codeTV4;
    @InjectView(id = R.id.layout_next, click = "manageAllClickEvents")
    private LinearLayout nextLayout;
    @InjectView(id = R.id.dialog_right_layout)
    private LinearLayout dialogLayout;
    @InjectView(id = R.id.text_next)
    private TextView nextTV;
    @InjectView(id = R.id.btn_next)
    private ImageView nextBtn;
    @InjectView(id = R.id.send_code_again_layout, click = "manageAllClickEvents")
    private LinearLayout sendLayout;
    /**
     * Defaults to false when the extra is missing; true makes a successful login finish with
     * RESULT_OK instead of opening MainUI.
     */
    @InjectExtra(name = "isDelayed", def = "false")
    private Boolean isDelayed;

    /**
     * The four boxes in order; box i shows the i-th typed character.
     */
    private TextView[] codeTVs;
    private String mobile;
    /**
     * uKey and code are set together in onTextChanged once four characters are present, and both
     * login paths send them.
     */
    private String uKey;
    private String code;
    private OnResponseListener mListener;
    /**
     * Time in ms of the last code request; init sets it when it sends the first code, so the
     * resend limit applies right after the screen opens.
     */
    private long sendTime;
    private String deviceId;
    private Handler mHandler = new Handler(new MyCallback());

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login_code);
        init();
    }


    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_return:
                    finish();
                    break;
                case R.id.top_btn_right:
                    CommonUtil.switchVisibility(dialogLayout);
                    break;
                case R.id.send_code_again_layout:
                    // The panel toggles on every resend tap, whether or not the request is
                    // allowed.
                    CommonUtil.switchVisibility(dialogLayout);
                    long time = System.currentTimeMillis();
                    // 一分钟内不允许重复发送验证码
                    if (time - sendTime >= 60000L) {
                        ApiUtil.sendSC(mListener, mobile, 2, 1);
                        sendTime = time;
                    } else {
                        errorCue(R.string.code_send_forbidden_text);
                    }
                    break;
                case R.id.layout_next:
                    // Same request as login(); the layout is only clickable once four characters
                    // are present.
                    showLoadingDL(R.string.login_text, true);
                    ApiUtil.token(mListener, mobile, code, 1, uKey, 2, deviceId);
                    break;
                default:
                    break;
            }
        }
    }

    private void init() {
        baseLayout.setBackgroundResource(R.color.transparent);
        setTitle(emptyLayout);
        returnBtn.setImageResource(R.drawable.btn_return_blue);
        topTV.setText(mResources.getString(R.string.login_fast_hint));
        topTV.setTextColor(mResources.getColor(R.color.blue_gray));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(mResources.getString(R.string.code_help_hint));
        rightBtn.setTextColor(mResources.getColor(R.color.blue_gray));
        // The cached number is shown in the hint and used for every request on this screen.
        mobile = mACache.getAsString("mobile");
        hintTV.setText(String.format(mResources.getString(R.string.code_send_hint), StringUtil.formatMobile(mobile, false)));
        codeET.addTextChangedListener(this);
        codeET.setOnEditorActionListener(this);
        codeTVs = new TextView[4];
        codeTVs[0] = codeTV1;
        codeTVs[1] = codeTV2;
        codeTVs[2] = codeTV3;
        codeTVs[3] = codeTV4;
        // The first box starts highlighted, which matches what setInput does for an empty input.
        codeTV1.setBackgroundResource(R.drawable.input_focused);
        mListener = new MyResponseListener();
        deviceId = SystemUtil.getDeviceId(getApplicationContext());
        ApiUtil.sendSC(mListener, mobile, 2, 1);
        sendTime = System.currentTimeMillis();
        // Login stays disabled until onTextChanged sees four characters.
        nextLayout.setClickable(false);
    }

    //*******************************输入框监听

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        // Clickability follows the length: exactly four enables login and captures code and ukey,
        // and any other length disables it.
        if (length == 4) {
            if (!nextLayout.isClickable()) {
                nextLayout.setClickable(true);
            }
            code = s.toString();
            uKey = mACache.getAsString("ukey");
        } else if (nextLayout.isClickable()) {
            nextLayout.setClickable(false);
        }
        // Typing up to "12" calls setText(s, 1): box 1 gets "2" and boxes 2 and 3 are cleared.
        // Deleting back to "1" calls setText(s, 0), which rewrites box 0 and clears the rest. An
        // empty field gives -1, which recurses into index 0 and clears all four.
        setText(s, length - 1);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for other actions, or while login is disabled, lets the editor apply its
        // default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (nextLayout.isClickable()) {
                CommonUtil.closeSoftKeyboard(this);
                login();
                handled = true;
            }
        }
        return handled;
    }


    //*******************************界面跳转或者更新部分

    private void setText(CharSequence cs, int index) {
        // The button state is refreshed on each recursive call and is enabled only when all four
        // characters are present.
        CommonUtil.switchButton(this, nextLayout, nextTV, nextBtn, cs.length() == 4);
        if (index < 0) {
            setText(cs, index + 1);
        } else {
            int size = cs.length();
            TextView tv = codeTVs[index];
            if (size > index) {
                tv.setText(cs.subSequence(index, index + 1));
            } else {
                tv.setText("");
            }
            // Highlights are recomputed after each box update so they follow the first empty box.
            setInput();
            if (index < 3) {
                setText(cs, index + 1);
            }
        }
    }

    private void login() {
        showLoadingDL(R.string.login_text, true);
        ApiUtil.token(mListener, mobile, code, 1, uKey, 2, deviceId);
    }


    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A successful token reply saves uid, token, mobile, the optional photo and the
                // whole TokenPojo in the cache, marks the user logged in and starts MqttService
                // before leaving this screen.
                case 10000001:
                    String loginJson = msg.obj.toString();
                    if (JsonUtil.checkSuccess(loginJson, JsonDataPojo.class)) {
                        TokenPojo token = JsonUtil.getData(loginJson, TokenPojo.class);
                        if (token != null) {
                            String str_token = token.getToken();
                            mACache.put("uid", token.getUid());
                            mACache.put("token", str_token);
                            mACache.put("mobile", token.getMobile());
                            String photo = token.getPhoto();
                            // An absent or empty photo keeps any photo already cached.
                            if (photo != null && !photo.isEmpty()) {
                                mACache.put("photo", photo);
                            }
                            mACache.put("token_bean", token);
                            CommonUtil.setLoginState(true);
                            MobclickAgent.onProfileSignIn(token.getMobile());
                            Intent intent = new Intent(LoginCodeUI.this, MqttService.class);
                            startService(intent);
                            // With isDelayed, the reserve state is set and the caller gets
                            // RESULT_OK; otherwise MainUI is brought forward.
                            if (isDelayed) {
                                CommonUtil.setReserveState(true);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                jump2MainUI();
                            }
                        }
                    } else {
                        // On failure the loading dialog is closed and the server's description is
                        // shown, so the user can retype the code.
                        ResultPojo res = JsonUtil.getRes(loginJson, JsonDataPojo.class);
                        dismissLoadingDL();
                        errorCue(res.getDesc());
                    }
                    break;
                case 10000000:
                    String codeJson = msg.obj.toString();
                    if (JsonUtil.checkSuccess(codeJson, JsonDataPojo.class)) {
                        CodePojo codePojo = JsonUtil.getData(codeJson, CodePojo.class);
                        // Only a non-null ukey overwrites the cached one, which onTextChanged
                        // reads when the fourth character is typed.
                        if (codePojo.getUkey() != null) {
                            mACache.put("ukey", codePojo.getUkey());
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Closes the loading dialog, clears the activity stack through SystemUtil and then opens
     * MainUI.
     */
    private void closeAllUI() {
        Intent intent = new Intent(LoginCodeUI.this, MainUI.class);
        dismissLoadingDL();
        SystemUtil.clearActivityTack();
        startActivity(intent);
    }

    /**
     * This activity is not finished here; it is removed only if it sits above a MainUI that the
     * CLEAR_TOP flag clears down to.
     */
    private void jump2MainUI() {
        Intent intent = new Intent(LoginCodeUI.this, MainUI.class);
        /**
         * 标志位，
         * FLAG_ACTIVITY_CLEAR_TOP 关闭mainActivity上面的所有其他的Activity。
         * */
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dismissLoadingDL();
        startActivity(intent);
    }

    /**
     * Finds the first empty box, marks it focused and its neighbours normal, then stops; when all
     * four boxes are filled, no highlight changes. Example: boxes "1","2","","" focus box 2 and
     * reset boxes 1 and 3.
     */
    private void setInput() {
        for (int i = 0; i < codeTVs.length; i++) {
            if (StringUtil.isEmpty(codeTVs[i].getText().toString())) {
                codeTVs[i].setBackgroundResource(R.drawable.input_focused);
                if (i < 3) {
                    codeTVs[i + 1].setBackgroundResource(R.drawable.input_normal);
                }
                if (i > 0) {
                    codeTVs[i - 1].setBackgroundResource(R.drawable.input_normal);
                }
                break;
            }
        }
    }

    private class MyResponseListener extends BaseResponseListener {
        @Override
        public void onSucceed(int what, Response response) {
            // Each successful reply, for either the code or the token, is forwarded to MyCallback
            // with its request code as msg.what.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response response) {
            // Failures get only the base listener's handling.
            super.onFailed(what, response);
        }
    }

}
