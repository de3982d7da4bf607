/*
 * Seeds two invoice applications straight through the backend. One for paId 1 has empty name,
 * phone and address; one for paId 3 has all three. InvoiceHistoryUI is then opened through
 * InVoiceUI's title icon. The history rows must show Museum Lot as mailed and not yet received,
 * and Central Plaza Car Park as on-site. Opening the on-site row lists its two trips, whose prices
 * must add up to the amount shown on the history row. A second test expects the empty state for an
 * account with no invoices.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static net.dortero.tsp.ui.activity.UiSteps.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.pojo.InvoiceHistoryDetailPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 52: my issued invoices; one opens the trips it covers. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceHistoryUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    @Test
    public void issuedInvoicesAreListedAndOneShowsItsTrips() throws Exception {
        String token = TestSupport.login("13900060066");
        // The id list is sent with a trailing comma; empty name, phone and address make this
        // application show as on-site.
        TestSupport.post("invoice/fApplyInvoice", "token=" + token + "&paId=1&tranIdList=6601,6602,&name=&phone=&address=");
        TestSupport.post("invoice/fApplyInvoice", "token=" + token + "&paId=3&tranIdList=6603,&name=Ann&phone=13900060066"
                + "&address=Shanghai+1+Bund+Road");
        InVoiceUI lots = UiSteps.build(InVoiceUI.class, null);
        tap(lots.findViewById(R.id.icon_help));
        InvoiceHistoryUI ui = UiSteps.open(InvoiceHistoryUI.class, TestSupport.nextStartedActivity());
        ListView list = ui.findViewById(R.id.invoice_main_list);

        UiSteps.waitForRows(list, 2);
        assertEquals(LoadDataLayout.SUCCESS, UiSteps.shownState((ViewGroup) ui.findViewById(R.id.custom_load_data)));
        View mailed = UiSteps.rowWith(list, R.id.pa_name, "Museum Lot");
        assertEquals(string(R.string.email_get), text(mailed, R.id.tv_type));
        assertEquals(string(R.string.un_get), text(mailed, R.id.tv_state));
        View onSite = UiSteps.rowWith(list, R.id.pa_name, "Central Plaza Car Park");
        assertEquals(string(R.string.locale_get), text(onSite, R.id.tv_type));

        // indexOfChild counts only laid-out rows, so adding the first visible position turns it
        // into the adapter position tapRow needs.
        UiSteps.tapRow(list, list.indexOfChild(onSite) + list.getFirstVisiblePosition());
        Intent detail = TestSupport.nextStartedActivity();
        InvoiceHistoryDetailUI trips = UiSteps.open(InvoiceHistoryDetailUI.class, detail);
        ListView tripList = trips.findViewById(R.id.invoice_main_list);
        UiSteps.waitForRows(tripList, 2);
        assertEquals(LoadDataLayout.SUCCESS, UiSteps.shownState((ViewGroup) trips.findViewById(R.id.custom_load_data)));
        View trip = tripList.getAdapter().getView(0, null, tripList);
        assertEquals(string(R.string.service_parking), text(trip, R.id.tv_type));
        // Prices of 12.5 and 3, for example, sum to 15.5, shown as "15.50" inside the yuan_content
        // format on the history row.
        double sum = 0;
        for (int i = 0; i < 2; i++) sum += ((InvoiceHistoryDetailPojo) tripList.getAdapter().getItem(i)).getPrice();
        assertEquals(String.format(string(R.string.yuan_content), String.format("%.2f", sum)), text(onSite, R.id.tv_price));
    }

    @Test
    public void withNoInvoiceTheEmptyViewShows() throws Exception {
        TestSupport.login("13900060105");
        InvoiceHistoryUI ui = UiSteps.build(InvoiceHistoryUI.class, null);
        ViewGroup state = ui.findViewById(R.id.custom_load_data);
        // With no invoices, the load ends in the EMPTY state rather than an empty list.
        TestSupport.waitUntil("the empty view", () -> UiSteps.shownState(state) == LoadDataLayout.EMPTY);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
