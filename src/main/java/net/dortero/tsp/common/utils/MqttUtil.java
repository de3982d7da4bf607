/*
 * Keeps one MQTT connection for the logged-in user and forwards incoming messages to the app as a
 * package-local broadcast. getInstance creates the singleton and starts a reconnect task; initMqtt
 * must then be called with a cache holding "uid" to build the static client and connect it. The
 * client, the user id and the scheduler are static and shared by the instance, the reconnect task
 * and the connection-lost callback. A connection subscribes to the topic "A" followed by the user
 * id, and closeScheduler stops retries and disconnects.
 */
package net.dortero.tsp.common.utils;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dortero.tsp.ParkingApplication;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttUtil {
    private static MqttUtil mqttUtil;
    public static MqttClient mqttClient;
    /**
     * In-memory persistence, so in-flight QoS state is not kept across process restarts.
     */
    private final MqttClientPersistence persistence = new MemoryPersistence();
    static String uId ;
    private static ScheduledExecutorService mScheduler;


    /**
     * Double-checked locking creates the instance once. The reconnect task starts only on that
     * first creation, and the client may still be null then, in which case the task's first tick
     * stops the scheduler.
     */
    public static MqttUtil getInstance(){
        if(mqttUtil==null){
            synchronized (MqttUtil.class){
                if(mqttUtil==null){
                    mqttUtil = new MqttUtil();
                    startReconnect();
                }
            }
        }
        return mqttUtil;
    }

    // Retries the connection every 10 s while logged in; stops the scheduler otherwise.
    private static void startReconnect() {
        mScheduler = Executors.newSingleThreadScheduledExecutor();
        mScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("ScheduledExecutorService","ScheduledExecutorService");
                if (mqttClient != null && !mqttClient.isConnected() && CommonUtil.checkIsLogged()) {
                    connectMqttMethod();
                } else if (mScheduler != null) {
                    mScheduler.shutdown();
                }
            }
        }, 10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    public void initMqtt(final Context context,final ACache mACache) {
        try {
            if (mqttClient == null) {
                // String.valueOf turns a missing cache entry into the text "null", which then
                // becomes part of both the client id and the topic name.
                uId = String.valueOf(mACache.getAsObject("uid"));
                // The client id joins the device id and the user id, so each user on each device
                // gets a distinct id; the client is created once per process and reused
                // afterwards.
                mqttClient = new MqttClient("ssl://mqtt.broker.example:61613", SystemUtil.getDeviceId(context)+uId, persistence);
                LogUtil.e("mqtt_connection_client",SystemUtil.getDeviceId(context)+"----"+uId);
                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable throwable) {
                        LogUtil.w("Mqtt", "Connection is lost!");
                        // Each lost connection starts a fresh scheduler, replacing the reference
                        // to the previous one.
                        startReconnect();
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                        LogUtil.i("Mqtt", "New message is received:" + message.toString());
                        // Retained messages are skipped, so a message the broker stored earlier is
                        // not forwarded again as a new event on every subscribe.
                        if (!message.isRetained()) {
                            sendMqttBroadcast(message.toString(),context);
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                    }});
            }
            if ( mqttClient!=null && !mqttClient.isConnected()) {
                connectMqttMethod();
            }
        } catch (MqttException e) {
            LogUtil.e("Mqtt", "Initialization error happened!");
        }
    }

    private void sendMqttBroadcast(String msg, Context context) {
        // setPackage limits delivery to receivers in this app; the payload travels as the "msg"
        // extra.
        Intent intent = new Intent("android.intent.action.MQTT_BROADCAST");
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    /**
     * Connects with the shared options from ParkingApplication and subscribes at QoS 2, then stops
     * the reconnect scheduler on success. Every failure, including a null client or null options,
     * is only logged, and the scheduler is left to retry.
     */
    private static void connectMqttMethod() {
        try {
            mqttClient.connect(ParkingApplication.options);
            try {
                mqttClient.subscribe("A"+uId, 2);
            } catch (MqttException e) {
                // Connected but not subscribed: disconnect, so the reconnect task tries again.
                mqttClient.disconnect();
                throw e;
            }
            if(mScheduler!=null && mqttClient.isConnected()){
                mScheduler.shutdown();
            }
            LogUtil.e("mqtt_connection","success");
        } catch (Exception e) {
            if(mqttClient==null){
                LogUtil.e("mqtt_connection","mqttClient == null");
            }
            if(ParkingApplication.options == null){
                LogUtil.e("mqtt_connection","ParkingApplication.options == null");
            }
            LogUtil.e("mqtt_connection","fail");
        }
    }

    /**
     * After this, retries resume only if startReconnect runs again, which in this class happens on
     * a lost connection.
     */
    public static void closeScheduler(){
        if(mScheduler!=null){
            mScheduler.shutdown();
        }
        if(mqttClient!=null) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                LogUtil.e("closeScheduler","closeScheduler");
            }
        }
    }
}
