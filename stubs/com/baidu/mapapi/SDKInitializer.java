package com.baidu.mapapi;

import android.content.Context;

/**
 * Plain stand-in for the map SDK's initializer: it only keeps the application context, from which
 * the other stand-in classes read resources.
 */
public class SDKInitializer {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The context given to initialize, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
