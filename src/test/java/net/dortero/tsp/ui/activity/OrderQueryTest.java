/*
 * Tests OrderQuery, which lists every unpaid bill of a plate with card, month-card, total and
 * to-pay amounts. PickUpSteps resets shared state before each test and closes all screens after
 * it. query() builds the screen and waits for the bills, payNow opens the pay-type dialog, and
 * choose() picks a row and confirms. The cases are: a plate typed on the pick-up tab's keyboard,
 * where WeChat ends in a cue and Alipay posts an order, then comes back unpaid; a month-card
 * account settled at once; a refresh older than five minutes refused; a plate without bills; and
 * the WeChat fee sent in whole cents.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.fragment.PickUpSteps.idle;
import static net.dortero.tsp.ui.fragment.PickUpSteps.lastCue;
import static net.dortero.tsp.ui.fragment.PickUpSteps.nextScreen;
import static net.dortero.tsp.ui.fragment.PickUpSteps.pickUpTab;
import static net.dortero.tsp.ui.fragment.PickUpSteps.tapKeys;
import static net.dortero.tsp.ui.fragment.PickUpSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.widget.ListView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.dialog.DialogChoicePayType;
import net.dortero.tsp.ui.base.BaseUI;
import net.dortero.tsp.ui.fragment.PickUpSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** Job 31: every bill of a plate, with the amounts, paid together or settled at once. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueryTest {

    @Before
    public void setUp() {
        PickUpSteps.reset();
    }

    @After
    public void tearDown() {
        PickUpSteps.closeAll();
    }

    /**
     * Builds the screen and returns once more than the footer row is in the adapter, then idles so
     * the amounts have been filled in.
     */
    private static ActivityController<OrderQuery> query(Intent intent) {
        ActivityController<OrderQuery> controller = PickUpSteps.build(OrderQuery.class, intent);
        final ListView list = controller.get().findViewById(R.id.lv_no_pay);
        // The list has the totals as its footer.
        TestSupport.waitUntil("the bills", () -> list.getAdapter().getCount() > 1);
        idle();
        return controller;
    }

    private static Intent plate(String plate) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderQuery.class).putExtra("plate_num", plate);
    }

    /**
     * Returns whatever dialog is latest after the click, cast to DialogChoicePayType; any other
     * dialog makes the cast fail.
     */
    private static DialogChoicePayType payNow(OrderQuery screen) {
        screen.findViewById(R.id.tv_pay_now).performClick();
        return (DialogChoicePayType) ShadowDialog.getLatestDialog();
    }

    /**
     * Selects one pay option row, then presses the dialog's confirm button.
     */
    private static void choose(Dialog dialog, int row) {
        dialog.findViewById(row).performClick();
        dialog.findViewById(R.id.choice_pay_type).performClick();
    }

    @Test
    public void aTypedPlateListsItsBillsAndWeChatOrAlipayLeaveThemUnpaid() throws Exception {
        TestSupport.login("13900050004");
        ActivityController<MainUI> main = pickUpTab(1);
        main.get().findViewById(R.id.custom_plate_View).findViewById(R.id.container_et).performClick();
        KeyboardView keyboard = main.get().findViewById(R.id.keyboard_view);
        // The keyboard opens on the page whose first key is "京", the first character of the plate
        // typed next.
        assertEquals("京", String.valueOf(keyboard.getKeyboard().getKeys().get(0).label));
        tapKeys(main.get(), "京", "B", "5", "0", "0", "0", "2");
        main.get().findViewById(R.id.custom_plate_View).findViewById(R.id.tv_query_charing).performClick();

        ActivityController<OrderQuery> controller = query(nextScreen());
        OrderQuery screen = controller.get();
        ListView list = screen.findViewById(R.id.lv_no_pay);
        // Two bills plus the totals footer make three adapter items.
        assertEquals(3, list.getAdapter().getCount());
        // Neither card nor month credit applies here, so the amount to pay equals the total and is
        // not zero.
        assertEquals("-¥0.00", text(screen, R.id.tv_card_cost));
        assertEquals("-¥0.00", text(screen, R.id.tv_month_cost));
        assertEquals(text(screen, R.id.tv_total_cost), text(screen, R.id.tv_pay_cost));
        assertFalse("¥0.00".equals(text(screen, R.id.tv_pay_cost)));

        DialogChoicePayType payTypes = payNow(screen);
        choose(payTypes, R.id.rl_pay_wechat);
        TestSupport.waitUntil("the WeChat cue", () -> "This payment method is not available.".equals(lastCue()));
        idle();
        choose(payTypes, R.id.rl_pay_alipay);
        // Alipay posts an order with payStyle 1 for this plate; its appearance in the backend log
        // shows the order was sent.
        TestSupport.waitUntil("the order", () -> PickUpSteps.backendLog().contains("\"payStyle\":1,\"plateNum\":\"京B50002\""));
        // Alipay's page covers the screen while it pays, then the customer comes back.
        controller.pause().stop().restart().start().resume();
        // Coming back without paying shows "Payment failed" and keeps the bills screen open.
        TestSupport.waitUntil("the unpaid toast", () -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void billsCoveredByAMonthCardAreSettledAtOnce() throws Exception {
        TestSupport.login("13900059050");
        OrderQuery screen = query(plate("京A50001")).get();
        // The month-card credit equals the total once its minus sign is removed, leaving nothing
        // to pay.
        assertEquals(text(screen, R.id.tv_total_cost), text(screen, R.id.tv_month_cost).replace("-", ""));
        assertEquals("¥0.00", text(screen, R.id.tv_pay_cost));

        // With nothing to pay, the button settles the bills directly, with no pay-type dialog, and
        // closes the screen.
        screen.findViewById(R.id.tv_pay_now).performClick();
        TestSupport.waitUntil("the paid toast", () -> "Payment done".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefreshOlderThanFiveMinutesIsNotPaidAndAPlateWithoutBillsShowsEmpty() throws Exception {
        TestSupport.login("13900050005");
        OrderQuery screen = query(plate("京B50002")).get();
        // The list was refreshed six minutes ago.
        Field refreshed = OrderQuery.class.getDeclaredField("mLastTime");
        refreshed.setAccessible(true);
        // With the refresh set six minutes back, choosing WeChat gives "Unpaid" and no cue, so the
        // age check runs before WeChat is tried.
        refreshed.setLong(screen, System.currentTimeMillis() - 6 * 60 * 1000);
        choose(payNow(screen), R.id.rl_pay_wechat);
        assertEquals("Unpaid", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastCue());

        final OrderQuery empty = PickUpSteps.build(OrderQuery.class, plate("京Z99999")).get();
        TestSupport.waitUntil("the empty view", () -> empty.findViewById(R.id.empty_text).isShown());
        // The latest dialog is kept before the click; assertSame then proves that paying with no
        // bills opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        idle();
        empty.findViewById(R.id.tv_pay_now).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void weChatIsAskedForTheCostInWholeCents() throws Exception {
        TestSupport.login("13900050005");
        OrderQuery screen = query(plate("京B50002")).get();
        // 0.29 yuan is 28.999... cents as a double.
        Field cost = OrderQuery.class.getDeclaredField("mPayCost");
        cost.setAccessible(true);
        cost.setDouble(screen, 0.29);
        // A WeChat app that can pay is installed.
        Field api = BaseUI.class.getDeclaredField("iwxapi");
        api.setAccessible(true);
        // The proxy answers getWXAppSupportAPI with PAY_SUPPORTED_SDK_INT, every other boolean
        // method with false, and anything else with null.
        api.set(screen, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> "getWXAppSupportAPI".equals(method.getName()) ? (Object) Build.PAY_SUPPORTED_SDK_INT
                        : method.getReturnType() == boolean.class ? (Object) false : null));
        // Only log entries written after this point are searched, so earlier orders cannot match.
        int from = PickUpSteps.backendLog().length();
        choose(payNow(screen), R.id.rl_pay_wechat);
        TestSupport.waitUntil("the WeChat order", () -> PickUpSteps.backendLog().substring(from).contains("weixinPayUnifiedorder"));
        // total_fee=29 shows the amount is rounded to the nearest cent rather than cut to 28.
        assertTrue(PickUpSteps.backendLog().substring(from).contains("total_fee=29"));
    }
}
