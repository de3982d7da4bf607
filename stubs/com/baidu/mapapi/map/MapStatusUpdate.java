package com.baidu.mapapi.map;

/**
 * Plain stand-in for the map SDK's status change: the status to move to.
 */
public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
