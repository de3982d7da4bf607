package net.dortero.tsp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.LogUtil;

/**
 * Describe: keeps the push connection (MqttManager) of the logged-in user. Started after login and
 * by MainUI. A worker thread connects, then checks every 10 s while logged in: after
 * MqttManager.release() (logout, then a new login) it connects the new manager. MqttManager itself
 * reconnects a dropped connection. The service stops itself once logged out.
 */

public class MqttService extends Service {
    private final String TAG = getClass().getSimpleName();
    private static final long CHECK_INTERVAL = 10 * 1000;
    private Thread mWorker;
    /**
     * The manager this service has connected; a different instance means it was released.
     */
    private MqttManager mManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mWorker == null || !mWorker.isAlive()) {
            mWorker = new Thread(new Runnable() {
                @Override
                public void run() {
                    keepConnected();
                }
            }, TAG);
            mWorker.start();
        }
        return START_STICKY;
    }

    private void keepConnected() {
        try {
            while (CommonUtil.checkIsLogged()) {
                MqttManager manager = MqttManager.getInstance(getApplicationContext());
                if (manager != mManager) {
                    mManager = manager;
                    manager.creatConnect();
                }
                Thread.sleep(CHECK_INTERVAL);
            }
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "stopped");
            return;
        }
        mManager = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mWorker != null) {
            mWorker.interrupt();
        }
        super.onDestroy();
    }
}
