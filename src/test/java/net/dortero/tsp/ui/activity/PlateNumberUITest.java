/*
 * Drives the plate screens through UiSteps. PlateNumberUI is opened from the Me tab to list and
 * swipe-delete plates, and PlateNumberAddUI is opened for a result to bind a plate typed on its
 * own keyboard. The bound plate then returns to the list through receiveResult. Assertions check
 * both what the screen shows and what the backend holds, read with TestSupport.post.
 * UiSteps.cleanUp runs after every test.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static net.dortero.tsp.ui.activity.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 44 and 45: my plates, deleted by a swipe; a typed plate is bound and comes back to the list. */
@RunWith(RobolectricTestRunner.class)
public class PlateNumberUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    @Test
    public void myPlatesAreListedAndASwipeDeletesOne() throws Exception {
        // The token is used to read and change the account's plates on the backend directly.
        String token = TestSupport.login("13900060063");
        PlateNumberUI ui = UiSteps.open(PlateNumberUI.class, UiSteps.fromMeTab(R.id.layout_plate_number));
        ListView list = ui.findViewById(R.id.record_list);
        // Waits for both rows, then idles the main looper so the row views are laid out before
        // they are read.
        UiSteps.waitForRows(list, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("沪G63002", text(list.getChildAt(0), R.id.tv_plate_number));
        assertEquals("沪G63001", text(list.getChildAt(1), R.id.tv_plate_number));
        // Formatting plate_time with an empty value gives the fixed text in front of the time, so
        // only that prefix is compared.
        assertTrue(text(list.getChildAt(1), R.id.tv_plate_time).startsWith(String.format(string(R.string.plate_time), "")));

        View row = list.getChildAt(0);
        // The swipe slides the row's second child left past zero, which uncovers its delete
        // button.
        UiSteps.swipeLeft(row);
        assertTrue(((android.view.ViewGroup) row).getChildAt(1).getLeft() < 0);
        tap(row.findViewById(R.id.fl_delete));
        UiSteps.waitForRows(list, 1);
        assertEquals(string(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The backend now holds one plate, which proves the deletion reached the server and not
        // just the list.
        assertEquals(1, JSON.parseObject(TestSupport.post("plate/qPlateNumbers", "token=" + token + "&type=1"))
                .getJSONArray("datas").size());

        // The last plate is gone at the backend already: the stale row stays and the cue tells why.
        TestSupport.post("plate/cmtPlateNumber", "token=" + token + "&value=6301&type=2");
        // Deleting a plate the backend no longer has brings the "No such plate" cue, and the row
        // stays in the list.
        tap(list.getChildAt(0).findViewById(R.id.fl_delete));
        UiSteps.expectCue("No such plate");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aTypedPlateIsBoundAndListedAndABoundOneIsRefused() throws Exception {
        TestSupport.login("13900060103");
        // Built with a null intent, as the screen needs no extras.
        PlateNumberUI plates = UiSteps.build(PlateNumberUI.class, null);
        TestSupport.waitUntil("the empty view", () -> plates.findViewById(R.id.refresh_list_empty).getVisibility() == View.VISIBLE);
        tap(plates.findViewById(R.id.icon_help));
        // The add screen is started for a result, and its intent is reused below for the second
        // attempt.
        Intent add = shadowOf(plates).getNextStartedActivityForResult().intent;
        PlateNumberAddUI ui = UiSteps.open(PlateNumberAddUI.class, add);

        // Submitting with empty boxes only gives the palte_num_null cue.
        tap(ui.findViewById(R.id.tv_query_charing));
        UiSteps.expectCue(string(R.string.palte_num_null));
        typePlate(ui, "沪K6010A");
        tap(ui.findViewById(R.id.tv_query_charing));
        // A successful bind closes the screen and returns the plate under plate_num.
        TestSupport.waitUntil("the screen to close", ui::isFinishing);
        assertEquals(PlateNumberAddUI.resultCode, shadowOf(ui).getResultCode());
        assertEquals("沪K6010A", shadowOf(ui).getResultIntent().getStringExtra("plate_num"));

        // Handing the result back is what makes the list screen show bind_success, reload and
        // leave the empty view.
        shadowOf(plates).receiveResult(add, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        assertEquals(string(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        ListView list = plates.findViewById(R.id.record_list);
        UiSteps.waitForRows(list, 1);
        assertEquals(View.VISIBLE, plates.findViewById(R.id.refresh_list).getVisibility());

        // Binding the same plate again keeps the screen open with the backend's cue, and no
        // loading dialog is left showing.
        PlateNumberAddUI again = UiSteps.build(PlateNumberAddUI.class, add);
        typePlate(again, "沪K6010A");
        tap(again.findViewById(R.id.tv_query_charing));
        UiSteps.expectCue("This plate is already bound");
        assertFalse(again.isFinishing());
        assertFalse(UiSteps.loading());
    }

    /** Types the plate on the screen's own plate keyboard, key by key. */
    private static void typePlate(PlateNumberAddUI ui, String plate) {
        // Tapping the boxes brings up the plate keyboard, which must be visible before any key is
        // pressed.
        tap(ui.findViewById(R.id.container_et));
        KeyboardView keyboard = ui.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        for (char c : plate.toCharArray()) {
            // The looper is idled and the keys are read again for each character, so a layout the
            // keyboard switches to after a key is the one searched next; a character with no
            // matching key is skipped.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.codes[0] == c) {
                    // Touches the centre of the key, offset by the view's padding; for example,
                    // padding 4, key.x 60 and width 60 give x = 4 + 60 + 30 = 94.
                    float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                    float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    // The up event comes 40 ms after the down at the same point, a plain tap with
                    // no movement.
                    keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                }
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Job 45: on a dense screen the plate boxes keep the text size their layout gives (18sp). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void thePlateBoxesKeepTheirLayoutsTextSizeOnADenseScreen() throws Exception {
        TestSupport.login("13900060103");
        PlateNumberAddUI ui = UiSteps.build(PlateNumberAddUI.class, null);
        android.view.ViewGroup boxes = ui.findViewById(R.id.container_et);
        // 18sp times the scaled density; on xhdpi at the default font scale that is 18 × 2 = 36
        // px.
        assertEquals(18f * ui.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) boxes.getChildAt(0)).getTextSize(), 0.01f);
    }
}
