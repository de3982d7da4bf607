/*
 * Small working replacement for dhroid's ActivityTack: the stack of open activities. BaseActivity
 * adds itself in onCreate and removes itself in onDestroy.
 */
package net.duohuo.dhroid.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {
    private static final ActivityTack INSTANCE = new ActivityTack();

    /** Open activities, the last opened at the end. */
    public final List<Activity> activityList = new ArrayList<Activity>();

    public static ActivityTack getInstanse() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * The most recently opened activity whose class has this simple or full name, or null.
     */
    public Activity getActivityByClassName(String name) {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (activity.getClass().getSimpleName().equals(name) || activity.getClass().getName().equals(name)) {
                return activity;
            }
        }
        return null;
    }
}
