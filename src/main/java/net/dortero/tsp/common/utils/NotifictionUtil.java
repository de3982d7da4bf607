/*
 * Posts a status-bar notification that opens the given intent when tapped and is removed after the
 * tap.
 */
package net.dortero.tsp.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import net.dortero.tsp.R;

public class NotifictionUtil {
    public static void showNotifiction(Context context,String content,
                                       Intent intent,int type){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.logo_app);
        mBuilder.setContentTitle(context.getResources().getString(R.string.notify_title));
        mBuilder.setContentText(content);
        mBuilder.setTicker(context.getResources().getString(R.string.notify_title));
        // type serves as both the PendingIntent request code and the notification id, so a second
        // call with the same type replaces the shown notification and, through
        // FLAG_UPDATE_CURRENT, the extras of its pending intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(mPendingIntent);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Public visibility shows the full content on the lock screen; the version check
            // limits this call to Lollipop and newer.
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(type, mBuilder.build());
    }
}
