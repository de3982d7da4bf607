/*
 * Drives the payment screen PaymentUINew under Robolectric against the backend. It follows a seat
 * marker on the floor map through the seat dialog to payment and on to the detail screen. It also
 * covers choosing another coupon through CouponUI's result, the WeChat and Alipay ways that end
 * unpaid, a start too far in the past, a seat or lot that can no longer be reserved, and push five
 * leading to ReserveFalseUI and back to the reloaded floor map. Every test starts with
 * ReserveSteps.reset and ends with ReserveSteps.logout. Screens the app starts are caught with
 * TestSupport.nextStartedActivity and built by hand from those Intents. Three tests cancel the
 * account's open reservations in finally.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.views.ParkingDetailSeatDialog;
import net.dortero.tsp.pojo.CouponPojo;
import net.dortero.tsp.pojo.RecordPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 20 to 22: paying a reservation with the best coupon or another one, the pay ways that end
 * unpaid, the outcome pushes, and a seat or lot that is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservePaymentTest {

    @Before
    public void setUp() throws Exception {
        ReserveSteps.reset();
    }

    @After
    public void tearDown() {
        ReserveSteps.logout();
    }

    /**
     * Returns the view typed as TextView through findViewById's generic return type, so callers
     * read its text without a cast.
     */
    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void seatPaidByACouponThatCoversItIsReservedWhenPushOneArrives() throws Exception {
        // Connects the push client, since the detail screen is reached only after push one
        // confirms the reservation.
        String token = ReserveSteps.loginWithPush("13900040040");
        try {
            ParkingMapUI map = ReserveSteps.openMap(1);
            // The second marker is seat B1-002, as the payment screen confirms below.
            ReserveSteps.markers(map).getChildAt(1).performClick();
            ParkingDetailSeatDialog seat = (ParkingDetailSeatDialog) ShadowDialog.getLatestDialog();
            TextView reserve = seat.findViewById(R.id.tv_reserve_content);
            // Waits until the reserve button shows the reserve text, the sign that the seat dialog
            // has its quote.
            TestSupport.waitUntil("the quote", () -> ReserveSteps.string(R.string.parking_button_reserve).equals(reserve.getText().toString()));
            seat.findViewById(R.id.ll_reserve_listener).performClick();

            Intent intent = TestSupport.nextStartedActivity();
            ActivityController<PaymentUINew> controller = Robolectric.buildActivity(PaymentUINew.class, intent).setup();
            PaymentUINew payment = controller.get();
            // The record the seat dialog hands over holds the quoted cost and times, which the
            // reservation must keep.
            RecordPojo asked = (RecordPojo) intent.getSerializableExtra("record");
            assertEquals("B1-002", text(payment, R.id.ps_name).getText().toString());
            assertEquals("¥" + asked.getTotalCost(), text(payment, R.id.pay_cost).getText().toString());
            // The best coupon is picked without user action. It covers the whole cost, so pay_fact
            // reads 0.0 and no pay way has to be chosen.
            TestSupport.waitUntil("the best coupon", () -> "20 off at Central Plaza".equals(text(payment, R.id.coupon_card_content).getText().toString()));
            assertEquals("0.0", text(payment, R.id.pay_fact).getText().toString());

            // Lets the double-click guard's 500 ms pass before the pay click.
            ReserveSteps.tick();
            payment.findViewById(R.id.pay_button).performClick();
            Intent next = TestSupport.nextStartedActivity();
            assertEquals(ReserveDetailUI.class.getName(), next.getComponent().getClassName());
            // pay_to true tells the detail screen it comes straight from a payment.
            assertTrue(next.getBooleanExtra("pay_to", false));
            RecordPojo reserved = (RecordPojo) next.getSerializableExtra("record");
            assertEquals(1, reserved.getState());
            // psId 102 is the seat behind the clicked marker, and the end time is the one quoted.
            assertEquals(102L, reserved.getPsId());
            assertEquals(asked.getEndTime(), reserved.getEndTime());
            assertEquals(0.0, reserved.getPayCost(), 0);
            // The record handed over is the newest one the backend lists for the account.
            assertEquals(ReserveSteps.reservations(token).get(0).getId(), reserved.getId());
            assertTrue(CommonUtil.getReserveState());
            // The payment screen finishes once it has started the detail screen.
            assertTrue(payment.isFinishing());
        } finally {
            ReserveSteps.cancelOpen(token);
        }
    }

    @Test
    public void chosenCouponIsTakenOffAndWeChatAndAlipayEndUnpaid() throws Exception {
        String token = TestSupport.login("13900040041");
        try {
            // A 30-minute reservation of seat 104 of lot 1, starting now and costing 3.0, as
            // ReserveSteps.payment builds it.
            ActivityController<PaymentUINew> controller = Robolectric.buildActivity(PaymentUINew.class,
                    ReserveSteps.payment(1, 104, "B1-004", 0, 3.0)).setup();
            PaymentUINew payment = controller.get();
            TestSupport.waitUntil("the best coupon", () -> "20 off at Central Plaza".equals(text(payment, R.id.coupon_card_content).getText().toString()));

            // The coupon card opens CouponUI for a result, passing the select flag and the lot id.
            payment.findViewById(R.id.ll_coupon_card_click).performClick();
            Intent choose = shadowOf(payment).getNextStartedActivityForResult().intent;
            assertTrue(choose.getBooleanExtra("isSelect", false));
            assertEquals(1L, choose.getLongExtra("pa_id", 0));
            // Robolectric doesn't run started activities by itself, so CouponUI is built from the
            // captured Intent.
            CouponUI coupons = Robolectric.buildActivity(CouponUI.class, choose).setup().get();
            ListView list = coupons.findViewById(R.id.coupon_list);
            // Waits for both the adapter's items and the drawn rows, since performItemClick needs
            // a row view.
            TestSupport.waitUntil("the coupons", () -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
            // Only the coupons of this lot or of any lot; the best one is ticked, the other is chosen now.
            assertEquals("1 off at any lot", ((CouponPojo) list.getAdapter().getItem(0)).getName());
            assertTrue(((CouponPojo) list.getAdapter().getItem(1)).isSelect);
            list.performItemClick(list.getChildAt(0), 0, 0);
            ReserveSteps.tick();
            coupons.findViewById(R.id.top_btn_right).performClick();
            // CouponUI confirms with RESULT_OK; its result Intent is then delivered to the payment
            // screen by hand through receiveResult.
            assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
            shadowOf(payment).receiveResult(choose, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
            assertEquals("1 off at any lot", text(payment, R.id.coupon_card_content).getText().toString());
            // 3.0 less the 1 off leaves 2.0 to pay.
            assertEquals("2.0", text(payment, R.id.pay_fact).getText().toString());

            // Something is left to pay, so a pay way must be chosen first.
            ReserveSteps.tick();
            payment.findViewById(R.id.pay_button).performClick();
            // The cue is already showing right after the click, since no pay way was picked.
            assertEquals(ReserveSteps.string(R.string.record_choose_pay_type), ReserveSteps.cue());

            // There is no WeChat app, so WeChat can't pay.
            ReserveSteps.tick();
            payment.findViewById(R.id.wechat_img).performClick();
            ReserveSteps.tick();
            payment.findViewById(R.id.pay_button).performClick();
            TestSupport.waitUntil("the WeChat cue", () -> ReserveSteps.string(R.string.pay_support).equals(ReserveSteps.cue()));

            // Alipay answers unpaid; back on the screen the payment is checked and has not been made.
            ReserveSteps.tick();
            payment.findViewById(R.id.alipay_img).performClick();
            ReserveSteps.tick();
            payment.findViewById(R.id.pay_button).performClick();
            // The Alipay order is written at the backend first: the newest record's pay style
            // turns to 1.
            TestSupport.waitUntil("the Alipay order", () -> ReserveSteps.reservations(token).get(0).getPayStyle() == 1);
            // Runs the lifecycle through stop and restart to resume, the path a return from
            // another app takes.
            controller.pause().stop().restart().start().resume();
            TestSupport.waitUntil("the unpaid toast", () -> ReserveSteps.string(R.string.pay_false).equals(ShadowToast.getTextOfLatestToast()));
            // The unpaid record stays in state 3, which cancelOpen also cancels in finally.
            assertEquals(3, ReserveSteps.reservations(token).get(0).getState());
            // The payment screen stays open after the unpaid answer.
            assertFalse(payment.isFinishing());
        } finally {
            ReserveSteps.cancelOpen(token);
        }
    }

    @Test
    public void payingIsRefusedOnceTheStartIsFiveMinutesPast() throws Exception {
        // Begins 6 minutes ago, one minute past the five-minute limit.
        String token = TestSupport.login("13900040105");
        PaymentUINew payment = Robolectric.buildActivity(PaymentUINew.class,
                ReserveSteps.payment(1, 101, "B1-001", 6, 3.0)).setup().get();
        TestSupport.waitUntil("no coupon", () -> ReserveSteps.string(R.string.no_card_use).equals(text(payment, R.id.coupon_card_content).getText().toString()));
        ReserveSteps.tick();
        // With no coupon something is left to pay, so a pay way is picked to get past the
        // choose-a-pay-way cue.
        payment.findViewById(R.id.alipay_img).performClick();
        ReserveSteps.tick();
        payment.findViewById(R.id.pay_button).performClick();
        // The cue is checked with no wait, and the empty list below shows no reservation was made.
        assertEquals(ReserveSteps.string(R.string.parking_time_long), ReserveSteps.cue());
        assertTrue(ReserveSteps.reservations(token).isEmpty());
    }

    @Test
    public void seatOrLotThatIsGoneLeadsBackToTheFloorMapOrTheMainScreen() throws Exception {
        TestSupport.login("13900040106");
        // B1-008 is reserved by someone else; lot 2 takes no reservations.
        Object[][] cases = {{1L, 108L, R.string.parking_seat_disable, ParkingMapUI.class},
                {2L, 201L, R.string.parking_disable, MainUI.class}};
        for (Object[] c : cases) {
            PaymentUINew payment = Robolectric.buildActivity(PaymentUINew.class,
                    ReserveSteps.payment((Long) c[0], (Long) c[1], "X", 0, 3.0)).setup().get();
            TestSupport.waitUntil("no coupon", () -> ReserveSteps.string(R.string.no_card_use).equals(text(payment, R.id.coupon_card_content).getText().toString()));
            ReserveSteps.tick();
            // WeChat is picked only so the pay click goes ahead; the cue expected is the seat or
            // lot one, not the WeChat one.
            payment.findViewById(R.id.wechat_img).performClick();
            ReserveSteps.tick();
            payment.findViewById(R.id.pay_button).performClick();
            TestSupport.waitUntil("the cue", () -> ReserveSteps.string((Integer) c[2]).equals(ReserveSteps.cue()));
            Intent back = TestSupport.nextStartedActivity();
            assertEquals(((Class<?>) c[3]).getName(), back.getComponent().getClassName());
            // The screen led back to gets parkUnable set to true.
            assertTrue(back.getBooleanExtra("parkUnable", false));
            assertTrue(payment.isFinishing());
        }
    }

    @Test
    public void pushFiveOpensTheFailureScreenWhichLeadsBackToTheReloadedFloorMap() throws Exception {
        String token = TestSupport.login("13900040042");
        try {
            // The floor map is kept open so that the Intent the failure screen starts can later be
            // delivered to this same map.
            ActivityController<ParkingMapUI> map = Robolectric.buildActivity(ParkingMapUI.class, ReserveSteps.mapIntent(1)).setup();
            // Lot 1's floor has 8 seat markers.
            TestSupport.waitUntil("the seats", () -> ReserveSteps.markers(map.get()).getChildCount() == 8);
            PaymentUINew payment = Robolectric.buildActivity(PaymentUINew.class,
                    ReserveSteps.payment(1, 111, "B2-001", 0, 3.0)).setup().get();
            // pay_fact reading 0.0 shows the coupon that covers the whole cost has been picked.
            TestSupport.waitUntil("the best coupon", () -> "0.0".equals(text(payment, R.id.pay_fact).getText().toString()));
            // Meanwhile the coupon pays for another reservation (made elsewhere: its push is gone
            // before this phone connects).
            ReserveSteps.reserveWithCoupon(token, 114, 4201);
            // The second's wait lets the other reservation's push pass before the client connects,
            // so it is not what this screen receives.
            Thread.sleep(1000);
            ReserveSteps.loginWithPush("13900040042");

            ReserveSteps.tick();
            // Push five makes the payment screen start ReserveFalseUI with code "0" and finish.
            payment.findViewById(R.id.pay_button).performClick();
            Intent failed = TestSupport.nextStartedActivity();
            assertEquals(ReserveFalseUI.class.getName(), failed.getComponent().getClassName());
            assertEquals("0", failed.getStringExtra("code"));
            assertTrue(payment.isFinishing());
            ReserveFalseUI screen = Robolectric.buildActivity(ReserveFalseUI.class, failed).setup().get();
            assertEquals(ReserveSteps.string(R.string.reserve_false_content), text(screen, R.id.tv_reserve_type_text).getText().toString());

            ReserveSteps.tick();
            // The left button opens the detail screen of the seat just tried, 111.
            screen.findViewById(R.id.btn_left).performClick();
            Intent detail = TestSupport.nextStartedActivity();
            assertEquals(ReserveDetailUI.class.getName(), detail.getComponent().getClassName());
            assertEquals(111L, ((RecordPojo) detail.getSerializableExtra("record")).getPsId());

            ReserveSteps.tick();
            // The right button returns to the floor map of lot 1 and finishes the failure screen.
            screen.findViewById(R.id.btn_right).performClick();
            Intent back = TestSupport.nextStartedActivity();
            assertEquals(ParkingMapUI.class.getName(), back.getComponent().getClassName());
            assertEquals(1L, back.getLongExtra("paId", 0));
            assertTrue(screen.isFinishing());
            // Keeps the first marker so a redraw can be told apart: after newIntent the view at
            // position 0 must be a new object.
            android.view.View before = ReserveSteps.markers(map.get()).getChildAt(0);
            map.newIntent(back);
            TestSupport.waitUntil("the reloaded seats", () -> ReserveSteps.markers(map.get()).getChildCount() == 8
                    && ReserveSteps.markers(map.get()).getChildAt(0) != before);
            // No error cue shows on the reloaded map.
            assertNull(ReserveSteps.cue());
        } finally {
            ReserveSteps.cancelOpen(token);
        }
    }
}
