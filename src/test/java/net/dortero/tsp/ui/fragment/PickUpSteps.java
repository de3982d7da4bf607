package net.dortero.tsp.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.views.ErrorCue;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.base.MyBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps the pick-up tests share: the main screen on its pick-up tab, typing on the boxes and the
 * plate keyboard, the next screen the app opens, the last error cue, the push connection.
 */
public final class PickUpSteps {

    /** The screens a test opened, closed at its end so none stays subscribed to the event bus. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private PickUpSteps() {
    }

    /** Clears what earlier tests may leave in the process's static state. */
    public static void reset() {
        CommonUtil.setLoginState(false);
        CommonUtil.setReserveState(false);
        MyBaseActivity.isActive = false;
        MqttManager.release();
        // The double-click guard keeps the last click's time; each test's clock starts anew.
        CommonUtil.isFastDoubleClick();
        idle();
    }

    /** Closes the screens the test opened, and leaves the static state clean for later tests. */
    public static void closeAll() {
        for (ActivityController<?> screen : OPENED) {
            screen.destroy();
        }
        OPENED.clear();
        reset();
    }

    /** Opens the screen for this Intent, as the system does when the app starts it. */
    public static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /** Connects the push client of the logged-in customer as MqttService does. */
    public static void connectPush() {
        if (!MqttManager.getInstance(RuntimeEnvironment.getApplication()).creatConnect()) {
            throw new AssertionError("no push connection");
        }
    }

    /** The main screen switched to the pick-up tab, on page 0 (code) or 1 (plate). */
    public static ActivityController<MainUI> pickUpTab(int page) {
        ActivityController<MainUI> main = build(MainUI.class, null);
        ((ViewGroup) main.get().findViewById(R.id.tab_widget)).getChildAt(1).performClick();
        idle();
        SmartTabLayout tabs = main.get().findViewById(R.id.tab_layout);
        tabs.getTabAt(page).performClick();
        idle();
        return main;
    }

    /** Types the code as the soft keyboard does, into the code view's hidden input. */
    public static void typeCode(Activity main, String code) {
        ((EditText) main.findViewById(R.id.custom_code_view).findViewById(R.id.et)).setText(code);
    }

    /** Taps the keys with these labels on the plate keyboard as it shows. */
    public static void tapKeys(Activity main, String... labels) {
        KeyboardView keyboard = main.findViewById(R.id.keyboard_view);
        for (String label : labels) {
            Keyboard.Key found = null;
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(key.label))) {
                    found = key;
                }
            }
            if (found == null) {
                throw new AssertionError("no key " + label);
            }
            float x = found.x + found.width / 2f, y = found.y + found.height / 2f;
            long t = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }

    /** The next screen the app opens (the permission request has no component). */
    public static Intent nextScreen() {
        Intent next = TestSupport.nextStartedActivity();
        while (next.getComponent() == null) {
            next = TestSupport.nextStartedActivity();
        }
        return next;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName());
        }
        return build(screen, intent).get();
    }

    /** The text of the last error cue shown, or null. */
    public static String lastCue() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof ErrorCue) {
                return ((TextView) shown.get(i).findViewById(R.id.tv_error_content)).getText().toString();
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the backend has logged so far: requests, answers, pushes. */
    public static String backendLog() {
        try {
            return new String(Files.readAllBytes(Paths.get("target/backend/backend.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets a second pass, so the next click is not dropped as a double click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
