package com.baidu.location;

/**
 * Plain stand-in for the location SDK's listener: receives each fix or failure.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
