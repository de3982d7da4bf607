/*
 * Entry screen for login that lets the user start mobile-number login, skip straight to MainUI or
 * read the service agreement, with every tap routed through manageAllClickEvents.
 */
package net.dortero.tsp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.WebUI;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class LoginGuideUI extends MyBaseActivity {

    @InjectView(id = R.id.btn_login, click = "manageAllClickEvents")
    private TextView loginBtn;
    @InjectView(id = R.id.btn_close, click = "manageAllClickEvents")
    private TextView closeBtn;
    @InjectView(id = R.id.login_agreement_text, click = "manageAllClickEvents")
    private TextView agreementText;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login_guide);
        init();
    }


    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_close:
                case R.id.title_return:
                    // Return and close open MainUI instead of finishing, so the user can skip login.
                    startActivity(new Intent(LoginGuideUI.this, MainUI.class));
                    break;
                case R.id.btn_login:
                    // This activity is not finished when it opens mobile login or MainUI, so it
                    // stays in the task behind them.
                    startActivity(new Intent(LoginGuideUI.this, LoginMobileUI.class));
                    break;
                case R.id.login_agreement_text:
                    // The agreement is a page bundled in the app's assets, opened in WebUI with a
                    // localized title passed as an extra.
                    Intent intent = new Intent(this, WebUI.class);
                    intent.putExtra("title", mResources.getString(R.string.service_agreement_title));
                    intent.putExtra("web_url", "file:///android_asset/page/html/agreement.html");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restyles the base activity's title bar: transparent background, the close icon on the return
     * button and no title text.
     */
    private void init() {
        baseLayout.setBackgroundResource(R.color.transparent);
        setTitle(emptyLayout);
        returnBtn.setImageResource(R.drawable.btn_close);
        topTV.setVisibility(View.GONE);

    }
}
