package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the location SDK's client. On start it reports the platform
 * LocationManager's newest last known location (any provider) as a GPS fix, or TypeServerError
 * when there is none, to the registered listeners on the main thread. The city is the locality
 * the platform Geocoder gives for the fix ("" when it gives none).
 */
public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        started = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver(locate());
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    // no location permission (yet): no fix
                    location = null;
                }
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        BDLocation result = new BDLocation();
        if (best == null) {
            result.setLocType(BDLocation.TypeServerError);
        } else {
            result.setLocType(BDLocation.TypeGpsLocation);
            result.setLatitude(best.getLatitude());
            result.setLongitude(best.getLongitude());
            result.setCity(city(best));
        }
        return result;
    }

    private String city(Location location) {
        try {
            List<Address> found = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                return found.get(0).getLocality();
            }
        } catch (IOException e) {
            // no geocoder service: no city
        }
        return "";
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
