package com.baidu.mapapi.animation;

/**
 * Plain stand-in for the map SDK's RotateAnimation; only its type is used.
 */
public class RotateAnimation extends Animation {
}
