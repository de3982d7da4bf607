/*
 * Tests the promo guide that the splash screen starts, with slides served by the backend.
 * openGuide sets up WelcomeUI and builds GuideUI from the intent it started, so the guide gets the
 * same extras as in the app. The tests check that the slide pictures load and that the dots follow
 * the shown slide. They check that tapping a slide opens WebUI with the slide's title and address,
 * and that the countdown or the skip button leaves for LoginGuideUI on a first launch and for
 * MainUI once "isFirst" is cached. A back press before the countdown ends must start nothing. The
 * local tap and swipe helpers send raw MotionEvents, so the slide view's own touch handling runs
 * instead of performClick.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.ui.activity.login.LoginGuideUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 6: the promo guide shows its slides, skips on its countdown or on "skip", opens slide links. */
@RunWith(RobolectricTestRunner.class)
public class GuideUITest {

    @Before
    public void forgetLastClick() {
        TestSupport.forgetLastClick();
    }

    @Test
    public void slidesShowPicturesAndDotsAndATapOpensTheSlideLink() {
        GuideUI guide = openGuide();
        ViewGroup dots = guide.findViewById(R.id.layout_point);
        for (int id : new int[]{R.id.pic1, R.id.pic2, R.id.pic3}) {
            ImageView pic = guide.findViewById(id);
            // Pictures load asynchronously, so each one is awaited until its drawable has been
            // replaced by a bitmap.
            TestSupport.waitUntil("a slide picture", () -> pic.getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(3, dots.getChildCount());
        // The disabled dot marks the slide being shown: dot 0 while on the first slide, dot 1
        // after the swipe.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());

        // The first slide's link is no web address: its content page opens.
        tap(guide.findViewById(R.id.view_main));
        Intent web = TestSupport.nextStartedActivity();
        assertEquals(WebUI.class.getName(), web.getComponent().getClassName());
        assertEquals("Find a seat before you go", web.getStringExtra("title"));
        assertEquals("http://m.portal.example//app/content/fContentHtmlById.do?id=1", web.getStringExtra("web_url"));
        assertEquals(View.GONE, guide.findViewById(R.id.btn_skip).getVisibility());

        // A swipe shows the second slide, whose link is opened as it is; the third has none.
        swipeLeft(guide.findViewById(R.id.view_main));
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        tap(guide.findViewById(R.id.view_main));
        assertEquals("http://m.parking.example//app/content/fContentHtmlById.do?id=6",
                TestSupport.nextStartedActivity().getStringExtra("web_url"));
        // Clicking the third dot jumps to the third slide, whose tap must open nothing.
        dots.getChildAt(2).performClick();
        tap(guide.findViewById(R.id.view_main));
        // Advancing the main looper four seconds runs any delayed main-thread work first, so an
        // activity started late would still be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void countdownLeavesForTheLoginGuideOnFirstLaunchAndSkipForMainLater() {
        GuideUI guide = openGuide();
        TextView skip = guide.findViewById(R.id.btn_skip);
        // The countdown runs on its own thread in real seconds: 3, 2, 1, then it leaves.
        assertTrue(skip.getText().toString().matches("Skip [1-3]"));
        // With no "isFirst" entry cached, the end of the countdown starts LoginGuideUI and
        // finishes the guide.
        assertEquals(LoginGuideUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Caching "isFirst" in the files directory makes the next guide behave as a later launch,
        // so skip leads to MainUI.
        ACache.get(RuntimeEnvironment.getApplication().getFilesDir()).put("isFirst", "1");
        guide = openGuide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backBeforeTheCountdownEndsOpensNothing() throws Exception {
        GuideUI guide = openGuide();
        // Back is pressed while the countdown is still running.
        guide.onBackPressed();
        // A real-time sleep of 3.5 seconds outlasts the three-second countdown thread, and the
        // idle that follows runs anything it posted to the main thread.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The guide as the splash opens it, with the backend's slides. */
    private static GuideUI openGuide() {
        // Setting up the splash queues the guide's intent; openGuide relies on it being the next
        // started activity.
        Robolectric.buildActivity(WelcomeUI.class).setup();
        return Robolectric.buildActivity(GuideUI.class, TestSupport.nextStartedActivity()).setup().get();
    }

    private static void swipeLeft(View view) {
        // Drags 200 pixels to the left in 50 ms: down at x 250, four moves of 50 pixels 10 ms
        // apart, and up at x 50. The idle afterwards lets the page change and dot updates run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 50, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at the same point 50 ms apart, with no idle, so callers read the started
     * activity right away.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
