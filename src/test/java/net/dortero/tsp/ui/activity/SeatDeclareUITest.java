/*
 * Robolectric tests that open the seat screen from a lot card on the map tab and check what it
 * shows and what it returns. Each test opens the tab, opens a card and goes through openSeats,
 * which taps the free/total area, asserts the tab's main activity asked for SeatDeclareUI for a
 * result, and hands back that recorded start so the test can build the screen from the same
 * intent. The before step resets the static login, reserve and filter flags and the click guard,
 * and the after step puts back the saved default ProxySelector. A result code of 1 from the seat
 * screen is what makes the map reload. One test changes the counts by holding a seat through the
 * server and releases it in a finally block.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.fragment.MapTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.MapUtil;
import net.dortero.tsp.common.views.MapParkInforDialog;
import net.dortero.tsp.ui.fragment.MapTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Job 16: the free/total area of a lot card opens the lot's seats by type. */
@RunWith(RobolectricTestRunner.class)
public class SeatDeclareUITest {

    /**
     * Captured when each test instance is made, before any test body runs, so the after step can
     * restore the JVM-wide default whatever a test set.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void loggedOutWithoutFilters() {
        // These flags are static and outlive a test, so clearing them stops an earlier test's last
        // click or login from changing what this one sees.
        TestSupport.forgetLastClick();
        CommonUtil.setLoginState(false);
        CommonUtil.setReserveState(false);
        MapUtil.setSiftType(false);
        MapUtil.setSiftState(false);
    }

    @After
    public void restoreNetworkAndLogOut() {
        ProxySelector.setDefault(proxies);
        CommonUtil.setLoginState(false);
    }

    /** Opens the card of the lot on the map, taps its free/total and starts the screen it asks for. */
    private static IntentForResult openSeats(MapTab tab, MapParkInforDialog card) {
        // Robolectric records the start request instead of launching the screen, so the next line
        // can read it back.
        card.findViewById(R.id.ll_parking_num).performClick();
        IntentForResult started = shadowOf(tab.main).getNextStartedActivityForResult();
        assertEquals(SeatDeclareUI.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static int colour(Activity seats, int id) {
        // Assumes the background is a plain ColorDrawable; any other drawable would throw
        // ClassCastException here.
        return ((ColorDrawable) seats.findViewById(id).getBackground()).getColor();
    }

    private static void back(Activity seats) {
        // Moves the main looper clock on by a second so the return tap is not taken for a double
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        seats.findViewById(R.id.title_return).performClick();
        // Finishing here is what fixes the result code the callers read afterwards.
        assertTrue(seats.isFinishing());
    }

    @Test
    public void seatsByTypeWithTheHeaderColouredByTheFreeShare() {
        MapTab tab = MapTab.open();
        IntentForResult started = openSeats(tab, tab.openCard(1));
        // Card 1 is expected to pass lot id 2 with 4 seats, 2 of them free; the header state
        // checked below is derived from these two numbers.
        assertEquals(2L, started.intent.getLongExtra("paId", 0));
        assertEquals(4, started.intent.getIntExtra("totalLotNum", 0));
        assertEquals(2, started.intent.getIntExtra("surplusLotNum", 0));

        final Activity seats = Robolectric.buildActivity(SeatDeclareUI.class, started.intent).setup().get();
        final ListView list = seats.findViewById(R.id.type_list);
        // The seat types arrive asynchronously, and the adapter stays null until the response has
        // been handled.
        TestSupport.waitUntil("the seat types", () -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // Row views are built straight from the adapter, so the check does not depend on the list
        // having been laid out.
        View common = list.getAdapter().getView(0, null, list);
        View charging = list.getAdapter().getView(1, null, list);
        assertEquals("Common seat", text(common, R.id.tv_parking_type_name));
        // Each row reads free / total: common 2 of 3 and charging 0 of 1, which add up to the 2 of
        // 4 passed in the intent.
        assertEquals("2 / 3", text(common, R.id.tv_parking_type_num));
        assertEquals("Charging seat", text(charging, R.id.tv_parking_type_name));
        assertEquals("0 / 1", text(charging, R.id.tv_parking_type_num));
        assertEquals(View.GONE, seats.findViewById(R.id.no_yet).getVisibility());
        // 2 of 4 free: "few seats left" in orange, on the title bar too
        int orange = seats.getResources().getColor(R.color.orange);
        // text() searches under a view, so the content root is passed in to reach the header
        // label.
        assertEquals("Few seats left", text(seats.findViewById(android.R.id.content), R.id.tv_parking_state_color));
        assertEquals(orange, colour(seats, R.id.tv_parking_state_color));
        assertEquals(orange, colour(seats, R.id.base_top));

        back(seats);
        // Nothing changed while the screen was open, so the result must be something other than 1,
        // the code that asks the map to reload.
        assertNotEquals(1, shadowOf(seats).getResultCode());
    }

    @Test
    public void backWithChangedCountsReloadsTheMap() throws Exception {
        MapTab tab = MapTab.open();
        MapParkInforDialog card = tab.openCard(0);
        // The free count before a seat is held, kept for comparison after the reload.
        int free = Integer.parseInt(text(card, R.id.tv_parking_free));
        // Holding a seat through the server changes lot 1's counts without the map knowing, so the
        // seat screen sees numbers that differ from the card's.
        String[] held = holdASeatOfLot1("13900030001");
        try {
            IntentForResult started = openSeats(tab, card);
            Activity seats = Robolectric.buildActivity(SeatDeclareUI.class, started.intent).setup().get();
            final ListView list = seats.findViewById(R.id.type_list);
            TestSupport.waitUntil("the seat types", () -> list.getAdapter() != null);
            back(seats);
            // Counts that differ from the ones the card passed make the seat screen return 1.
            assertEquals(1, shadowOf(seats).getResultCode());

            // Robolectric does not deliver results on its own, so code 1 is fed back to the main
            // activity as the system would deliver it.
            shadowOf(tab.main).receiveResult(started.intent, 1, null);
            MapTab.closeCard(card);
            card = tab.openCard(0);
            // After the reload one fewer seat is free; for example 3 becomes 2.
            assertEquals(String.valueOf(free - 1), text(card, R.id.tv_parking_free));
        } finally {
            // Runs even when an assertion fails, so the held seat is released and lot 1's counts
            // are right for later tests.
            TestSupport.post("record/cmtCancelReserveTran", "token=" + held[0] + "&tranId=" + held[1]);
        }
    }

    /**
     * A fresh customer reserves a free seat of lot 1 and leaves it unpaid (it stays held until
     * cancelled). Returns the token and the reservation's id.
     */
    private static String[] holdASeatOfLot1(String mobile) throws Exception {
        String token = TestSupport.login(mobile);
        long psId = 0;
        // The psId == 0 test keeps the first seat with state 1 found across all layers and
        // positions, and later matches are ignored.
        for (Object layer : JSON.parseObject(TestSupport.post("park/fParkingSeat", "paId=1"))
                .getJSONObject("datas").getJSONArray("layers")) {
            for (Object seat : ((JSONObject) layer).getJSONArray("positions")) {
                if (psId == 0 && ((JSONObject) seat).getIntValue("state") == 1) {
                    psId = ((JSONObject) seat).getLongValue("id");
                }
            }
        }
        // The begin time is the current moment in the yyyy-MM-dd HH:mm:ss form the request
        // carries.
        String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject times = JSON.parseObject(TestSupport.post("order/fReserveTime", "psId=" + psId + "&beginTime=" + begin))
                .getJSONObject("datas");
        // The end time joins the returned date, the first offered time and ":00" seconds; for
        // example, a first slot of 18:30 gives that date followed by 18:30:00.
        String end = times.getString("date") + " " + times.getJSONArray("times").getString(0) + ":00";
        // trade_no carries the current milliseconds, so each run sends a different trade number.
        String reserved = TestSupport.post("order/cmtReserveTranNew", "token=" + token + "&psId=" + psId + "&beginTime="
                + begin + "&endTime=" + end + "&totalCost=1.0&priceDrift=0&payStyle=1&trade_no=1_" + System.currentTimeMillis());
        // A state of 1 in datas confirms the server took the reservation.
        assertEquals(1, JSON.parseObject(reserved).getJSONObject("datas").getIntValue("state"));
        String records = TestSupport.post("record/qRecord", "token=" + token + "&type=1&qty=10&last=1");
        // The first record of the type 1 list is taken as the one just made, and its id is what
        // the cancel call needs.
        return new String[]{token, JSON.parseObject(records).getJSONArray("datas").getJSONObject(0).getString("id")};
    }

    @Test
    public void aFailedSeatRequestKeepsTheColourOfTheCardAndTheEmptyView() {
        // From here on, requests to this path fail, so the seat screen's load ends in an HTTP
        // error.
        TestSupport.failRequestsTo("park/fParkSeatState");
        MapTab tab = MapTab.open();
        Activity seats = Robolectric.buildActivity(SeatDeclareUI.class, openSeats(tab, tab.openCard(1)).intent).setup().get();
        MapTab.waitForCue(R.string.http_error_hint);
        // With no seat data, the empty view stays visible.
        assertEquals(View.VISIBLE, seats.findViewById(R.id.no_yet).getVisibility());
        // The header keeps the orange that the card's 2-of-4 counts gave it, because no seat data
        // arrived to change it.
        assertEquals(seats.getResources().getColor(R.color.orange), colour(seats, R.id.base_top));
    }
}
