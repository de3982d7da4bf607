/*
 * Tests the map tab of MainUI with Robolectric's native graphics and a shadowed platform Geocoder.
 * The tab is driven through the MapTab helper, whose requests(path) lists the app's requests to
 * one backend path, so each test counts what was asked. Marker colours are checked by drawing the
 * map view into a bitmap and sampling pixels. Searches, filter choices and navigation are driven
 * through the views and dialogs. Failures come from TestSupport.failRequestsTo and are undone in
 * @After by restoring the default ProxySelector. The static login, reserve and filter state in
 * CommonUtil and MapUtil is cleared before each test.
 */
package net.dortero.tsp.ui.fragment;

import static net.dortero.tsp.ui.fragment.MapTab.FIX;
import static net.dortero.tsp.ui.fragment.MapTab.LOTS;
import static net.dortero.tsp.ui.fragment.MapTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.search.core.PoiInfo;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.MapUtil;
import net.dortero.tsp.common.views.MapParkInforDialog;
import net.dortero.tsp.common.views.ParkingTypeChoiceDialog;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.WebUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 11 to 15: nearby lots, search, filter, the lot card and navigation on the map tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BaiduMapFragmentTest.CityGeocoder.class)
public class BaiduMapFragmentTest {

    /** The platform geocoder names the fix's city, as the location SDK does. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Returns one Shanghai address for any coordinates, so searches can send city=Shanghai.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setLocality("Shanghai");
            return Collections.singletonList(address);
        }
    }

    /**
     * Captured per test instance, before the test changes the default.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void loggedOutWithoutFilters() {
        TestSupport.forgetLastClick();
        CommonUtil.setLoginState(false);
        CommonUtil.setReserveState(false);
        // The filter's type and state are static and are remembered between openings (see the
        // filter test), so they are cleared to start unfiltered.
        MapUtil.setSiftType(false);
        MapUtil.setSiftState(false);
    }

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    /**
     * Advances the main looper one second so posted work runs and consecutive taps are spaced for
     * the click guard.
     */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Job 11: logged out, the first fix asks for the lots around it and each becomes a marker. */
    @Test
    public void firstFixShowsTheNearbyLotsAsMarkersColouredByTheirFreeShare() {
        // Counted first so the index below picks this test's request out of the list, even when
        // earlier requests are already in it.
        int before = MapTab.requests("park/qParkingArea").size();
        MapTab tab = MapTab.open();
        int[] free = new int[3];
        int[] total = new int[3];
        for (int lot = 0; lot < 3; lot++) {
            MapParkInforDialog card = tab.openCard(lot);
            free[lot] = Integer.parseInt(text(card, R.id.tv_parking_free));
            // The total text ends in /N seats, so every non-digit is stripped before parsing.
            total[lot] = Integer.parseInt(text(card, R.id.tv_parking_all).replaceAll("\\D", ""));
            MapTab.closeCard(card);
        }
        String asked = MapTab.requests("park/qParkingArea").get(before);
        // The first area request carries the fix's coordinates and, because the user is logged
        // out, no uid.
        assertTrue(asked, asked.contains("latitude=31.23,") && asked.contains("longitude=121.47") && !asked.contains("uid="));

        // Lot 2 (2 of 4 free, no reservations): yellow, no dot. Lots 1 and 3 take reservations: a dot.
        assertEquals(2, free[1]);
        for (int lot = 0; lot < 3; lot++) {
            int[] colours = markerColours(tab, lot);
            // The body colour follows the free share: above 0.5 green, above 0.2 yellow, otherwise
            // red; 2 of 4 gives exactly 0.5, which is not above 0.5, so yellow.
            double share = free[lot] / (double) total[lot];
            assertEquals("lot " + (lot + 1), share > 0.5 ? "green" : share > 0.2 ? "yellow" : "red", name(colours[0]));
            // The dot pixel is red for the lots that take reservations; for lot 2 it matches the
            // body colour.
            assertEquals("lot " + (lot + 1), lot == 1 ? name(colours[0]) : "red", name(colours[1]));
        }
    }

    /** The marker's body colour and the colour where the dot goes, with the map panned onto the lot. */
    private static int[] markerColours(MapTab tab, int lot) {
        // Centres the map on the lot at zoom 18 so its marker sits at the view's middle.
        tab.map.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(LOTS[lot]).zoom(18).build()));
        Bitmap shot = Bitmap.createBitmap(tab.map.getWidth(), tab.map.getHeight(), Bitmap.Config.ARGB_8888);
        tab.map.draw(new Canvas(shot));
        // The sampling offsets scale with a fifteenth of the display width: the body is sampled
        // 0.3 of that above centre, the dot 0.8 above and a quarter to the right.
        int size = tab.main.getWindowManager().getDefaultDisplay().getWidth() / 15;
        int x = tab.map.getWidth() / 2, y = tab.map.getHeight() / 2;
        return new int[]{shot.getPixel(x, y - size * 3 / 10), shot.getPixel(x + size / 4, y - size * 4 / 5)};
    }

    private static String name(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Buckets by thresholds, not exact values: green needs green 40 above red and above blue,
        // yellow needs high red and green with low blue, red needs high red with low green;
        // anything else is other.
        return g > r + 40 && g > b ? "green" : r > 180 && g > 150 && b < 120 ? "yellow" : r > 180 && g < 100 ? "red" : "other";
    }

    /** Job 11: turning the device recreates the main screen; the restored map tab has its view again. */
    @Test
    public void recreatedMainScreenRestoresTheMapTabWithItsView() {
        MapTab.setFix(LocationManager.GPS_PROVIDER, FIX);
        // recreate() rebuilds the activity as a rotation would, so fragments restored by the
        // manager must have their views again.
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().recreate().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Fragments other than the map pass; a map fragment without a view fails.
            assertTrue(!(fragment instanceof BaiduMapFragment) || fragment.getView() != null);
        }
    }

    /** Job 11: a pan over 1 km asks again (here nothing is near), the locate button goes back. */
    @Test
    public void panningOverAKilometreAsksAgainAndTheLocateButtonReturnsToTheFix() {
        MapTab tab = MapTab.open();
        MapTab.closeCard(tab.openCard(0));
        int asked = MapTab.requests("park/qParkingArea").size();

        tab.drag(300); // about 180 m
        pause();
        // The drag stays within a kilometre of the last request, so no new request goes out.
        assertEquals(asked, MapTab.requests("park/qParkingArea").size());

        tab.drag(12000); // 7 km from the fix
        // Seven km away a request goes out, and with no lots there the no-parking cue shows.
        MapTab.waitForCue(R.string.no_parking);
        assertEquals(asked + 1, MapTab.requests("park/qParkingArea").size());

        pause();
        // Locate returns to the fix, which asks a third time and brings lot 1 back.
        tab.main.findViewById(R.id.iv_location).performClick();
        tab.centre = FIX;
        MapTab.closeCard(tab.openCard(0));
        assertEquals(asked + 2, MapTab.requests("park/qParkingArea").size());
    }

    /** Job 11: no fix gives its cue; a fix with GPS off loads the lots and asks for location. */
    @Test
    public void withoutAFixACueShowsAndWithGpsOffTheLotsStillLoad() {
        // A null fix on GPS means no location at all, which gives the server-error cue.
        MapTab.setFix(LocationManager.GPS_PROVIDER, null);
        MapTab tab = MapTab.start();
        MapTab.waitForCue(R.string.TypeServerError);

        // GPS is disabled while a network fix exists: locate gives the location-off cue, yet lot
        // 1's card still opens, so the lots loaded.
        shadowOf(MapTab.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapTab.setFix(LocationManager.NETWORK_PROVIDER, FIX);
        pause();
        tab.main.findViewById(R.id.iv_location).performClick();
        MapTab.waitForCue(R.string.location_no_open);
        tab.openCard(0);
    }

    /** Job 12: typing lists the app's own lots; picking one re-centres the map there and reloads. */
    @Test
    public void searchListsOwnLotsAndPickingOneRecentresTheMapAndReloads() {
        MapTab tab = MapTab.open();
        EditText search = tab.main.findViewById(R.id.et_search);
        final ListView list = tab.main.findViewById(R.id.lv_list);
        search.requestFocus();
        search.setText("ar");
        // Two of the backend's lot names match ar, listed in the order of MapTab.NAMES.
        TestSupport.waitUntil("the results", () -> list.getCount() == 2 && list.isShown());
        List<String> searched = MapTab.requests("park/qKeyWords");
        // The request carries the city from the shadow geocoder and the typed key.
        assertTrue(searched.get(searched.size() - 1).contains("{city=Shanghai, key=ar}"));
        assertEquals(MapTab.NAMES[0], ((PoiInfo) list.getItemAtPosition(0)).name);
        assertEquals(MapTab.NAMES[1], ((PoiInfo) list.getItemAtPosition(1)).name);

        // Picking fills the search box with the lot's name and reloads around that lot, so the
        // last area request has lot 2's latitude.
        shadowOf(list).performItemClick(1);
        assertEquals(MapTab.NAMES[1], search.getText().toString());
        tab.centre = LOTS[1];
        tab.openCard(1);
        List<String> asked = MapTab.requests("park/qParkingArea");
        assertTrue(asked.get(asked.size() - 1).contains("latitude=31.2262,"));
    }

    /** Job 12: the search key with nothing found cues "no place"; a failed search cues the network. */
    @Test
    public void searchWithNothingFoundOrAFailedRequestCues() {
        MapTab tab = MapTab.open();
        EditText search = tab.main.findViewById(R.id.et_search);
        final ListView list = tab.main.findViewById(R.id.lv_list);
        search.requestFocus();
        search.setText("zzz");
        // The list shows once the reply is handled; only then does the next edit search again.
        TestSupport.waitUntil("the search's reply", list::isShown);
        // The keyboard's search action sends the key again; finding nothing gives the no-place
        // cue.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MapTab.waitForCue(R.string.no_position);

        // A failing keyword request gives the network-error cue instead.
        TestSupport.failRequestsTo("park/qKeyWords");
        search.setText("zzy");
        MapTab.waitForCue(R.string.http_error_hint);
    }

    /**
     * Job 13: "reservable lots" with "with free seats" asks for state 1 and keeps the lots more than
     * half free; the choice stays for the next opening, and confirming no change asks nothing.
     */
    @Test
    public void filterKeepsLotsMoreThanHalfFreeAndRemembersTheChoice() throws Exception {
        MapTab tab = MapTab.open();
        MapTab.closeCard(tab.openCard(1));
        // Asks the backend for the state 1 lots directly, to learn which of them the map should
        // keep.
        JSONObject lots = JSON.parseObject(TestSupport.post("park/qParkingArea", "longitude=121.47&latitude=31.23&state=1"));

        tab.main.findViewById(R.id.search_sift).performClick();
        ParkingTypeChoiceDialog filter = (ParkingTypeChoiceDialog) ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.btn_type_lingbo).performClick();
        filter.findViewById(R.id.btn_state_enough).performClick();
        final int before = MapTab.requests("park/qParkingArea").size();
        filter.findViewById(R.id.btn_sift_sure).performClick();
        assertFalse(filter.isShowing());
        // Confirming a changed filter sends exactly one new area request, and it carries state=1.
        TestSupport.waitUntil("the state 1 request", () -> MapTab.requests("park/qParkingArea").size() == before + 1);
        List<String> asked = MapTab.requests("park/qParkingArea");
        assertTrue(asked.get(before).contains("state=1"));

        boolean lot2Listed = false;
        for (Object o : lots.getJSONArray("datas")) {
            JSONObject lot = (JSONObject) o;
            int index = lot.getIntValue("id") - 1;
            // More than half free means surplus times two above total: lot 2 gives 2 × 2 = 4, not
            // above 4, so the map leaves it out.
            if (lot.getIntValue("surplusLotNum") * 2 > lot.getIntValue("totalLotNum")) {
                MapTab.closeCard(tab.openCard(index));
            }
            lot2Listed |= index == 1;
        }
        assertTrue(lot2Listed); // the backend lists lot 2 (2 of 4 free): the map leaves it out
        pause();
        // Tapping where lot 2 would be opens no card.
        tab.tap(LOTS[1]);
        assertNull(MapTab.shownCard());

        tab.main.findViewById(R.id.search_sift).performClick();
        assertTrue(filter.isShowing());
        // Chosen buttons show white text, so both choices are still selected on reopening.
        assertEquals(Color.WHITE, ((Button) filter.findViewById(R.id.btn_state_enough)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) filter.findViewById(R.id.btn_type_lingbo)).getCurrentTextColor());
        filter.findViewById(R.id.btn_sift_sure).performClick();
        pause();
        // Confirming the unchanged filter sends no request.
        assertEquals(before + 1, MapTab.requests("park/qParkingArea").size());
    }

    /** Job 14: a marker opens its lot's card; the fees open the lot's charging rules. */
    @Test
    public void markerOpensTheLotCardAndItsFeesOpenTheChargingRules() {
        MapTab tab = MapTab.open();
        MapParkInforDialog card = tab.openCard(0);
        // The card shows lot 1's total seats, address, type, distance from the fix, hours and
        // lowest fee as the backend gives them.
        assertTrue(text(card, R.id.tv_parking_all).endsWith("/12 seats"));
        assertEquals("100 Central Plaza Road", text(card, R.id.tv_parking_add));
        assertEquals("Surface", text(card, R.id.tv_parking_type));
        assertEquals("0.12 km", text(card, R.id.tv_parking_dis));
        assertEquals("00:00-24:00", text(card, R.id.tv_parking_open_time));
        assertEquals("From 1.0 yuan", text(card, R.id.tv_parking_cost));
        // Counts only the TextView children of each tag cloud: three name tags and two fee tags.
        assertEquals(3, tags(card, R.id.custom_paking_name));
        assertEquals(2, tags(card, R.id.custom_paking_cost));
        // the lot's own poster; with no link it takes no tap
        assertTrue(card.findViewById(R.id.iv_parking_poster).isShown());
        assertFalse(card.findViewById(R.id.iv_parking_poster).isClickable());

        // The fees area opens WebUI on the lot's charging page, with id 1 and type 1 in the URL.
        card.findViewById(R.id.ll_cloud_view).performClick();
        Intent rules = TestSupport.nextStartedActivity();
        assertEquals(WebUI.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://m.parking.example//app/content/fChargeHtmlById.do?id=1&type=1", rules.getStringExtra("web_url"));
        assertEquals("Charging rules", rules.getStringExtra("title"));

        MapTab.closeCard(card);
        // With one card closed, another marker opens its own card.
        MapTab.closeCard(tab.openCard(2));
    }

    private static int tags(Dialog card, int part) {
        ViewGroup cloud = card.findViewById(part).findViewById(R.id.tag_cloud_view);
        int count = 0;
        for (int i = 0; i < cloud.getChildCount(); i++) {
            count += cloud.getChildAt(i) instanceof TextView ? 1 : 0;
        }
        return count;
    }

    /** Job 15: no map app gives a cue, one opens at once, with both the user picks one. */
    @Test
    public void navigationCuesWithoutAMapAppOpensTheOnlyOneAndOffersBoth() {
        MapTab tab = MapTab.open();
        MapParkInforDialog card = tab.openCard(0);
        card.findViewById(R.id.ib_navigation).performClick();
        MapTab.waitForCue(R.string.map_not_install);

        // With Baidu Map alone, navigation opens it at once: a direction URI in bd09ll
        // coordinates, with the lot's name URL-encoded and the app's package as source.
        install("com.baidu.BaiduMap");
        card.findViewById(R.id.ib_navigation).performClick();
        Intent baidu = TestSupport.nextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("baidumap://map/direction?destination=latlng:31.231,121.4705|name:Central%20Plaza%20Car%20Park"
                + "&coord_type=bd09ll&mode=driving&src=net.dortero.tsp", baidu.getDataString());

        // With both apps installed, a popup offers them and the card hides; choosing Amap opens
        // it, closes the popup and shows the card again.
        install("com.autonavi.minimap");
        card.findViewById(R.id.ib_navigation).performClick();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choice.isShowing());
        assertFalse(card.isShowing());
        choice.getContentView().findViewById(R.id.amap_logo).performClick();
        Intent amap = TestSupport.nextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // The latitude here starts 31.22, whereas Baidu's URI used 31.231, so the coordinate is
        // changed before Amap gets it; only its leading digits are checked.
        assertTrue(amap.getDataString(), amap.getDataString().startsWith(
                "androidamap://navi?sourceApplication=net.dortero.tsp&poiname=Central%20Plaza%20Car%20Park&lat=31.22"));
        assertFalse(choice.isShowing());
        assertTrue(card.isShowing());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers a bare package with the shadow package manager so that a lookup by this name
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Job 12: lots asked again under the shown results (the nearby search answers too) leave each item picking its own place. */
    @Test
    public void aReloadUnderTheShownResultsLeavesTheirItemsToPick() {
        MapTab tab = MapTab.open();
        MapTab.closeCard(tab.openCard(0));
        EditText search = tab.main.findViewById(R.id.et_search);
        final ListView list = tab.main.findViewById(R.id.lv_list);
        search.requestFocus();
        search.setText("ar");
        TestSupport.waitUntil("the results", () -> list.getCount() == 2 && list.isShown());
        // The nearby-lots reload also requests content/qContents, so a rise in that count shows
        // the reload has gone out while the results list is still shown.
        final int posters = MapTab.requests("content/qContents").size();
        pause();
        tab.main.findViewById(R.id.iv_location).performClick();
        TestSupport.waitUntil("the lots asked again", () -> MapTab.requests("content/qContents").size() > posters);
        pause();

        // Even after the reload, picking an item selects that item's own lot.
        shadowOf(list).performItemClick(1);
        assertEquals(MapTab.NAMES[1], search.getText().toString());
        tab.centre = LOTS[1];
        tab.openCard(1);
    }
}
