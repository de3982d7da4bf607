/*
 * Confirmation screen shown after an invoice request succeeds. It tells the user where the invoice
 * goes and leads back to InVoiceUI. The hint switches to the email wording when the "isLocal"
 * extra is false. Both the tv_get button and any key press go through clickBack, which opens
 * InVoiceUI with "success" set to true and finishes this screen.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class InvoiceSuccessUI extends MyBaseActivity {

    @InjectView(id = R.id.base_head_empty)
    private View baseLayout;
    @InjectView(id = R.id.tv_hint)
    private TextView mTvHint;
    @InjectView(id = R.id.ll_service, click = "manageAllClickEvents")
    private LinearLayout mLlService;
    @InjectView(id = R.id.tv_get, click = "manageAllClickEvents")
    private TextView mTvGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invoice_success);
        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // The title and hint are set only when extras exist; without extras the title bar is not
        // set up and the default hint stays.
        if (extras != null) {
            setTitle(baseLayout);
            topTV.setText(R.string.invoice_success);
            // The back arrow is hidden, so leaving goes through clickBack.
            returnBtn.setVisibility(View.GONE);
            // Bundle.getBoolean returns false for a missing key, so a bundle without "isLocal"
            // gets the email hint.
            boolean isLocal = extras.getBoolean("isLocal");
            if (!isLocal) {
                mTvHint.setText(R.string.invoice_suceess_hint_email);
            }
        }
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_get:
                    clickBack();
                    break;

            }
        }
    }

    private boolean clickBack() {
        Bundle b = new Bundle();
        b.putBoolean("success", true);
        IntentUtil.sendIntent(this, InVoiceUI.class, b);
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only Back, is consumed and routed through clickBack.
        return clickBack();
    }
}
