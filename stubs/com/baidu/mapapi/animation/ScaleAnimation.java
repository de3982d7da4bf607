package com.baidu.mapapi.animation;

/**
 * Plain stand-in for the map SDK's ScaleAnimation; only its type is used.
 */
public class ScaleAnimation extends Animation {
}
