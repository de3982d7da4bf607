/*
 * Drives the pick-up tab of MainUI under Robolectric through the PickUpSteps helpers. pickUpTab
 * opens the tab on page 0 (code) or page 1 (plate). The test fills in a code or plate and clicks
 * query. It then checks the Intent started next (nextScreen) or the last message shown (lastCue).
 * Each login uses a mobile number whose data the backend answers with, so the names, codes and
 * plates asserted come from that data.
 */
package net.dortero.tsp.ui.fragment;

import static net.dortero.tsp.ui.fragment.PickUpSteps.idle;
import static net.dortero.tsp.ui.fragment.PickUpSteps.lastCue;
import static net.dortero.tsp.ui.fragment.PickUpSteps.nextScreen;
import static net.dortero.tsp.ui.fragment.PickUpSteps.open;
import static net.dortero.tsp.ui.fragment.PickUpSteps.pickUpTab;
import static net.dortero.tsp.ui.fragment.PickUpSteps.tapKeys;
import static net.dortero.tsp.ui.fragment.PickUpSteps.text;
import static net.dortero.tsp.ui.fragment.PickUpSteps.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.VerificationPlateView;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.OrderQuery;
import net.dortero.tsp.ui.activity.PaymentUINew;
import net.dortero.tsp.ui.activity.login.LoginMobileUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 26 and 30: the pick-up tab finds a bill by its 6-character code, or takes a plate. */
@RunWith(RobolectricTestRunner.class)
public class TakingCarFragmentTest {

    private ActivityController<MainUI> main;

    @Before
    public void setUp() {
        // nextScreen and lastCue read shared PickUpSteps state, so it is reset before every test
        // and a previous test's screen or message can't satisfy an assertion here.
        PickUpSteps.reset();
    }

    @After
    public void tearDown() {
        PickUpSteps.closeAll();
    }

    @Test
    public void codePageFindsTheParkedCarsBillAndOpensItsPayment() throws Exception {
        TestSupport.login("13900050001");
        main = pickUpTab(0);
        SmartTabLayout tabs = main.get().findViewById(R.id.tab_layout);
        assertEquals("By code", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("By plate", ((TextView) tabs.getTabAt(1)).getText().toString());
        // The adapter must hold exactly one page per tab, two in all.
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.view_pager)).getAdapter().getCount());

        typeCode(main.get(), "A1B2C3");
        main.get().findViewById(R.id.tv_query_charing).performClick();

        // The code page passes its result on as extras: the typed code, a detail_type of 2 and the
        // record found, whose state is 3 for this car.
        Intent next = nextScreen();
        assertEquals(2, next.getIntExtra("detail_type", 0));
        assertEquals("A1B2C3", next.getStringExtra("input_code"));
        assertEquals(3, ((RecordPojo) next.getSerializableExtra("record")).getState());
        PaymentUINew pay = open(PaymentUINew.class, next);
        assertEquals("Central Plaza Car Park", text(pay, R.id.pa_name));
        assertEquals("A1B2C3", text(pay, R.id.tv_code));
        assertEquals("Unpaid", text(pay, R.id.record_state));
    }

    @Test
    public void codePageAsksToLogInThenRefusesShortAndUnknownCodes() throws Exception {
        // Not logged in yet, so the first query must send the user to the login screen instead of
        // the backend.
        main = pickUpTab(0);
        typeCode(main.get(), "A1B2C3");
        View query = main.get().findViewById(R.id.tv_query_charing);
        query.performClick();
        Intent login = nextScreen();
        assertEquals(LoginMobileUI.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isDelayed", false));

        TestSupport.login("13900050002");
        // One DEL key event on the code field's inner EditText removes a character (A1B2C3 becomes
        // A1B2C), so the query fails the length check without a backend call.
        main.get().findViewById(R.id.custom_code_view).findViewById(R.id.et)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Lets the main looper handle the key event, so the click sees the shortened text.
        idle();
        query.performClick();
        assertEquals("Please enter the 6-character code.", lastCue());

        // Z refills the sixth place (A1B2CZ), a full-length code the backend has no car for.
        typeCode(main.get(), "Z");
        idle();
        query.performClick();
        // The backend answers asynchronously, so the test polls for the cue.
        TestSupport.waitUntil("the backend's answer", () -> "No car was found for this code".equals(lastCue()));
    }

    @Test
    public void platePageIsPrefilledAndTakesAnEighthCharacterOnlyWithTheSwitchOn() throws Exception {
        TestSupport.login("13900059050");
        main = pickUpTab(1);
        final VerificationPlateView plate = main.get().findViewById(R.id.custom_plate_View);
        // The bound plate is fetched after the page opens, hence the wait.
        TestSupport.waitUntil("the quick plate", () -> "京A50001".equals(plate.getInputContent()));

        plate.findViewById(R.id.tv_query_charing).performClick();
        assertEquals("京A50001", nextScreen().getStringExtra("plate_num"));

        idle();
        View keyboard = main.get().findViewById(R.id.keyboard_view);
        plate.findViewById(R.id.container_et).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Del removes the last character and 9 takes its place: 京A50001, then 京A5000, then
        // 京A50009. With seven characters and the switch off, the keyboard closes itself.
        tapKeys(main.get(), "Del", "9");
        assertEquals("京A50009", plate.getInputContent());
        assertTrue(keyboard.getVisibility() != View.VISIBLE);
        // The switch allows an eighth character and reopens the keyboard, so 8 makes 京A500098.
        plate.findViewById(R.id.custom_switch_button).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        tapKeys(main.get(), "8");
        plate.findViewById(R.id.tv_query_charing).performClick();
        Intent query = nextScreen();
        assertEquals(OrderQuery.class.getName(), query.getComponent().getClassName());
        assertEquals("京A500098", query.getStringExtra("plate_num"));

        idle();
        plate.findViewById(R.id.container_et).performClick();
        // Two deletions leave 京A5000, six characters, which is short even with the switch on.
        tapKeys(main.get(), "Del", "Del");
        plate.findViewById(R.id.tv_query_charing).performClick();
        assertEquals("Please enter a whole plate number.", lastCue());
    }
}
