package net.dortero.tsp.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Describe: location; wraps the location SDK's LocationClient (not an Android Service).
 */

public class LocationService {
    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * Each start reports a fix (or a failure) to the registered listeners.
     */
    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
