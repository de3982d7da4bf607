/*
 * Tests InVoiceUI, the list of lots whose paid trips can be invoiced. The first test reaches it as
 * a user does: trading records, then the first paid trip, then PaymentUINew's invoice link. It
 * then checks which screen each row button and the title icon start, and with which extras. The
 * second test makes the lot request fail, expects the error state, restores the default
 * ProxySelector and reloads. The third expects the empty state for an account with nothing to
 * invoice.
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
import android.view.ViewGroup;
import android.widget.ListView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.LoadDataLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

/**
 * Job 49: the lots with paid trips to invoice, reached from a paid pick-up; a lot's trips are
 * chosen, or all of them invoiced by mail (200 or more) or on site; the icon opens the history.
 */
@RunWith(RobolectricTestRunner.class)
public class InVoiceUITest {

    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreNetworkAndCleanUp() {
        ProxySelector.setDefault(proxies);
        UiSteps.cleanUp();
    }

    @Test
    public void lotsWithTripsToInvoiceOpenTheChoiceTheMailOrTheOnSiteRequest() throws Exception {
        TestSupport.login("13900060064");
        TradingRecordUI records = UiSteps.open(TradingRecordUI.class, UiSteps.fromMeTab(R.id.layout_retrieval));
        ListView trips = records.findViewById(R.id.record_list);
        UiSteps.waitForRows(trips, 4);
        UiSteps.tapRow(trips, 0);
        PaymentUINew paid = UiSteps.open(PaymentUINew.class, TestSupport.nextStartedActivity());
        tap(paid.findViewById(R.id.tv_invoice_inter));
        InVoiceUI ui = UiSteps.open(InVoiceUI.class, TestSupport.nextStartedActivity());
        ViewGroup state = ui.findViewById(R.id.custom_load_data);
        ListView lots = ui.findViewById(R.id.invoice_main_list);

        UiSteps.waitForRows(lots, 2);
        assertEquals(LoadDataLayout.SUCCESS, UiSteps.shownState(state));
        // Rows are found by lot name, so nothing depends on the order the backend returns.
        View small = UiSteps.rowWith(lots, R.id.tv_parking_name, "Museum Lot");
        View big = UiSteps.rowWith(lots, R.id.tv_parking_name, "Central Plaza Car Park");
        // Museum Lot's amount is below the mail minimum, so its mail button only shows
        // email_up_hint and starts no screen.
        tap(small.findViewById(R.id.tv_email));
        assertEquals(string(R.string.email_up_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(big.findViewById(R.id.tv_email));
        Intent mail = TestSupport.nextStartedActivity();
        assertEquals(InvoiceDetailUI.class.getName(), mail.getComponent().getClassName());
        // The extra's default is true, so a missing isLocal would fail here; false marks a mail
        // request.
        assertFalse(mail.getBooleanExtra("isLocal", true));
        assertEquals(1L, mail.getLongExtra("paId", 0));
        // The trip ids of the lot are sent as one comma-joined string, in the order checked here.
        assertEquals("6403,6402,6401", mail.getStringExtra("tranIdList"));
        assertTrue(mail.getDoubleExtra("price", 0) >= 200);
        // On-site invoicing is offered for the small lot as well; isLocal is true and paId names
        // Museum Lot.
        tap(small.findViewById(R.id.tv_loacal));
        Intent onSite = TestSupport.nextStartedActivity();
        assertTrue(onSite.getBooleanExtra("isLocal", false));
        assertEquals(3L, onSite.getLongExtra("paId", 0));
        tap(big.findViewById(R.id.rl_choice));
        Intent choose = TestSupport.nextStartedActivity();
        assertEquals(ServiceDetailUI.class.getName(), choose.getComponent().getClassName());
        assertEquals(1L, choose.getLongExtra("paId", 0));

        tap(ui.findViewById(R.id.icon_help));
        assertEquals(InvoiceHistoryUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestShowsTheErrorViewWhoseButtonLoadsAgain() throws Exception {
        TestSupport.login("13900060064");
        // The failure is set before the screen is built, so its first load already fails.
        TestSupport.failRequestsTo("invoice/qInvoiceNums");
        InVoiceUI ui = UiSteps.build(InVoiceUI.class, null);
        ViewGroup state = ui.findViewById(R.id.custom_load_data);
        UiSteps.expectCue(string(R.string.http_error_hint));
        assertEquals(LoadDataLayout.ERROR, UiSteps.shownState(state));

        // Restoring the default ProxySelector before tapping reload lets the second request reach
        // the backend, which moves the layout from ERROR to SUCCESS.
        ProxySelector.setDefault(proxies);
        tap(ui.findViewById(R.id.error_reload_btn));
        UiSteps.waitForRows((ListView) ui.findViewById(R.id.invoice_main_list), 2);
        assertEquals(LoadDataLayout.SUCCESS, UiSteps.shownState(state));
    }

    @Test
    public void withNothingToInvoiceTheEmptyViewShows() throws Exception {
        TestSupport.login("13900060104");
        InVoiceUI ui = UiSteps.build(InVoiceUI.class, null);
        ViewGroup state = ui.findViewById(R.id.custom_load_data);
        // This account has no trips to invoice, so the load ends in the EMPTY state rather than an
        // empty list.
        TestSupport.waitUntil("the empty view", () -> UiSteps.shownState(state) == LoadDataLayout.EMPTY);
    }
}
