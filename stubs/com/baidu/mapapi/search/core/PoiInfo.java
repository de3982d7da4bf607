package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for the map SDK's place of interest: name, address and location.
 */
public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
