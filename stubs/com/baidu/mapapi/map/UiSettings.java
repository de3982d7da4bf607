package com.baidu.mapapi.map;

/**
 * Plain stand-in for the map SDK's gesture settings. The stand-in map only pans, so the overlook
 * and rotate gestures it could switch off do not exist.
 */
public class UiSettings {

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
