package com.baidu.mapapi.map;

/**
 * Plain stand-in for the map SDK's overlay: something added to a map, which redraws the map when it
 * changes.
 */
public abstract class Overlay {

    BaiduMap map;

    void redraw() {
        map.redraw();
    }
}
