/*
 * Both overloads build an explicit Intent for the given class and start it from the given
 * activity.
 */
package net.dortero.tsp.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity of the app, with or without extras.
 */
public class IntentUtil {

    public static void sendIntent(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void sendIntent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // The bundle's entries are merged into the intent's extras.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
