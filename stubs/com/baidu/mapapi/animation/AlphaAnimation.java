package com.baidu.mapapi.animation;

/**
 * Plain stand-in for the map SDK's AlphaAnimation; only its type is used.
 */
public class AlphaAnimation extends Animation {
}
