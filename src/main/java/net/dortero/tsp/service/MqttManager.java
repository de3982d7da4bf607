/*
 * Process-wide singleton wrapping a Paho MqttClient for one logged-in user. creatConnect builds a
 * client whose ID is the device id plus the cached uid, then doConnect connects and subscribes to
 * topic "A" plus uid at QoS 2. A failed connect or subscribe starts a 10-second retry scheduler; a
 * third failed attempt instead closes the client and rebuilds it through creatConnect. Each
 * incoming non-retained message is rebroadcast as MqttReceiver.ACTION to this app's own package.
 */
package net.dortero.tsp.service;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.nohttp.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.receiver.MqttReceiver;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager {


    private static final String TAG = "MqttManager";
    private Context mContext;
    private MqttCallback mCallback;
    private MqttClient client;
    /**
     * Connect attempts since the last success; creatConnect and a successful subscribe both reset
     * it to 0.
     */
    private int mNumConnect;
    /**
     * Set in creatConnect and used both in the client ID and in the subscribed topic, so both
     * change together when the cached uid changes.
     */
    private  String uid;

    private MqttConnectOptions conOpt;
    private static MqttManager mInstance = null;
    private ScheduledExecutorService mScheduler;

    private MqttManager(Context context) {
        mContext = context;
        mCallback = new MqttCallbackBus();
        conOpt = new MqttConnectOptions();
        conOpt.setCleanSession(false);//即使掉线或者重启了，也不会丢消息
        conOpt.setUserName("admin");
        conOpt.setPassword("password".toCharArray());
        conOpt.setConnectionTimeout(10);//设置10秒内连接不上就超时
        conOpt.setKeepAliveInterval(20);//这个数要比建立TCP的超时时间短，否则会出现，每次都超时断开。
    }

    /**
     * Only the first call's context is kept; contexts passed on later calls are ignored until
     * release clears the instance.
     */
    public static MqttManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new MqttManager(context);
        }
        return mInstance;
    }

    /**
     * Disconnects, stops retries and drops the singleton, so the next getInstance builds a fresh
     * manager with new options.
     */
    public static void release() {
        LogUtil.d(TAG,"disConnect");
        try {
            if (mInstance != null) {
                mInstance.disConnect();
                mInstance = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"release");
        }
    }

    /**
     * Each call builds a new client with in-memory persistence and returns doConnect's result;
     * MqttException from the constructor is logged and gives false.
     */
    public boolean creatConnect() {
        boolean connected = false;
        MemoryPersistence persistence = new MemoryPersistence();
        try {
            mNumConnect = 0;
            uid = String.valueOf(ACache.get(mContext.getFilesDir()).getAsObject("uid"));
            client = new MqttClient("ssl://mqtt.service.example:61613", SystemUtil.getDeviceId(mContext) + uid, persistence);
            client.setCallback(mCallback);
            connected = doConnect();
        } catch (MqttException e) {
            LogUtil.e(TAG,e.getMessage());
        }
        return connected;
    }

    /**
     * Acts only when a client exists and is not yet connected; an already connected client also
     * yields false. Trace: attempts 1 and 2 fail and start the retry scheduler; attempt 3 closes
     * the client and calls creatConnect, which resets the count to 0, but this call still returns
     * false.
     */
    public boolean doConnect() {
        boolean connected = false;
        if (!(null == client || client.isConnected())) {
            try {
                mNumConnect++;
                client.connect(conOpt);
                // A connection without the subscription is treated as a failure, so the catch
                // below applies the same retry counting.
                if (!subscribe()) {
                    // Connected but not subscribed: disconnect and retry as for a failed connect.
                    client.disconnect();
                    throw new MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED);
                }
                connected = true;
            } catch (Exception e) {
                if (mNumConnect == 3) {
                    try {
                        client.close();
                    } catch (MqttException closeError) {
                        LogUtil.e(TAG, "close");
                    }
                    creatConnect();
                } else {
                    startReconnect();
                }
            }
        }
        return connected;
    }

    /**
     * On success it stops any running retry scheduler and resets the attempt count; it returns
     * false when not connected or when subscribing throws.
     */
    private boolean subscribe() {
        boolean subscribed = false;
        if (client != null && client.isConnected()) {
            try {
                client.subscribe("A" + uid, 2);
                LogUtil.d(TAG, "topic ---------" + "A" + uid);
                if (mScheduler != null && client.isConnected()) {
                    mScheduler.shutdown();
                    mScheduler = null;
                }
                subscribed = true;
                mNumConnect = 0;
                LogUtil.d(TAG,"Connected to " + client.getServerURI() + " with client ID "
                        + client.getClientId());
            } catch (MqttException e) {
                if (client == null){
                    LogUtil.e("mqtt_connection", "mqttClient == null");
                }
                LogUtil.e("mqtt_connection", "fail");
            }
        }
        return subscribed;
    }

    /**
     * Also shuts down the retry scheduler, otherwise its task would reconnect after an intended
     * disconnect.
     */
    public void disConnect() {
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
                LogUtil.d(TAG,"disConnect ------- success");
            } catch (MqttException e) {
                LogUtil.e(TAG,"disConnect ------- error");
            }
        }
        if (mScheduler != null) {
            mScheduler.shutdown();
            mScheduler = null;
        }
    }

    /**
     * Creates at most one scheduler: while mScheduler is set, further calls, including those from
     * doConnect failing inside the task, do nothing.
     */
    private void startReconnect() {
        if (mScheduler == null) {
            mScheduler = Executors.newSingleThreadScheduledExecutor();
            //延迟10秒后重连
            mScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(TAG,"startReconnect");
                    if (!(client == null || client.isConnected()) && CommonUtil.checkIsLogged()) {
                        doConnect();
                    } else if (mScheduler != null){
                        mScheduler.shutdown();
                        mScheduler = null;
                    }
                }
            }, 10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * setPackage limits delivery to this app's receivers; the "msg" extra is what
     * MqttReceiver.operate reads.
     */
    private void sendMqttBroadcast(String msg) {
        Intent intent = new Intent(MqttReceiver.ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns false when there is no connected client or when publishing throws; the exception
     * itself is discarded.
     */
    public boolean publish(String topicName, int qos, byte[] msg) {
        boolean published = false;
        if (null == client || !client.isConnected()) return published;
        Logger.d("Publishing to topic \"" + topicName + "\" qos " + qos);
        MqttMessage message = new MqttMessage(msg);
        message.setQos(qos);
        try {
            client.publish(topicName, message);
            published = true;
        } catch (MqttException e) {
        }
        return published;
    }

    private class MqttCallbackBus implements MqttCallback {
        @Override
        public void connectionLost(Throwable cause) {
            LogUtil.e(TAG,cause.getMessage() + "--------lost");
            // A lost connection enters the same 10-second retry loop as a failed connect.
            startReconnect();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            LogUtil.d("Mqtt", "New message is received:" + message.toString() + "--------topic:" + topic);
            // Retained messages are skipped, so only freshly delivered messages reach
            // MqttReceiver.
            if (!message.isRetained()) {
                sendMqttBroadcast(message.toString());
            }
        }
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
