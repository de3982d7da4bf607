/*
 * Robolectric tests of the reservation and pick-up records screen, reached through the Me tab rows
 * or built directly with record_type 2. They check paging of ten rows, which screen a tapped
 * record starts and with which extras, a reload when returning to the screen, and the empty and
 * error views. The static reserve flag is cleared before each test because, when set, it makes the
 * screen reload. After each test the saved proxy selector is restored, and UiSteps.cleanUp closes
 * the built screens, logs out and resets the click guard. OWNER is the customer whose records the
 * ids and counts below expect.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.pojo.RecordPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;

/**
 * Jobs 42 and 43: my reservation and pick-up records, ten a page with pull to refresh; a record
 * opens its detail, its payment or its paid view.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingRecordUITest {

    private static final String OWNER = "13900060061";
    /**
     * Saved before any test body runs, so the after step can restore it whatever a test set.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void noPendingReload() {
        CommonUtil.setReserveState(false);
    }

    @After
    public void restoreNetworkAndCleanUp() {
        ProxySelector.setDefault(proxies);
        UiSteps.cleanUp();
    }

    @Test
    public void reservationRecordsOpenTheirDetailOrTheirPayment() throws Exception {
        TestSupport.login(OWNER);
        TradingRecordUI ui = UiSteps.open(TradingRecordUI.class, UiSteps.fromMeTab(R.id.layout_reserve));
        ListView list = ui.findViewById(R.id.record_list);
        assertEquals(string(R.string.record_reserve_title), ((TextView) ui.findViewById(R.id.title_text)).getText().toString());
        // This customer has exactly two reservation records.
        UiSteps.waitForRows(list, 2);

        UiSteps.tapRow(list, 0);
        Intent pay = TestSupport.nextStartedActivity();
        assertEquals(PaymentUINew.class.getName(), pay.getComponent().getClassName());
        // Reservation records reach the payment screen with detail_type 1, and pick-up records
        // with 2.
        assertEquals(1, pay.getIntExtra("detail_type", 0));
        assertEquals(6115L, (long) ((RecordPojo) pay.getSerializableExtra("record")).getId());
        UiSteps.tapRow(list, 1);
        Intent detail = TestSupport.nextStartedActivity();
        assertEquals(ReserveDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals(6114L, (long) ((RecordPojo) detail.getSerializableExtra("record")).getId());
        // The default passed is true, so the check fails if pay_to is missing and passes only when
        // it is false.
        assertFalse(detail.getBooleanExtra("pay_to", true));

        UiSteps.pullDown(ui.findViewById(R.id.refresh_list));
        // Refreshing replaces the rows instead of adding to them, so the count is still 2.
        UiSteps.waitForRows(list, 2);
    }

    @Test
    public void pickUpRecordsComeTenAPageAndOpenThePaymentOrThePaidView() throws Exception {
        TestSupport.login(OWNER);
        TradingRecordUI ui = UiSteps.open(TradingRecordUI.class, UiSteps.fromMeTab(R.id.layout_retrieval));
        ListView list = ui.findViewById(R.id.record_list);
        UiSteps.waitForRows(list, 10);
        UiSteps.pullUp((PullToRefreshView) ui.findViewById(R.id.refresh_list));
        // The second page adds three records, 13 in all.
        UiSteps.waitForRows(list, 13);

        UiSteps.tapRow(list, 12);
        Intent paid = TestSupport.nextStartedActivity();
        assertEquals(PaymentUINew.class.getName(), paid.getComponent().getClassName());
        assertEquals(2, paid.getIntExtra("detail_type", 0));
        // Record 12 has state 4 and opens the payment screen in its paid view.
        assertEquals(4, ((RecordPojo) paid.getSerializableExtra("record")).getState());

        // An unpaid bill is fetched again, priced up to now, before it is paid.
        UiSteps.tapRow(list, 0);
        Intent pay = TestSupport.nextStartedActivity();
        RecordPojo bill = (RecordPojo) pay.getSerializableExtra("record");
        assertEquals(2, pay.getIntExtra("detail_type", 0));
        assertEquals(6113L, (long) bill.getId());
        assertEquals(3, bill.getState());
        // The fresh fetch of the bill must have closed its loading dialog before the screen opens.
        assertFalse(UiSteps.loading());
    }

    @Test
    public void aBillPaidMeanwhileIsNotOpenedForPaying() throws Exception {
        // The token is needed to pay the bill directly through the server.
        String token = TestSupport.login(OWNER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradingRecordUI.class).putExtra("record_type", 2);
        TradingRecordUI ui = UiSteps.build(TradingRecordUI.class, intent);
        ListView list = ui.findViewById(R.id.record_list);
        UiSteps.waitForRows(list, 10);
        // Row 1 is bill 6112, the bill paid behind the list's back on the next line.
        assertEquals(6112L, (long) ((RecordPojo) list.getAdapter().getItem(1)).getId());
        TestSupport.post("order/cmtTakingCarTranNew", "token=" + token + "&tranId=6112&payCost=0&totalCost=0"
                + "&payTime=&payStyle=4&trade_no=2_i9paid&ccId=61001");

        // The list still shows 6112 unpaid, but tapping it fetches the bill again, finds it paid,
        // shows the plate-number cue and opens nothing.
        UiSteps.tapRow(list, 1);
        UiSteps.expectCue(string(R.string.order_plate_num_hint));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the app knows records changed (as after a payment push), coming back reloads them.
        CommonUtil.setReserveState(true);
        // comeBack runs the screen's controller through pause, stop, restart, start and resume, as
        // leaving and returning does.
        UiSteps.comeBack(ui);
        // After the reload, row 1 shows the paid state 4, and there are still 10 rows.
        TestSupport.waitUntil("the bill shown paid", () -> list.getAdapter().getCount() == 10
                && ((RecordPojo) list.getAdapter().getItem(1)).getState() == 4);
    }

    @Test
    public void noRecordsOrNoNetworkShowTheEmptyView() throws Exception {
        // This account has no pick-up records, so the empty view appears.
        TestSupport.login("13900060102");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradingRecordUI.class).putExtra("record_type", 2);
        TradingRecordUI none = UiSteps.build(TradingRecordUI.class, intent);
        TestSupport.waitUntil("the empty view", () -> none.findViewById(R.id.refresh_list_empty).getVisibility() == View.VISIBLE);

        TestSupport.login(OWNER);
        // Requests to the record list now fail, which gives the error cue.
        TestSupport.failRequestsTo("record/qRecord");
        TradingRecordUI ui = UiSteps.build(TradingRecordUI.class, intent);
        UiSteps.expectCue(string(R.string.http_error_hint));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.refresh_list_empty).getVisibility());
        // On failure the empty view shows and the pull-to-refresh list is hidden.
        assertEquals(View.GONE, ui.findViewById(R.id.refresh_list).getVisibility());
    }

    @Test
    public void openingWhileRecordsChangedLoadsEachPageOnce() throws Exception {
        TestSupport.login(OWNER);
        // With the flag set at the moment the screen opens, the counts must still be 10 and then
        // 13, so a page loaded twice would show up as extra rows.
        CommonUtil.setReserveState(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradingRecordUI.class).putExtra("record_type", 2);
        TradingRecordUI ui = UiSteps.build(TradingRecordUI.class, intent);
        ListView list = ui.findViewById(R.id.record_list);
        UiSteps.waitForRows(list, 10);
        UiSteps.pullUp((PullToRefreshView) ui.findViewById(R.id.refresh_list));
        UiSteps.waitForRows(list, 13);
    }
}
