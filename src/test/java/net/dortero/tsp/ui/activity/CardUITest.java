/*
 * Covers the month-card screen for a user who owns three cards. The cards show a lot name and a
 * due date, and the expired and invalid ones have greyed logos. Tapping a card opens its renewal
 * records. The renewal panel shows a price, a month picker and two pay types. For comparison the
 * cards are also read straight from the backend with TestSupport.post, and renewing must leave
 * that answer and the record count unchanged, because no payment is ever confirmed. A user without
 * cards gets one placeholder CardView, and the last test checks the month arithmetic of
 * TimeUtil.getNewDate on its own.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static net.dortero.tsp.ui.activity.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.common.views.CardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 39: my month cards, greyed when expired or invalid, and their renewal, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CardUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    /**
     * Owns three cards, shown in the order active, expired, invalid.
     */
    private static final String CARD_OWNER = "13900060060";

    @Test
    public void cardsShowLotLogoAndDueDateGreyExpiredAndInvalidOnesAndOpenTheirRenewals() throws Exception {
        String token = TestSupport.login(CARD_OWNER);
        CardUI ui = UiSteps.open(CardUI.class, UiSteps.fromMeTab(R.id.layout_card));
        LinearLayout cards = ui.findViewById(R.id.cards_layout);
        TestSupport.waitUntil("three cards", () -> cards.getChildCount() == 3);

        // The due date is read from the backend so the label check need not hard-code it; the
        // first card in that answer is taken to be the active card on screen.
        String due = JSON.parseObject(TestSupport.post("card/qCards", "token=" + token + "&type=2&state=1&qty=10&last=1"))
                .getJSONArray("datas").getJSONObject(0).getString("dueTime");
        View active = cards.getChildAt(0), expired = cards.getChildAt(1), invalid = cards.getChildAt(2);
        assertEquals("Riverside Garage", text(active, R.id.pa_name));
        assertEquals(String.format(string(R.string.card_valid_date), due), text(active, R.id.card_valid_date));
        assertEquals(View.GONE, active.findViewById(R.id.state_text).getVisibility());
        final ImageView logo = active.findViewById(R.id.pa_img);
        TestSupport.waitUntil("the lot logo", () -> logo.getDrawable() != null);
        // No colour filter here: only cards that cannot be used are greyed.
        assertNull(logo.getColorFilter());

        assertEquals("Central Plaza Car Park", text(expired, R.id.pa_name));
        assertEquals(string(R.string.out_of_date_hint), text(expired, R.id.state_text));
        assertNotNull(((ImageView) expired.findViewById(R.id.pa_img)).getColorFilter());
        // An expired card can still be renewed, so its button stays clickable.
        assertTrue(expired.findViewById(R.id.renew_btn).isClickable());
        assertEquals(string(R.string.out_of_service_hint), text(invalid, R.id.state_text));
        assertNotNull(((ImageView) invalid.findViewById(R.id.pa_img)).getColorFilter());

        // Tapping the card itself, not its renew button, opens its records.
        tap(expired);
        Intent records = TestSupport.nextStartedActivity();
        assertEquals(CardRecordUI.class.getName(), records.getComponent().getClassName());
        // The id carried is that of the expired card, the one tapped.
        assertEquals(60002L, records.getLongExtra("cmId", 0));
    }

    @Test
    public void renewingStaysUnpaidWithEitherPayTypeAndLeavesTheCardAsItWas() throws Exception {
        String token = TestSupport.login(CARD_OWNER);
        // Snapshot of the cards before renewing, compared with the same query at the end.
        String before = TestSupport.post("card/qCards", "token=" + token + "&type=2&state=1&qty=10&last=1");
        CardUI ui = UiSteps.build(CardUI.class, null);
        LinearLayout cards = ui.findViewById(R.id.cards_layout);
        TestSupport.waitUntil("three cards", () -> cards.getChildCount() == 3);
        View panel = ui.findViewById(R.id.reverse_layout);

        // The invalid card's renew button leaves the panel closed.
        UiSteps.touch(cards.getChildAt(2).findViewById(R.id.renew_btn));
        assertEquals(View.GONE, panel.getVisibility());
        UiSteps.touch(cards.getChildAt(0).findViewById(R.id.renew_btn));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // One month costs 300.00, shown both as the rule and as the starting total.
        assertEquals("¥300.00", text(ui, R.id.rule_text));
        assertEquals("¥300.00", text(ui, R.id.cost_text));
        // The picker's own increment button, found by its framework id because the layout does not
        // name it.
        View more = ui.findViewById(R.id.number_pick).findViewById(
                ui.getResources().getIdentifier("increment", "id", "android"));
        tap(more);
        tap(more);
        // Two taps raise the count from 1 to 3 months: 3 × 300.00 = 900.00.
        assertEquals("¥900.00", text(ui, R.id.cost_text));
        assertEquals(string(R.string.pay_by_alipay), text(ui, R.id.btn_change));

        tap(ui.findViewById(R.id.pay_layout));
        // The Alipay path ends in the renewal-failed cue.
        UiSteps.expectCue(string(R.string.renew_failed_hint));
        tap(ui.findViewById(R.id.btn_change));
        assertEquals(string(R.string.pay_by_wechat), text(ui, R.id.btn_change));
        tap(ui.findViewById(R.id.pay_layout));
        // The WeChat path only shows the pay-support cue; the server check below decides the
        // result.
        UiSteps.expectCue(string(R.string.pay_support));

        // WeChat reporting success is not enough: the server is asked and has no payment.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // Delivered the way the app receives a WeChat result, through the event bus.
        EventBusUtils.post(resp);
        TestSupport.waitUntil("the pay check", () -> string(R.string.pay_false).equals(ShadowToast.getTextOfLatestToast()));
        // The backend returns the same text as before, so no renewal was recorded.
        assertEquals(before, TestSupport.post("card/qCards", "token=" + token + "&type=2&state=1&qty=10&last=1"));
        JSONArray history = JSON.parseObject(TestSupport.post("card/qCardRecords", "cmId=60001&qty=20&last=1")).getJSONArray("datas");
        // Twelve records for the active card, the same number CardRecordUITest pages through.
        assertEquals(12, history.size());

        tap(ui.findViewById(R.id.btn_return));
        // The return button closes the panel again.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void noMonthCardShowsThePlaceholder() throws Exception {
        TestSupport.login("13900060100");
        CardUI ui = UiSteps.build(CardUI.class, null);
        LinearLayout cards = ui.findViewById(R.id.cards_layout);
        TestSupport.waitUntil("the placeholder", () -> cards.getChildCount() == 1);
        assertTrue(cards.getChildAt(0) instanceof CardView);
        // The placeholder has no lot name view, which tells it apart from a real card.
        assertNull(cards.getChildAt(0).findViewById(R.id.pa_name));
    }

    @Test
    public void renewalMonthsCarryIntoTheRightYearAndKeepTheDayInTheMonth() {
        // Adding 24 months moves the year on by two. One month after the 31st of January is
        // clamped to the last day of February. One month back from January lands in December of
        // the year before.
        assertEquals("2012-11-30", TimeUtil.getNewDate("2010-11-30", 24));
        assertEquals("2011-02-28", TimeUtil.getNewDate("2011-01-31", 1));
        assertEquals("2009-12-15", TimeUtil.getNewDate("2010-01-15", -1));
    }

    /**
     * Reads a TextView either from a card view or from the whole activity, because the panel texts
     * belong to the activity.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
