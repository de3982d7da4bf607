package net.dortero.tsp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.service.MqttService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Pushes through the running broker as the server does: {TYPE, HINT} to topic A<uid>, QoS 2,
 * not retained. The app's MqttService is started from the Intent the app asked for.
 */
public final class Broker {

    private Broker() {
    }

    public static void publish(long uid, int type, Object hint) throws MqttException {
        JSONObject msg = new JSONObject(true);
        msg.put("TYPE", type);
        msg.put("HINT", hint);
        MqttClient client = new MqttClient("ssl://127.0.0.1:61613", "test-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        MqttMessage message = new MqttMessage(msg.toJSONString().getBytes(StandardCharsets.UTF_8));
        message.setQos(2);
        client.publish("A" + uid, message);
        client.disconnect();
        client.close();
    }

    /** A reservation record as the server pushes it. */
    public static JSONObject record(String endTime) {
        JSONObject r = new JSONObject(true);
        r.put("id", 7);
        r.put("state", 1);
        r.put("paName", "Central Plaza Car Park");
        r.put("symbol", "CP");
        r.put("psName", "B1-001");
        r.put("beginTime", "2026-01-01 08:00:00");
        r.put("endTime", endTime);
        return r;
    }

    /**
     * Starts the MqttService the app asked for and waits until pushes to A<uid> reach the open
     * screen (a record push marks the data as changed there).
     */
    public static ServiceController<MqttService> startPush(long uid) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class, intent)
                .create().startCommand(0, 1);
        awaitPush(uid);
        return service;
    }

    /** Publishes a record push every second until one reaches the open screen. */
    public static void awaitPush(long uid) throws Exception {
        CommonUtil.setReserveState(false);
        long end = System.currentTimeMillis() + 30000;
        while (!CommonUtil.getReserveState()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no push reached the app");
            }
            publish(uid, 6, record("2026-01-01 09:00:00"));
            settle(1000);
        }
        settle(500);
        CommonUtil.setReserveState(false);
    }

    /** Runs the main looper for about this many milliseconds of real time. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
