package net.dortero.tsp.common.utils;

import android.os.Handler;

/**
 * Shortcuts for sending messages to a Handler.
 */
public class HandleUtil {

    /**
     * Sends a message with this what and obj.
     */
    public static void sendMessage(Handler handler, Object obj, int what) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendEmptyMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Sends an empty message after delayMillis.
     */
    public static void sendDelayMessage(Handler handler, int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
