/*
 * One Robolectric test goes from the invoice lot list into one lot's trip list and ticks trips
 * singly and through the "all" box. After each change, shows() checks the count text and the
 * two-decimal total against prices read from the adapter. It then checks that "go" starts the
 * invoice request with the ticked trips, their summed price and their ids. UiSteps provides taps
 * that get past the app's double-click guard, and its cleanUp, run after each test, closes the
 * built screens, logs out and resets the guard.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static net.dortero.tsp.ui.activity.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.pojo.InvoiceServicePojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 50: a lot's trips are ticked one by one or all at once; the count and total follow; "go" applies for them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    @Test
    public void tickedTripsUpdateCountAndTotalAndGoToTheRequest() throws Exception {
        // This customer is expected to have trips at the lot, with at least three of them at the
        // one tapped below.
        TestSupport.login("13900060064");
        InVoiceUI lots = UiSteps.build(InVoiceUI.class, null);
        ListView lotList = lots.findViewById(R.id.invoice_main_list);
        UiSteps.waitForRows(lotList, 2);
        // Tapping the lot row's choice area starts ServiceDetailUI; UiSteps.open checks that
        // before building it.
        tap(UiSteps.rowWith(lotList, R.id.tv_parking_name, "Central Plaza Car Park").findViewById(R.id.rl_choice));
        ServiceDetailUI ui = UiSteps.open(ServiceDetailUI.class, TestSupport.nextStartedActivity());
        ListView list = ui.findViewById(R.id.invoice_main_list);
        // The bar under the list (its rows use some of the same ids).
        View bar = (View) ui.findViewById(R.id.tv_go_get).getParent();
        CheckBox all = bar.findViewById(R.id.iv_choice);
        UiSteps.waitForRows(list, 3);
        double[] price = new double[3];
        // Prices are read from the adapter items, so the totals below follow the data whatever its
        // values.
        for (int i = 0; i < 3; i++) price[i] = ((InvoiceServicePojo) list.getAdapter().getItem(i)).getPrice();

        // With nothing ticked, "go" only shows the invoice hint and starts no screen.
        tap(ui.findViewById(R.id.tv_go_get));
        assertEquals(string(R.string.invoice_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // "All", where a finger lands on it: every trip, then none.
        UiSteps.touch(bar.findViewById(R.id.rl_choice));
        assertTrue(all.isChecked());
        shows(ui, 3, price[0] + price[1] + price[2]);
        UiSteps.touch(bar.findViewById(R.id.rl_choice));
        // A second touch on "all" clears every trip, so the bar shows 0 and 0.00.
        shows(ui, 0, 0);

        UiSteps.tapRow(list, 0);
        UiSteps.tapRow(list, 2);
        shows(ui, 2, price[0] + price[2]);
        UiSteps.tapRow(list, 1);
        // Ticking the last unticked row ticks "all" as well, and unticking any row clears it
        // again.
        shows(ui, 3, price[0] + price[1] + price[2]);
        assertTrue(all.isChecked());
        UiSteps.tapRow(list, 1);
        shows(ui, 2, price[0] + price[2]);
        assertFalse(all.isChecked());

        tap(ui.findViewById(R.id.tv_go_get));
        Intent apply = TestSupport.nextStartedActivity();
        assertEquals(InvoiceDetailUI.class.getName(), apply.getComponent().getClassName());
        assertEquals(price[0] + price[2], apply.getDoubleExtra("price", 0), 0.001);
        // isLocal is true only when the ticked total is under 200; for example 80 + 50 = 130 gives
        // true.
        assertEquals(price[0] + price[2] < 200, apply.getBooleanExtra("isLocal", false));
        assertEquals(1L, apply.getLongExtra("paId", 0));
        // The ids are joined with a comma after each one, trailing comma included; for example
        // "7,9,".
        assertEquals(((InvoiceServicePojo) list.getAdapter().getItem(0)).getTranId() + ","
                + ((InvoiceServicePojo) list.getAdapter().getItem(2)).getTranId() + ",", apply.getStringExtra("tranIdList"));
    }

    private static void shows(ServiceDetailUI ui, int count, double total) {
        TextView times = ui.findViewById(R.id.tv_svTimes);
        TextView sum = ((View) times.getParent()).findViewById(R.id.tv_price);
        assertEquals(String.format(string(R.string.svtimes), count), times.getText().toString());
        // The total is formatted to two decimals before going into the total_price string; for
        // example 130 becomes "130.00".
        assertEquals(String.format(string(R.string.total_price), String.format("%.2f", total)), sum.getText().toString());
    }
}
