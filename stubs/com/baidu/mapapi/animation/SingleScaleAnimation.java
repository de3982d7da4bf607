package com.baidu.mapapi.animation;

/**
 * Plain stand-in for the map SDK's SingleScaleAnimation; only its type is used.
 */
public class SingleScaleAnimation extends Animation {
}
