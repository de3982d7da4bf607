/*
 * Receiver for its ACTION string that hands each intent to operate(), which does nothing here; a
 * subclass overrides the protected operate() to react.
 */
package net.dortero.tsp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Describe: 广播，来接收订单的刷新
 */

public class RecordUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION = "android.intent.action.RECORD_UPDATE_BROADCAST";

    @Override
    public void onReceive(final Context context, Intent intent) {
        operate(intent);
    }

    protected void operate(Intent intent) {
    }
}
