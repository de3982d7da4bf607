/*
 * Receives the WeChat SDK's result intents and hands them to the inherited iwxapi, which calls
 * back onReq or onResp. onResp posts the response on the app's event bus for the payment screens
 * and then closes this activity.
 */
package net.dortero.tsp.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class WXPayEntryActivity extends MyBaseActivity implements IWXAPIEventHandler {
    public static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one the activity
        // was started with.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Forward the payment result to the subscribed screens
        EventBusUtils.post(baseResp);
        // Finishing right after posting means the activity only lives long enough to relay one
        // result.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.removeAllStickyEvents();
    }
}
