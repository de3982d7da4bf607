/*
 * Checks the push connection of a logged-in user from start to logout. The test logs in, builds
 * MainUI and starts the push service through Broker. A second MQTT client then connects with the
 * same client id, which makes the broker drop the app's connection, and the test waits for the
 * app's push connection to come back. Finally it quits from the me tab and checks two things: a
 * message published afterwards must leave the reserve state unset, and the service must stop
 * itself. setUp and tearDown release MqttManager so that each test starts with no connection left
 * from another.
 */
package net.dortero.tsp.service;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import net.duohuo.dhroid.activity.ActivityTack;
import net.dortero.tsp.Broker;
import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.ui.activity.MainUI;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 54: the push connection of the logged-in user, kept by MqttService and MqttManager. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

    /**
     * Controller of the service under test. It stays null if a test fails before Broker.startPush,
     * so tearDown checks it before destroying.
     */
    private ServiceController<MqttService> service;

    @Before
    public void setUp() {
        // Releases whatever MqttManager still holds, so a connection from an earlier test does not
        // carry over into this one.
        MqttManager.release();
        // The activity stack survives between tests, and clearing it keeps activities from earlier
        // tests out of this one.
        ActivityTack.getInstanse().activityList.clear();
        CommonUtil.isFastDoubleClick();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // Logs out even when the test stopped early, so the next test does not start signed in.
        CommonUtil.setLoginState(false);
        MqttManager.release();
    }

    @Test
    public void laterStartWhileLoggedInSubscribesReconnectsAndLogoutReleases() throws Exception {
        TestSupport.login("13900020013");
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        // The login leaves the user id in the cache, and the competing client below builds its id
        // from it.
        long uid = (Long) cache.getAsObject("uid");
        cache.put("isFirst", "not_first");
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        // Starts the push service for this user and keeps its controller, which tearDown destroys.
        service = Broker.startPush(uid);

        // The broker drops the app's connection when another client takes its id; the app
        // connects again (within 10 s) while logged in.
        MqttClient other = new MqttClient("ssl://127.0.0.1:61613",
                SystemUtil.getDeviceId(RuntimeEnvironment.getApplication()) + uid, new MemoryPersistence());
        // Taking the app's client id makes the broker drop the app's connection. cleanSession
        // false keeps the broker's stored session for that id instead of discarding it.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        other.connect(options);
        other.disconnect();
        other.close();
        // Blocks until the app's push connection for this user is back after the takeover.
        Broker.awaitPush(uid);

        // "Quit" on the me tab releases the connection, and the service stops itself.
        ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
        // Advances the main looper by a second so that work from the tab switch runs before the
        // quit button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.btn_quit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_confirm).performClick();
        // Clears the flag, so the assertion below fails only if the message published after logout
        // sets it again.
        CommonUtil.setReserveState(false);
        // Published after logout: if the app still listened, its handling could set the reserve
        // state checked below.
        Broker.publish(uid, 6, Broker.record("2026-01-01 09:00:00"));
        // Leaves time for a delivery to arrive before the flag is read.
        Broker.settle(3000);
        assertFalse(CommonUtil.getReserveState());
        // The service must stop on its own after logout, not through tearDown's destroy.
        TestSupport.waitUntil("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
    }
}
