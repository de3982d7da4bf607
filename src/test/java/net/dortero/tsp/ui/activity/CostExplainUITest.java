/*
 * Checks the fee details and the charging rule screens. On the parking map of lot 1, the first
 * seat marker opens a dialog. Its fee row starts CostExplainUI for that seat, whose list shows the
 * charge, the price change by free seats and the reservation limits, and its number row starts
 * WebUI on the seat's rule page. ChargingRuleUI is checked separately: given a lot id it opens the
 * lot's rule page with type 1, and with only a seat id it opens the seat's page with type 2.
 * ReserveSteps resets state before each test and logs out after it.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 53: the fee details of a seat (from the seat dialog) and the charging rule pages. */
@RunWith(RobolectricTestRunner.class)
public class CostExplainUITest {

    @Before
    public void setUp() throws Exception {
        ReserveSteps.reset();
    }

    @After
    public void tearDown() {
        ReserveSteps.logout();
    }

    /**
     * Reads a text from a laid-out row, so it works only once the list has its children.
     */
    private static String row(View list, int position, int id) {
        return ((TextView) ((ListView) list).getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void seatDialogOpensTheFeeDetailsAndTheChargingRules() {
        ParkingMapUI map = ReserveSteps.openMap(1);
        ReserveSteps.markers(map).getChildAt(0).performClick();
        Dialog seat = ShadowDialog.getLatestDialog();

        seat.findViewById(R.id.rl_fee_change).performClick();
        Intent intent = TestSupport.nextStartedActivity();
        assertEquals(CostExplainUI.class.getName(), intent.getComponent().getClassName());
        // The intent names the seat of the tapped marker.
        assertEquals(101L, intent.getLongExtra("psId", 0));
        CostExplainUI explain = Robolectric.buildActivity(CostExplainUI.class, intent).setup().get();
        ListView list = explain.findViewById(R.id.type_list);
        // Three rows: the charge, the price change and the reservation limits.
        TestSupport.waitUntil("the fee details", () -> list.getChildCount() == 3);
        // Lot 1 reserves at 1 yuan a quarter hour, 15 to 120 minutes, dearer when few seats are free.
        assertEquals(ReserveSteps.string(R.string.reserve_charging), row(list, 0, R.id.tv_title));
        assertEquals("00:00 -- 24:00     1.0 yuan/quarter hour", row(list, 0, R.id.tv_content));
        assertEquals(ReserveSteps.string(R.string.reserve_fee_yijia), row(list, 1, R.id.tv_title));
        assertEquals("Free seats 0% - 20: price up 30%\nFree seats 20% - 70: price up 0%\n"
                + "Free seats 70% and more: price change -20%", row(list, 1, R.id.tv_content));
        assertEquals("Shortest reservation: 15 minutes\nLongest reservation: 120 minutes", row(list, 2, R.id.tv_content));

        seat.findViewById(R.id.ll_parking_num).performClick();
        Intent rules = TestSupport.nextStartedActivity();
        assertEquals(WebUI.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://m.carlot.example//app/content/fChargeHtmlById.do?id=101&type=2", rules.getStringExtra("web_url"));
    }

    @Test
    public void chargingRuleScreenOpensTheRulesOfALotOrASeat() {
        String page = "http://m.parking.example//app/content/fChargeHtmlById.do?id=";
        // Both ids are given, and the lot id is used, with type 1.
        Intent lot = new Intent(RuntimeEnvironment.getApplication(), ChargingRuleUI.class).putExtra("paId", 3L).putExtra("psId", 301L);
        // Starting the screen is enough, because it forwards to WebUI at once.
        Robolectric.buildActivity(ChargingRuleUI.class, lot).setup();
        Intent web = TestSupport.nextStartedActivity();
        assertEquals(page + "3&type=1", web.getStringExtra("web_url"));
        assertEquals(ReserveSteps.string(R.string.parking_charging_rule), web.getStringExtra("title"));

        // Without a lot id, the seat id is used, with type 2.
        Intent seat = new Intent(RuntimeEnvironment.getApplication(), ChargingRuleUI.class).putExtra("psId", 301L);
        Robolectric.buildActivity(ChargingRuleUI.class, seat).setup();
        assertEquals(page + "301&type=2", TestSupport.nextStartedActivity().getStringExtra("web_url"));
    }
}
