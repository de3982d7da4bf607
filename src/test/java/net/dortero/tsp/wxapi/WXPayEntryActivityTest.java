/*
 * Checks under Robolectric that a WeChat pay answer sent to WXPayEntryActivity reaches an open
 * PaymentUINew. The test opens the payment screen for a 30-minute record, then starts the entry
 * twice with Intents built as the WeChat app sends them. A cancel finishes the entry and shows
 * nothing. A success also finishes it, and the payment screen then asks the backend, which knows
 * no such payment, so the pay_false message appears.
 */
package net.dortero.tsp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.activity.PaymentUINew;
import net.duohuo.dhroid.activity.ActivityTack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 32: the WeChat pay result reaches the paying screen, which checks it at the backend. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Used both as the sdkVersion extra and as a checksum input; the two must agree.
     */
    private static final int SDK_VERSION = 638058496;

    @Before
    public void setUp() {
        // Activities left from earlier tests are unregistered from the event bus before the list
        // is cleared, so they don't also receive the pay result.
        ActivityTack.getInstanse().activityList.forEach(EventBusUtils::unregister);
        ActivityTack.getInstanse().activityList.clear();
        CommonUtil.setReserveState(false);
    }

    @After
    public void tearDown() {
        CommonUtil.setLoginState(false);
    }

    /** The Intent the WeChat app starts the pay entry with, carrying its answer. */
    private static Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        // Only errCode is set; toBundle writes the answer into extras the pay entry reads back.
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        // The checksum comes from the SDK's own routine over the same content, version and package
        // as the extras beside it, so it matches them.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", SDK_VERSION)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, SDK_VERSION, "com.tencent.mm"));
    }

    @Test
    public void payResultGoesToThePayingScreenThroughTheEventBus() throws Exception {
        TestSupport.login("13900040107");
        long now = System.currentTimeMillis();
        RecordPojo record = new RecordPojo();
        record.setPaId(1);
        record.setPsId(101);
        record.setBeginTime(TimeUtil.getTypeYYYYHH(now));
        // The record spans 30 minutes: 30 * 60000 ms past the begin time.
        record.setEndTime(TimeUtil.getTypeYYYYHH(now + 30 * 60000L));
        record.setTotalCost(3.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentUINew.class)
                .putExtra("record", record).putExtra("detail_type", 1);
        Robolectric.buildActivity(PaymentUINew.class, intent).setup();

        // Cancelled in WeChat: nothing to check.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
        assertTrue(entry.isFinishing());
        // Runs pending main-looper work first, so a toast posted for the cancel would be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Paid, says WeChat: the backend has no such payment, so the screen says it failed.
        entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup().get();
        assertTrue(entry.isFinishing());
        // The backend check is asynchronous, so the test waits for any toast, then compares it
        // with the pay_false string resource.
        TestSupport.waitUntil("the check", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_false), ShadowToast.getTextOfLatestToast());
    }
}
