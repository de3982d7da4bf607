/*
 * Lets the user edit their nickname, submit it to the server and return the result to the calling
 * activity. The field opens with the "nick" extra, and a TextWatcher enables the confirm button
 * only while StringUtil.getBytesLength gives 4 to 16. On confirm, validateNick checks the first
 * character, then the token from mACache and the encoded name are sent. On success the handler
 * stores the new name in the cached TokenPojo and finishes with RESULT_OK and a "nickname" extra.
 * A failed request or response finishes with RESULT_CANCELED.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.TokenPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class NickNameUI extends MyBaseActivity implements TextWatcher {

    @InjectView(id = R.id.nick_text)
    private EditText nickET;
    @InjectView(id = R.id.btn_confirm, click = "manageAllClickEvents")
    private TextView confirmBtn;
    @InjectExtra(name = "nick")
    private String mNick;
    private final Handler mHandler = new Handler(new MyCallback());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_nick);
        init();
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_return:
                    finish();
                    break;
                case R.id.btn_confirm:
                    // Only the first character is checked here, since length is already enforced
                    // by the button being clickable only for 4 to 16 bytes.
                    if(validateNick()){
                        String token = mACache.getAsString("token");
                        // The text is converted with StringUtil.transformCode before sending,
                        // while the cached name and the result extra use the unconverted text.
                        ApiUtil.cmtNickname(new MyResponseListener(), token, StringUtil.transformCode(nickET.getText().toString()));
                    }else {
                        errorCue(R.string.nickname_error_hint1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, a byte length of 3 disables the button silently, 12 enables it, and 17
        // disables it and shows nickname_error_hint2 on every further change while over the limit.
        if (s.length() > 0) {
            String firstChar = s.subSequence(0, 1).toString();
            int nickLength = StringUtil.getBytesLength(s.toString());
            if (nickLength <= 16) {
                setButton(nickLength >= 4);
            } else {
                setButton(false);
                errorCue(R.string.nickname_error_hint2);
            }
        } else {
            // Empty text disables the button.
            setButton(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void init() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.nickname_modify_text));
        nickET.setText(mNick);
        nickET.addTextChangedListener(this);
        // The initial button state comes from the preset nickname, measured in bytes as when
        // editing: enabled from 4 to 16.
        int length = mNick.length();
        // Places the cursor at the end of the preset nickname.
        nickET.setSelection(length);
        int nickLength = StringUtil.getBytesLength(mNick);
        setButton(nickLength >= 4 && nickLength <= 16);
    }

    /**
     * The enabled state shows through the background drawable, and clickability decides whether a
     * click reaches manageAllClickEvents.
     */
    private void setButton(boolean enabled) {
        if (enabled) {
            confirmBtn.setBackgroundResource(R.drawable.selector_bluegray_bluegraypress_4);
            confirmBtn.setClickable(true);
        } else {
            confirmBtn.setBackgroundResource(R.drawable.shape_gray_4);
            confirmBtn.setClickable(false);
        }
    }

    private class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Matches the what code that MyResponseListener posts for the nickname request.
                case 10000010: {
                    if (JsonUtil.checkSuccess(msg.obj.toString(),
                            JsonDataPojo.class)) {
                        // The cached "token_bean" is updated with the new nickname and written
                        // back, so later reads of the cache see it.
                        TokenPojo tokenPojo = (TokenPojo) mACache.getAsObject("token_bean");
                        tokenPojo.setNickName(nickET.getText().toString());
                        mACache.put("token_bean",tokenPojo);
                        // The name returned to the caller is the field text, not the transformCode
                        // output.
                        finishUI(true,nickET.getText().toString());
                    } else {
                        finishUI(false);
                    }
                    break;
                }
            }
            return true;
        }
    }

    private class MyResponseListener extends BaseResponseListener {
        @Override
        public void onSucceed(int what, Response<String> response) {
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            super.onFailed(what, response);
            // A network failure runs the base handling, then ends the screen with RESULT_CANCELED.
            finishUI(false);
        }
    }

    /**
     * This overload sets the result code with no data intent.
     */
    private void finishUI(boolean isSuccess) {
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private void finishUI(boolean isSuccess,String nickname) {
        Intent intent = new Intent();
        intent.putExtra("nickname",nickname);
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED,intent);
        finish();
    }

    /**
     * Accepts the nickname when its first character passes StringUtil.checkStringIsValid with
     * argument 2 or, failing that, with argument 3.
     */
    private boolean validateNick(){
        String firstChar = nickET.getText().subSequence(0, 1).toString();
        if(StringUtil.checkStringIsValid(firstChar, 2)){
            return true;
        }else {
            if(StringUtil.checkStringIsValid(firstChar, 3)){
                return true;
            }else
                return false;
        }
    }
}
