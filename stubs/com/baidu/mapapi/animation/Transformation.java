package com.baidu.mapapi.animation;

/**
 * Plain stand-in for the map SDK's Transformation; only its type is used.
 */
public class Transformation extends Animation {
}
