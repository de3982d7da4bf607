/*
 * Drives MqttReceiver end to end. Each test logs a mobile number in at the backend, opens MainUI,
 * starts MqttService from the intent the app requested and waits until pushes reach the screen,
 * then publishes through Broker and watches the outcome. An in-app notice is read from the text of
 * the latest shown dialog, and notifications from Robolectric's notification manager shadow. With
 * MainUI paused or gone, the same pushes arrive as notifications instead of dialogs.
 */
package net.dortero.tsp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import net.duohuo.dhroid.activity.ActivityTack;
import net.dortero.tsp.Broker;
import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.service.MqttService;
import net.dortero.tsp.ui.activity.CouponUI;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.ReserveDetailUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Jobs 55 and 56: pushes through the broker reach MqttReceiver, which hands record pushes to the
 * open screen and turns coupon notices (11 to 13) and reservation reminders (4) into an in-app
 * notice or a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttReceiverTest {

    private ServiceController<MqttService> service;
    private ActivityController<MainUI> main;
    /**
     * Read from the cache that login filled; Broker builds the push topic from it.
     */
    private long uid;

    @Before
    public void openMainWithPush() throws Exception {
        MqttManager.release();
        // Emptied here because the last test asserts the list is empty once MainUI is destroyed,
        // and an entry left by an earlier test would break that.
        ActivityTack.getInstanse().activityList.clear();
        TestSupport.login("13900020014");
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        uid = (Long) cache.getAsObject("uid");
        cache.put("isFirst", "not_first");
        main = Robolectric.buildActivity(MainUI.class).setup();
        // Must come after MainUI is set up, since startPush waits until a push reaches the open
        // screen.
        service = Broker.startPush(uid);
    }

    @After
    public void tearDown() {
        service.destroy();
        // Login state is a static flag set by TestSupport.login, so it is reset for the next test.
        CommonUtil.setLoginState(false);
        MqttManager.release();
    }

    @Test
    public void recordPushesReachTheOpenScreenWithTheHintAsObjectOrText() throws Exception {
        // The hint is sent as JSON text here, while awaitPush sends it as an object; both forms
        // must set the reserve flag.
        Broker.publish(uid, 1, Broker.record("2026-01-01 09:00:00").toJSONString());
        TestSupport.waitUntil("the reservation push", CommonUtil::getReserveState);
        // Reset so the waits below can only be met by a later push.
        CommonUtil.setReserveState(false);
        // A push whose hint is no record, or of a type the app doesn't know, is dropped.
        Broker.publish(uid, 5, "no record");
        Broker.publish(uid, 2, Broker.record("2026-01-01 09:00:00"));
        // The marker is published after the two pushes that should be dropped; once it shows, a
        // reserve flag still false means neither of them set it.
        Broker.publish(uid, 11, "marker");
        TestSupport.waitUntil("the marker", () -> "marker".equals(cueText()));
        assertFalse(CommonUtil.getReserveState());
        // Type 5 with a real record, unlike the text hint above, does set the flag.
        Broker.publish(uid, 5, Broker.record("2026-01-01 09:00:00"));
        TestSupport.waitUntil("the failure push", CommonUtil::getReserveState);
    }

    @Test
    public void couponNoticesShowInTheOpenScreenOrAsANotificationAndOpenTheCoupons() throws Exception {
        Broker.publish(uid, 11, "A 5.00 coupon was added to your account");
        TestSupport.waitUntil("the notice", () -> "A 5.00 coupon was added to your account".equals(cueText()));
        // Tapping the notice body starts CouponUI, read back from Robolectric's queue of started
        // activities.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_content).performClick();
        assertEquals(CouponUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());

        // With MainUI paused, the coupon notice becomes a notification whose content intent
        // targets CouponUI.
        main.pause();
        Broker.publish(uid, 12, "Your coupon expires tomorrow");
        Notification n = awaitNotification("Your coupon expires tomorrow");
        assertEquals(CouponUI.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderBeforeTheEndOpensTheReservationButNotInTheLastMinute() throws Exception {
        String text = "Your reservation at Central Plaza Car Park (CP) ends soon.";
        Broker.publish(uid, 4, Broker.record(inMinutes(10)));
        TestSupport.waitUntil("the reminder", () -> text.equals(cueText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_content).performClick();
        Intent detail = TestSupport.nextStartedActivity();
        assertEquals(ReserveDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals("Central Plaza Car Park", ((RecordPojo) detail.getSerializableExtra("record")).getPaName());
        // pay_to must be true whether the detail screen is opened from the dialog or, below, from
        // the notification.
        assertTrue(detail.getBooleanExtra("pay_to", false));

        // Only one more dialog, the marker, may appear after this point, which proves the reminder
        // thirty seconds before the end showed nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        Broker.publish(uid, 4, Broker.record(inMinutes(0.5)));
        Broker.publish(uid, 11, "marker");
        TestSupport.waitUntil("the marker", () -> "marker".equals(cueText()));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        main.pause();
        // Fifteen minutes ahead is outside the last minute, so the paused screen gets a
        // notification with the same text.
        Broker.publish(uid, 4, Broker.record(inMinutes(15)));
        Notification n = awaitNotification(text);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReserveDetailUI.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("pay_to", false));
    }

    @Test
    public void withNoScreenOpenPushesBecomeNotifications() throws Exception {
        // Closing the main screen releases the connection; the service connects again.
        main.pause().stop().destroy();
        assertTrue(ActivityTack.getInstanse().activityList.isEmpty());
        Notification coupon = null;
        // Retries up to 30 times, one second apart, because the service reconnects on its own and
        // a push sent before that may be missed.
        for (int i = 0; i < 30 && coupon == null; i++) {
            Broker.publish(uid, 13, "Coupons for you");
            Broker.settle(1000);
            // Notifications are looked up by id, which here equals the push type: 13 for this
            // coupon and 4 for the reminder below.
            coupon = notifications().getNotification(13);
        }
        assertEquals("Coupons for you", coupon.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CouponUI.class.getName(), shadowOf(coupon.contentIntent).getSavedIntent().getComponent().getClassName());

        Broker.publish(uid, 4, Broker.record(inMinutes(10)));
        TestSupport.waitUntil("the reminder", () -> notifications().getNotification(4) != null);
        Intent opens = shadowOf(notifications().getNotification(4).contentIntent).getSavedIntent();
        assertEquals(ReserveDetailUI.class.getName(), opens.getComponent().getClassName());
        assertNotNull(opens.getSerializableExtra("record"));
    }

    /**
     * Matches by EXTRA_TEXT rather than by id, checking every posted notification on each looper
     * round.
     */
    private static Notification awaitNotification(String text) {
        Notification[] found = new Notification[1];
        TestSupport.waitUntil("the notification", () -> {
            for (Notification n : notifications().getAllNotifications()) {
                if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Formats now plus the given minutes in the record's time pattern; for 0.5, (long) (0.5 *
     * 60000) adds 30000 ms, which is inside the last minute.
     */
    private static String inMinutes(double minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + (long) (minutes * 60000)));
    }

    /**
     * Returns null unless the latest dialog is still showing and has a tv_error_content view, so a
     * dismissed or unrelated dialog never matches.
     */
    private static String cueText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.tv_error_content) != null
                ? ((TextView) d.findViewById(R.id.tv_error_content)).getText().toString() : null;
    }
}
