package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Plain stand-in for the map SDK's marker image: it holds one bitmap.
 */
public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
