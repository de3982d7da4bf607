/*
 * Walks the app's chain of screens in one Robolectric test. Each activity is built from the intent
 * the previous one started, the main looper is run, and a PNG of the window's decor view is saved.
 * The walk stops at MainUI, after ten screens, or when no new activity starts in time. It then
 * clicks each child of MainUI's tab widget and saves one shot per tab, with a counter that numbers
 * the files in capture order.
 */
package net.dortero.tsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.dortero.tsp.ui.activity.MainUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in its host: the launcher activity from the manifest, then each activity the app
 * asks for in turn, saving a screenshot of each screen (and of each main tab) to target/screens/.
 * Run it with the command in README; the backend and broker must be up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * Shared by every save call in the run and pre-incremented there, so files are named 01-, 02-,
     * and so on in the order they were taken.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The cap of ten screens stops a cycle of activities starting each other from running
        // forever; a null intent means waitForNext found nothing.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            save(activity, activity.getClass().getSimpleName());
            if (activity instanceof MainUI) {
                break;
            }
            intent = waitForNext();
        }
        // Where the app waits for the user (the login guide), the main screen is opened directly.
        if (!(activity instanceof MainUI)) {
            activity = Robolectric.buildActivity(MainUI.class).setup().get();
        }
        ViewGroup tabs = activity.findViewById(R.id.tab_widget);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle();
            save(activity, "MainUI-tab" + i);
        }
    }

    /**
     * Moves the paused looper clock ahead 100 ms twenty times, 2 s of looper time, and sleeps 50
     * ms each round so replies from worker threads can post back to the looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static Intent waitForNext() throws InterruptedException {
        // 200 rounds give about 20 s on the looper clock and at least 10 s of real sleep before
        // null is returned.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return null;
    }

    private void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Before the first layout the decor view can measure 0 by 0, and createBitmap rejects a
        // zero size, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name);
    }
}
