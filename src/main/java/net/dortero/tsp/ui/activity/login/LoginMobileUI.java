package net.dortero.tsp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * Login, first step: the mobile number. It is cached as "mobile" and LoginCodeUI, which sends and
 * checks the SMS code, opens next.
 */
public class LoginMobileUI extends MyBaseActivity {
    private static final int REQUEST_LOGIN = 1;

    @InjectView(id = R.id.mobile_text)
    private EditText mobileET;
    @InjectView(id = R.id.layout_next, click = "manageAllClickEvents")
    private LinearLayout nextLayout;
    /**
     * Set when the caller waits for a result. It is passed on to LoginCodeUI, and its RESULT_OK is
     * passed back to the caller.
     */
    @InjectExtra(name = "isDelayed", def = "false")
    private Boolean isDelayed;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login_mobile);
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.login_hint));
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_return:
                    finish();
                    break;
                case R.id.layout_next:
                    next();
                    break;
                default:
                    break;
            }
        }
    }

    private void next() {
        String mobile = mobileET.getText().toString().trim();
        if (!StringUtil.validateMobile(mobile)) {
            errorCue(R.string.mobile_error_hint);
            return;
        }
        mACache.put("mobile", mobile);
        Intent intent = new Intent(this, LoginCodeUI.class);
        intent.putExtra("isDelayed", isDelayed.booleanValue());
        if (isDelayed) {
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
