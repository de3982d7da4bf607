package net.dortero.tsp.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import net.duohuo.dhroid.activity.ActivityTack;

import java.util.ArrayList;
import java.util.List;

/**
 * Device and app information, the open-activity stack and the first-launch flag.
 */
public class SystemUtil {

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when version is newer than the installed one. Versions are compared number by number,
     * a missing part counting as 0, and anything but digits separates parts: "1.10" is newer than
     * "1.9.1", and "1.9.1" than "1.8.10".
     */
    public static boolean isNewerVersion(Context context, String version) {
        String[] newer = version.split("\\D+");
        String[] current = getCurrentVersionName(context).split("\\D+");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(newer.length, current.length); i++) {
            diff = Integer.compare(i < newer.length ? Integer.parseInt(newer[i]) : 0, i < current.length ? Integer.parseInt(current[i]) : 0);
        }
        return diff > 0;
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static List<PackageInfo> appInstalled(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * True when the package is in the list of installed packages.
     */
    public static boolean isAvilible(List<PackageInfo> packageInfos, String packageName) {
        for (PackageInfo info : packageInfos) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The launcher icon of an installed app, or null.
     */
    public static Drawable getAppDrawable(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Simple class name of the activity opened last and still open, or null if none is open.
     */
    public static String getTopUIName(Context context) {
        List<Activity> activities = ActivityTack.getInstanse().activityList;
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1).getClass().getSimpleName();
    }

    /**
     * Finishes every open activity.
     */
    public static void clearActivityTack() {
        for (Activity activity : new ArrayList<>(ActivityTack.getInstanse().activityList)) {
            activity.finish();
        }
    }

    /**
     * The "isFirst" cache entry: null until MainUI has been opened once.
     */
    public static String checkIsFirst(ACache aCache) {
        return aCache.getAsString("isFirst");
    }
}
