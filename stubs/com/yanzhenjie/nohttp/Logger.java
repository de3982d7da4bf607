/*
 * Small working replacement for nohttp's Logger: debug messages to logcat under a settable tag.
 */
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static String sTag = "NoHttp";
    private static boolean sDebug;

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(Object msg) {
        if (sDebug) {
            Log.d(sTag, String.valueOf(msg));
        }
    }
}
