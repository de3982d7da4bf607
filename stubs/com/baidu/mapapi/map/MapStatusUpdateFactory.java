package com.baidu.mapapi.map;

/**
 * Plain stand-in for the map SDK's status change factory.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
