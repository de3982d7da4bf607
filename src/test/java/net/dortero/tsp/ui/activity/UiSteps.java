package net.dortero.tsp.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.views.ErrorCue;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.ui.fragment.ApplicationFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the list, card and invoice screens' tests share: taps, pulls, cues and the Me tab. */
final class UiSteps {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private UiSteps() {
    }

    /** Taps a view as a user does, past the app's double-click guard. */
    static void tap(View v) {
        pastLastClick();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass since the last click the app counted. The clock starts again with each
     * test, so that click may be an earlier test's, a moment ahead: asking once takes its place.
     */
    private static void pastLastClick() {
        CommonUtil.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Touches the middle of a view with a finger (down and up), as a tap reaches it on screen. */
    static void touch(View v) {
        pastLastClick();
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Me tab of the main screen, taps one of its rows and returns the Intent it starts. */
    static Intent fromMeTab(int rowId) {
        MainUI main = build(MainUI.class, null);
        View tabs = main.findViewById(R.id.tab_widget);
        tap(((ViewGroup) tabs).getChildAt(3));
        ApplicationFragment me = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ApplicationFragment) me = (ApplicationFragment) f;
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what the main screen started on its own
        }
        tap(me.getView().findViewById(rowId));
        return TestSupport.nextStartedActivity();
    }

    /** Builds the screen the app asked for with this Intent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return build(type, intent);
    }

    /** Builds and shows a screen (intent may be null), to be closed by cleanUp. */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The user leaves the screen and comes back to it. */
    static void comeBack(Activity activity) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == activity) c.pause().stop().restart().start().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the screens the test built, so none stays registered with EventBus for the next
     * tests, logs out and forgets the last click (both are static).
     */
    static void cleanUp() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
        CommonUtil.setLoginState(false);
        TestSupport.forgetLastClick();
    }

    /** Taps a row of the list, as laid out on screen. */
    static void tapRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state a LoadDataLayout shows: one of its four state views, or its content (SUCCESS). */
    static int shownState(ViewGroup layout) {
        int n = layout.getChildCount();
        int[] states = {LoadDataLayout.LOADING, LoadDataLayout.EMPTY, LoadDataLayout.ERROR, LoadDataLayout.NO_NETWORK};
        for (int i = 0; i < 4; i++) {
            if (layout.getChildAt(n - 4 + i).getVisibility() == View.VISIBLE) return states[i];
        }
        return LoadDataLayout.SUCCESS;
    }

    /** The row of the list on screen whose text view shows this text. */
    static View rowWith(ListView list, int textId, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            if (tv != null && text.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits until the list shows this many rows. */
    static void waitForRows(final ListView list, final int rows) {
        TestSupport.waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** Waits for the error cue on screen to tell this text (an earlier cue may still be showing). */
    static void expectCue(String expected) {
        final String[] seen = new String[1];
        try {
            TestSupport.waitUntil("the error cue", () -> {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = shown.size() - 1; i >= 0; i--) {
                    if (shown.get(i) instanceof ErrorCue && shown.get(i).isShowing()) {
                        seen[0] = ((TextView) shown.get(i).findViewById(R.id.tv_error_content)).getText().toString();
                        return expected.equals(seen[0]);
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected the cue \"" + expected + "\", saw \"" + seen[0] + "\"");
        }
    }

    /** Whether a loading dialog is still up. */
    static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) return true;
        }
        return false;
    }

    static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Pulls the view down from its top, as to refresh a list. */
    static void pullDown(View v) {
        drag(v, 10, 600);
    }

    /** Scrolls the list inside the view to its end, then pulls the view up, as to load the next page. */
    static void pullUp(ViewGroup v) {
        ListView list = (ListView) v.getChildAt(1);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(v, v.getHeight() - 10, v.getHeight() - 610);
    }

    /** Swipes the view from its right edge to its left edge. */
    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2, from = v.getWidth() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, from - (from - 5) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 6; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 6, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
