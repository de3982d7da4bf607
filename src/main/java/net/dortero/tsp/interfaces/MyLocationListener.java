/*
 * Adapts Baidu location SDK callbacks into a simpler success/failure callback. onReceiveLocation
 * switches on the location type. GPS and network fixes go to onSuccess with the raw BDLocation.
 * Network exceptions, server errors and every other type go to onFalse with a string resource id
 * for the message.
 */
package net.dortero.tsp.interfaces;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import net.dortero.tsp.R;

public class MyLocationListener implements BDLocationListener {
    /**
     * Set to true in the constructor and on each successful fix; getLocation exposes it.
     */
    private boolean oneLocation;
    private LocationCallBack locationCallBack;

    public MyLocationListener(LocationCallBack locationCallBack) {
        oneLocation = true;
        this.locationCallBack = locationCallBack;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // This holds a string resource id, not an SDK error code.
        int error;
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeGpsLocation://GPS定位结果
            case BDLocation.TypeNetWorkLocation://网络定位结果
                // The two fix types share this branch through fall-through.
                oneLocation = true;
                locationCallBack.onSuccess(bdLocation);
                break;
            case BDLocation.TypeNetWorkException://网络异常
                error = R.string.http_error_hint;
                locationCallBack.onFalse(error);
                break;
            case BDLocation.TypeServerError://服务端网络定位失败
                error = R.string.TypeServerError;
                locationCallBack.onFalse(error);
                break;
            // Every other location type, including ones the SDK adds later, is reported with the
            // same generic message.
            default:
                error = R.string.TypeCriteriaException;
                locationCallBack.onFalse(error);
                break;
        }
    }

    public boolean getLocation() {
        return oneLocation;
    }

    public interface LocationCallBack {
        /**
         * error is an R.string id, ready for getString or a Toast.
         */
        void onFalse(int error);

        void onSuccess(BDLocation bdLocation);
    }
}
