/*
 * Sends all app logging to android.util.Log under the single tag "LogUtil" and puts the caller's
 * tag and an arrow before each message, so e("JsonUtil", "x") logs "JsonUtil --> x".
 */
package net.dortero.tsp.common.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * Compile-time switch; setting it to false silences every method below.
     */
    private static final boolean LOGGER = true;

    private static final String ARROW = " --> ";

    public static void v(String tag, String msg) {
        if (LOGGER) {
            Log.v(TAG, tag + ARROW + msg);
        }
    }
    public static void d(String tag, String msg) {
        if (LOGGER) {
            Log.d(TAG, tag + ARROW + msg);
        }
    }


    public static void i(String tag, String msg) {
        if (LOGGER) {
            Log.i(TAG, tag + ARROW + msg);
        }
    }


    public static void w(String tag, String msg) {
        if (LOGGER) {
            Log.w(TAG, tag + ARROW + msg);
        }
    }


    public static void e(String tag, String msg) {
        if (LOGGER) {
            Log.e(TAG, tag + ARROW + msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (LOGGER) {
            Log.e(TAG, tag + ARROW + msg, e);
        }
    }

}
