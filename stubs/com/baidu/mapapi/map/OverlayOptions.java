package com.baidu.mapapi.map;

/**
 * Plain stand-in for the map SDK's overlay options: each kind builds its own overlay.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
