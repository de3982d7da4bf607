/*
 * Drives ReserveDetailUI under Robolectric against the backend. It covers a live reservation's
 * time bar, cancelling it with a prorated refund, opening the lock with and without the push that
 * ends the reservation, an already ended reservation, and a stop and restart that must not stall
 * the countdown. Each test starts from ReserveSteps.reset, which clears open screens, the push
 * client and the reserve flag, and ends with ReserveSteps.logout. Screens are built from an Intent
 * holding the record and a pay_to flag. A second copy built with pay_to false stands for the
 * screen reopened from an older list.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.base.BaseUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 23 to 25: a reservation with its time bar, cancelling it with a refund, opening the lock. */
@RunWith(RobolectricTestRunner.class)
public class ReserveDetailUITest {

    @Before
    public void setUp() throws Exception {
        // Starts each test from a clean app state, so screens and push clients left by earlier
        // tests don't take this test's events or clicks.
        ReserveSteps.reset();
    }

    @After
    public void tearDown() {
        ReserveSteps.logout();
    }

    /**
     * Puts the record under "record" and the pay_to flag, which the payment screen sets to true
     * when it hands over a fresh reservation.
     */
    private static Intent detail(RecordPojo record, boolean payTo) {
        return new Intent(RuntimeEnvironment.getApplication(), ReserveDetailUI.class)
                .putExtra("record", record).putExtra("pay_to", payTo);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the screen and confirms the question it asks. */
    private static void pressAndConfirm(Activity a, int id) {
        // Idles the main looper for a second so the double-click guard, which ignores clicks
        // within 500 ms of the last one, lets this click through; the confirm button is then taken
        // from the dialog shown last.
        ReserveSteps.tick();
        a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void reservationShowsItsTimeBarAndCancellingShowsTheRefund() throws Exception {
        String token = TestSupport.login("13900040045");
        RecordPojo record = ReserveSteps.reservations(token).get(0);
        // setup() runs create, start and resume, so the record's fields are already on the views
        // when they are read.
        ActivityController<ReserveDetailUI> controller = Robolectric.buildActivity(ReserveDetailUI.class, detail(record, true)).setup();
        ReserveDetailUI screen = controller.get();
        controller.windowFocusChanged(true);
        assertEquals("B2-002", text(screen, R.id.ps_name));
        assertEquals("B2", text(screen, R.id.ps_level));
        assertEquals(ReserveSteps.string(R.string.disable_parking), text(screen, R.id.ps_type));
        assertEquals(ReserveSteps.string(R.string.reserving_text), text(screen, R.id.record_state));
        assertEquals(ReserveSteps.string(R.string.pay_by_wechat), text(screen, R.id.pay_type));
        assertEquals("¥" + record.getTotalCost(), text(screen, R.id.pay_sum));
        assertEquals(record.getTrade_no(), text(screen, R.id.tv_tradeNo));
        // The hint is filled in later, so the test waits until it reads like "27 min left" before
        // parsing the number in front of the space.
        TestSupport.waitUntil("the time left", () -> text(screen, R.id.time_hint_right).matches("\\d+ min left"));
        long begin = TimeUtil.formatTime2Long(record.getBeginTime());
        long end = TimeUtil.formatTime2Long(record.getEndTime());
        long now = System.currentTimeMillis();
        // Minutes left are compared with one minute of slack: with the end 27.4 minutes away, a
        // hint of 27 or 28 passes.
        assertEquals((end - now) / 60000.0, Integer.parseInt(text(screen, R.id.time_hint_right).split(" ")[0]), 1);
        // The bar shows elapsed time as a percent of the whole span: begun 10 of 30 minutes ago
        // gives 33.3, so a progress of 33 or 34 passes.
        assertEquals(100.0 * (now - begin) / (end - begin), ((ProgressBar) screen.findViewById(R.id.time_bar)).getProgress(), 1);

        // The right title button cancels the reservation; the refund block shows once the backend
        // answers.
        pressAndConfirm(screen, R.id.top_btn_right);
        TestSupport.waitUntil("the refund", () -> screen.findViewById(R.id.payed_layout).getVisibility() == View.VISIBLE);
        assertEquals(ReserveSteps.string(R.string.reserve_false), text(screen, R.id.record_state));
        assertEquals(ReserveSteps.string(R.string.refund_state_success), text(screen, R.id.pay_return_text));
        // The refund text is "Refund: ¥" followed by the amount, so stripping the prefix leaves a
        // number to parse.
        double refund = Double.parseDouble(text(screen, R.id.pay_return).replace("Refund: ¥", ""));
        double paid = record.getPayCost();
        // The refund is prorated to the time not used: 3.0 paid with 15 of 30 minutes left gives
        // 1.5. It is checked to within 0.1 because the clock has moved on since the cancel.
        assertEquals(paid * (end - System.currentTimeMillis()) / (end - begin), refund, 0.1);
        // The actual cost is what was paid minus the refund, e.g. 3.0 - 1.5 = 1.5.
        assertEquals(paid - refund, Double.parseDouble(text(screen, R.id.pay_fact)), 0.01);
        assertEquals(View.GONE, screen.findViewById(R.id.top_btn_right).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_open).getVisibility());
        // Cancelling sets the app-wide reserve flag, which the reset in setUp turns off again.
        assertTrue(CommonUtil.getReserveState());

        // The same reservation opened from an old list can't be cancelled again.
        ReserveDetailUI stale = Robolectric.buildActivity(ReserveDetailUI.class, detail(record, false)).setup().get();
        // The backend refuses the second cancel, and the stale screen shows a cue instead of
        // changing its state.
        pressAndConfirm(stale, R.id.top_btn_right);
        TestSupport.waitUntil("the cue", () -> "This reservation can't be cancelled any more".equals(ReserveSteps.cue()));
        // After the refusal the cancel and open buttons still take clicks.
        assertTrue(stale.findViewById(R.id.top_btn_right).isClickable());
        assertTrue(stale.findViewById(R.id.open_btn).isClickable());
    }

    @Test
    public void openingTheLockEndsTheReservationWhenPushSixArrives() throws Exception {
        String token = TestSupport.login("13900040043");
        ReserveSteps.reserveWithCoupon(token, 103, 4301);
        // Waits a second before connecting, so the push the backend sent for this new reservation
        // has passed and doesn't reach this client.
        Thread.sleep(1000);
        // Only now is the push client connected, so the push that follows the lock opening reaches
        // the screen.
        ReserveSteps.loginWithPush("13900040043");
        try {
            RecordPojo record = ReserveSteps.reservations(token).get(0);
            ReserveDetailUI screen = Robolectric.buildActivity(ReserveDetailUI.class, detail(record, true)).setup().get();
            assertEquals(ReserveSteps.string(R.string.reserve_cancel_text), text(screen, R.id.top_btn_right));

            // open_btn asks to open the lock; push six then turns the shown state to the reserved
            // text.
            pressAndConfirm(screen, R.id.open_btn);
            TestSupport.waitUntil("push 6", () -> ReserveSteps.string(R.string.reserved_text).equals(text(screen, R.id.record_state)));
            assertEquals(View.GONE, screen.findViewById(R.id.layout_open).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.top_btn_right).getVisibility());
            // The backend's newest record is now in state 2, the state the timeout test also waits
            // for.
            assertEquals(2, ReserveSteps.reservations(token).get(0).getState());
            assertTrue(CommonUtil.getReserveState());
            // Once push six is handled the screen no longer counts as active; in the timeout test
            // it stays active until the wait ends.
            assertTrue(!screen.isActive());

            ReserveDetailUI stale = Robolectric.buildActivity(ReserveDetailUI.class, detail(record, false)).setup().get();
            pressAndConfirm(stale, R.id.open_btn);
            // The stale copy gets a cue from the backend that the reservation is no longer active.
            TestSupport.waitUntil("the cue", () -> "This reservation is not active".equals(ReserveSteps.cue()));
            assertTrue(stale.findViewById(R.id.open_btn).isClickable());
        } finally {
            // Cancels what is still open for this account even when an assertion failed, so the
            // seat is free for other tests.
            ReserveSteps.cancelOpen(token);
        }
    }

    @Test
    public void withoutThePushTheWaitForTheLockEndsWithACue() throws Exception {
        // Logs in without connecting the push client, so push six never arrives.
        String token = TestSupport.login("13900040046");
        ReserveSteps.reserveWithCoupon(token, 101, 4601);
        try {
            ReserveDetailUI screen = Robolectric.buildActivity(ReserveDetailUI.class,
                    detail(ReserveSteps.reservations(token).get(0), true)).setup().get();
            pressAndConfirm(screen, R.id.open_btn);
            // The backend's state changes as soon as the lock opens, which can be before the
            // screen has its reply.
            TestSupport.waitUntil("the lock to open", () -> ReserveSteps.reservations(token).get(0).getState() == 2);
            // The wait for the push starts with the reply, which can come after the backend's change.
            Handler handler = ReflectionHelpers.getField(screen, "baseHanler");
            // The handler and the message code are private, so both are read by reflection.
            int timeout = ReflectionHelpers.getStaticField(BaseUI.class, "MQTT_TIMEOUT");
            // The timeout message is queued only when the reply arrives; waiting for it makes the
            // 31 seconds below count from that point.
            TestSupport.waitUntil("the reply", () -> handler.hasMessages(timeout));
            assertTrue(screen.isActive());
            // Advances the main looper's clock by 31 seconds, so the queued timeout message runs
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertEquals(ReserveSteps.string(R.string.mqtt_receive_error), ReserveSteps.cue());
            // The timeout ends the wait: the error cue shows and the screen is no longer active.
            assertFalse(screen.isActive());
        } finally {
            ReserveSteps.cancelOpen(token);
        }
    }

    @Test
    public void endedReservationShowsFinishedAndBackGoesToMainOnlyAfterReserving() {
        // Began 40 and ended 10 minutes ago, so the screen shows it as finished, with no cancel
        // button and the paid block visible.
        RecordPojo ended = reservation(-40 * 60000L, -10 * 60000L);
        ended.setTotalCost(2.0);
        ended.setPayCost(2.0);
        ReserveDetailUI screen = Robolectric.buildActivity(ReserveDetailUI.class, detail(ended, true)).setup().get();
        assertEquals(ReserveSteps.string(R.string.reserved_text), text(screen, R.id.record_state));
        assertEquals(View.GONE, screen.findViewById(R.id.top_btn_right).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payed_layout).getVisibility());
        assertEquals("¥2.0", text(screen, R.id.payed_cost));

        // With pay_to true and the reserve flag set, the back arrow starts MainUI and finishes the
        // screen.
        CommonUtil.setReserveState(true);
        screen.findViewById(R.id.title_return).performClick();
        assertEquals(MainUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // With pay_to false, the back arrow only finishes the screen and starts nothing.
        ReserveDetailUI opened = Robolectric.buildActivity(ReserveDetailUI.class, detail(ended, false)).setup().get();
        opened.findViewById(R.id.title_return).performClick();
        assertTrue(opened.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingAndComingBackKeepsTheTimeRunningToTheEnd() {
        // Began a minute ago and ends 9 seconds from now, so the countdown reaches its end within
        // the wait.
        RecordPojo open = reservation(-60000L, 9000L);
        ActivityController<ReserveDetailUI> controller = Robolectric.buildActivity(ReserveDetailUI.class, detail(open, false)).setup();
        ReserveDetailUI screen = controller.get();
        controller.windowFocusChanged(true);
        // After a full stop, restart and regained focus, the state must still flip to the reserved
        // text when the end passes.
        controller.pause().stop().restart().start().resume().windowFocusChanged(true);
        TestSupport.waitUntil("the end", () -> ReserveSteps.string(R.string.reserved_text).equals(text(screen, R.id.record_state)));
    }

    /** An active WeChat-paid reservation of seat B1-001, from and to the given times around now. */
    private static RecordPojo reservation(long beginFromNow, long endFromNow) {
        long now = System.currentTimeMillis();
        RecordPojo record = new RecordPojo();
        record.setPaName("Central Plaza Car Park");
        record.setPsName("B1-001");
        // State 1 is one of the two states that cancelOpen treats as open.
        record.setState(1);
        record.setBeginTime(TimeUtil.getTypeYYYYHH(now + beginFromNow));
        record.setEndTime(TimeUtil.getTypeYYYYHH(now + endFromNow));
        record.setReserveTime(record.getEndTime());
        record.setPayStyle(2);
        return record;
    }
}
