/*
 * Drives the parking map activity under Robolectric for lot 1, opened through ReserveSteps. It
 * checks that the floor's tile zip is downloaded and unpacked, and fetched again only when its
 * version is new. It checks the seat markers' drawables, rotation and placement, and switching
 * floors through the chooser dialog. It also covers the seat dialog's quote, the recheck of a
 * stale quote, and the hand-off to the payment screen or to the user's own reservation. Each test
 * starts from ReserveSteps.reset() and ends by putting back the default ProxySelector and logging
 * out, so any proxy a test installs does not outlast it.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.Constants;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.common.views.ParkingDetailChoiceDialog;
import net.dortero.tsp.common.views.ParkingDetailSeatDialog;
import net.dortero.tsp.pojo.RecordPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jobs 17 to 19: the floor map with its tiles, seats and floors; a seat's quote and reserving it;
 * my own reserved seat.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingMapUITest {

    /**
     * JUnit builds a new instance for each test method, so this captures the selector that was
     * default just before that test ran.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    /**
     * Floor B1 of lot 1 arrives as this zip and is unpacked into the tiles folder below; floor B2
     * goes to layer12 instead.
     */
    private final File zip = new File(Constants.COMMON_DOWNLOAD_PATH, "layer11.zip");
    private final File tiles = new File(Constants.DOWNLOAD_PATH_PIC, "layer11");

    @Before
    public void setUp() throws Exception {
        // Clears whatever ReserveSteps kept from an earlier test, so each test opens the map from
        // a known start.
        ReserveSteps.reset();
    }

    @After
    public void tearDown() {
        // Undoes any proxy change, such as the one failRequestsTo may make, before the next test
        // runs.
        ProxySelector.setDefault(proxies);
        // Logs out after every test, so a test that never logs in does not inherit the account of
        // the one before it.
        ReserveSteps.logout();
    }

    @Test
    public void floorMapShowsTilesAndSeatsAndTheChooserSwitchesFloors() throws Exception {
        TestSupport.login("13900040101");
        // Opens lot 1, which lands on floor B1, the floor the title below reads.
        ParkingMapUI map = ReserveSteps.openMap(1);
        TextView floor = map.findViewById(R.id.title_text_below);
        assertEquals("B1", floor.getText().toString());
        // Each of the three tile folders must hold its first tile, which shows the whole zip was
        // unpacked and not just part of it.
        for (String level : new String[]{"250", "500", "1000"}) {
            assertTrue(level, new File(tiles, level + "/0_0.jpg").isFile());
        }
        ViewGroup seats = ReserveSteps.markers(map);
        // B1 has eight seats, indexed here in the same order as B1-001 to B1-008.
        assertEquals(8, seats.getChildCount());
        // B1-001 is free at (160, 200); B1-005 is out of use, turned 180 degrees, at (160, 520).
        View free = seats.getChildAt(0);
        View broken = seats.getChildAt(4);
        assertEquals(R.drawable.enable_use, shadowOf(free.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.unable_use, shadowOf(broken.getBackground()).getCreatedFromResId());
        // The eighth seat, B1-008, is drawn as occupied; a later test shows that another customer
        // holds it.
        assertEquals(R.drawable.parking_in, shadowOf(seats.getChildAt(7).getBackground()).getCreatedFromResId());
        assertEquals(0f, free.getRotation(), 0);
        assertEquals(180f, broken.getRotation(), 0);
        // Seat points are given in a 1024-wide space and scaled to the marker layer's width, with
        // each marker centred on its point. For example, at a width of 2048 the scale is 2, so
        // B1-001 at x 160 has its centre at 320 and its left edge at 320 minus half its width. The
        // tolerance of 1 absorbs rounding to whole pixels.
        float scale = seats.getWidth() / 1024f;
        assertEquals(160 * scale - free.getWidth() / 2f, free.getLeft(), 1);
        assertEquals(200 * scale - free.getHeight() / 2f, free.getTop(), 1);
        assertEquals(520 * scale - broken.getHeight() / 2f, broken.getTop(), 1);

        // The help icon on this screen opens the floor chooser, not a help page.
        map.findViewById(R.id.icon_help).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof ParkingDetailChoiceDialog);
        ViewGroup chips = chooser.findViewById(R.id.custom_list);
        // Lot 1 has two floors; the second chip is B2, and the choice only takes effect on the
        // confirm button.
        assertEquals(2, chips.getChildCount());
        chips.getChildAt(1).performClick();
        chooser.findViewById(R.id.btn_sift_sure).performClick();

        // B2's seats load asynchronously into the same marker layer, so the test waits for its
        // four markers instead of reading them at once.
        TestSupport.waitUntil("the seats of B2", () -> seats.getChildCount() == 4);
        assertEquals("B2", floor.getText().toString());
        // B2's seats face other ways, which shows that the rotation comes from each seat's data
        // and not from a fixed value.
        assertEquals(90f, seats.getChildAt(0).getRotation(), 0);
        assertEquals(270f, seats.getChildAt(3).getRotation(), 0);
        // Switching floors also downloads and unpacks that floor's own tiles.
        assertTrue(new File(Constants.DOWNLOAD_PATH_PIC, "layer12/1000/0_0.jpg").isFile());
    }

    @Test
    public void mapZipIsDownloadedAgainOnlyForANewVersion() throws Exception {
        // An older version of floor B1 is on the device: its zip and its tiles say version 0.
        zip.getParentFile().mkdirs();
        // Holds only version.txt with "0", so the test can tell whether a later download replaced
        // this zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write("0".getBytes(StandardCharsets.UTF_8));
        }
        tiles.mkdirs();
        // The tiles folder carries its own version.txt, which is the file the map compares on the
        // next visit.
        Files.write(new File(tiles, "version.txt").toPath(), "0".getBytes(StandardCharsets.UTF_8));

        // Version 0 is older than the server's, so opening the map fetches version 1, rewrites
        // version.txt and adds the 1000 folder that the fake zip lacked.
        ReserveSteps.openMap(1);
        assertEquals("1", new String(Files.readAllBytes(new File(tiles, "version.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(tiles, "1000").isDirectory());

        // Version 1 is there now, so the next visit downloads nothing.
        assertTrue(zip.delete());
        // With the zip deleted, any new download would recreate it, so its absence afterwards
        // proves that version 1 of the tiles was accepted as current.
        ReserveSteps.openMap(1);
        assertFalse(zip.exists());
    }

    @Test
    public void failedMapDownloadAndUnknownLotSayWhy() throws Exception {
        // Removing both the zip and the tiles' version forces a download, which failRequestsTo
        // then makes fail.
        Files.deleteIfExists(zip.toPath());
        Files.deleteIfExists(new File(tiles, "version.txt").toPath());
        TestSupport.failRequestsTo("files.carlot.example");
        // Built directly with setup() instead of through openMap, and the outcome is read from the
        // cue rather than from loaded markers.
        ParkingMapUI map = Robolectric.buildActivity(ParkingMapUI.class, ReserveSteps.mapIntent(1)).setup().get();
        TestSupport.waitUntil("the cue", () -> ReserveSteps.string(R.string.no_parking_map).equals(ReserveSteps.cue()));
        // A failed download leaves the marker layer empty instead of drawing seats without a map.
        assertEquals(0, ReserveSteps.markers(map).getChildCount());

        // Lot 99 does not exist, and the screen shows the backend's own message as the cue.
        Robolectric.buildActivity(ParkingMapUI.class, ReserveSteps.mapIntent(99)).setup();
        TestSupport.waitUntil("the cue", () -> "No such parking lot".equals(ReserveSteps.cue()));
    }

    @Test
    public void freeSeatIsQuotedForEachEndTimeAndReserveOpensThePayment() throws Exception {
        // Each test logs in as its own account, so reservations made in one do not change the
        // seats another sees.
        TestSupport.login("13900040102");
        ParkingMapUI map = ReserveSteps.openMap(1);
        // The third marker is B1-003, a free seat whose id is 103.
        ReserveSteps.markers(map).getChildAt(2).performClick();
        ParkingDetailSeatDialog dialog = (ParkingDetailSeatDialog) ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.tv_reserve_content);
        TextView hour = dialog.findViewById(R.id.tv_hour);
        TextView fee = dialog.findViewById(R.id.tv_reserve_real_fee);
        TextView state = dialog.findViewById(R.id.tv_reserve_fee_change);
        // The reserve label only appears once the quote has arrived, so it is the signal that the
        // fee fields are filled.
        TestSupport.waitUntil("the quote", () -> ReserveSteps.string(R.string.parking_button_reserve).equals(button.getText().toString()));
        assertEquals("B1-003", ((TextView) dialog.findViewById(R.id.tv_parking_name)).getText().toString());
        assertEquals(ReserveSteps.string(R.string.reserve_fee_normal), state.getText().toString());
        // The normal-fee label is drawn in green.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.green), state.getCurrentTextColor());
        String firstHour = hour.getText().toString();
        String firstFee = fee.getText().toString();
        assertTrue(firstFee, firstFee.matches("From [0-9.]+ yuan"));

        // The stepper asks for a new quote 800 ms after the last press.
        Thread.sleep(1000);
        // The hour label changes at once on the press, while the fee changes only after the
        // stepper's delay and a new quote.
        dialog.findViewById(R.id.btn_time_add).performClick();
        String secondHour = hour.getText().toString();
        assertNotEquals(firstHour, secondHour);
        TestSupport.waitUntil("the new quote", () -> fee.getText().toString().matches("From [0-9.]+ yuan")
                && !firstFee.equals(fee.getText().toString()));
        // The date label is read after the new quote, because the record's end time is built from
        // it.
        String year = ((TextView) dialog.findViewById(R.id.tv_year_month)).getText().toString();

        // Reserving starts PaymentUINew with detail_type 1 and the seat's record, and closes the
        // dialog.
        dialog.findViewById(R.id.ll_reserve_listener).performClick();
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(PaymentUINew.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("detail_type", 0));
        RecordPojo record = (RecordPojo) next.getSerializableExtra("record");
        assertEquals(103L, record.getPsId());
        assertEquals("B1-003", record.getPsName());
        assertEquals("B1", record.getPlName());
        assertEquals(ReserveSteps.string(R.string.type_common_parking), record.getPsTypeName());
        assertEquals(1L, record.getPaId());
        // The end time is the date label, a space, the hour label and ":00", so it tracks the
        // stepper and not the first quote.
        assertEquals(year + " " + secondHour + ":00", record.getEndTime());
        // The fee shown is the record's total cost wrapped in "From … yuan", so the dialog passes
        // on exactly what it displayed.
        assertEquals(fee.getText().toString(), "From " + record.getTotalCost() + " yuan");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void staleQuoteIsWorkedOutAgainBeforeReserving() throws Exception {
        TestSupport.login("13900040103");
        ParkingMapUI map = ReserveSteps.openMap(1);
        // The first marker, B1-001, is free.
        ReserveSteps.markers(map).getChildAt(0).performClick();
        ParkingDetailSeatDialog dialog = (ParkingDetailSeatDialog) ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.tv_reserve_content);
        String reserve = ReserveSteps.string(R.string.parking_button_reserve);
        TestSupport.waitUntil("the quote", () -> reserve.equals(button.getText().toString()));

        // The user waited over a minute before pressing reserve.
        Field clickTime = ParkingDetailSeatDialog.class.getDeclaredField("clickTime");
        // clickTime is a private field of the dialog, so reflection has to open it before it can
        // be set.
        clickTime.setAccessible(true);
        // Moving the quote time 61 s into the past puts it just beyond the one-minute limit
        // without waiting a real minute.
        clickTime.setLong(dialog, System.currentTimeMillis() - 61000);
        // With a stale quote the press shows the reserve_time_too_long cue, starts no activity and
        // switches the button to the counting label while it quotes again.
        dialog.findViewById(R.id.ll_reserve_listener).performClick();
        assertEquals(ReserveSteps.string(R.string.reserve_time_too_long), ReserveSteps.cue());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ReserveSteps.string(R.string.parking_counting), button.getText().toString());

        // Once the fresh quote arrives, the same press goes through to payment.
        TestSupport.waitUntil("the new quote", () -> reserve.equals(button.getText().toString()));
        dialog.findViewById(R.id.ll_reserve_listener).performClick();
        RecordPojo record = (RecordPojo) TestSupport.nextStartedActivity().getSerializableExtra("record");
        // A begin time within 20 s of now shows that the record carries the new quote and not the
        // one made a minute earlier.
        assertTrue(System.currentTimeMillis() - TimeUtil.formatTime2Long(record.getBeginTime()) < 20000);
    }

    @Test
    public void faultySeatGivesTheCueAndSomeoneElsesSeatCannotBeReserved() throws Exception {
        TestSupport.login("13900040104");
        ParkingMapUI map = ReserveSteps.openMap(1);
        ViewGroup seats = ReserveSteps.markers(map);
        // The fifth and sixth markers, B1-005 and B1-006, are out of use, and a tap gives the cue
        // straight away.
        for (int faulty : new int[]{4, 5}) {
            seats.getChildAt(faulty).performClick();
            assertEquals(ReserveSteps.string(R.string.parking_unable_trouble), ReserveSteps.cue());
        }
        // Neither tap may open a seat dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ParkingDetailSeatDialog);
        }

        // B1-008 is reserved by another customer: no reservation of mine, so the seat dialog opens.
        seats.getChildAt(7).performClick();
        // For a seat that someone else holds, the dialog opens and asks the backend before it
        // answers.
        TestSupport.waitUntil("the seat dialog", () -> ShadowDialog.getLatestDialog() instanceof ParkingDetailSeatDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.tv_reserve_content);
        TestSupport.waitUntil("the answer", () -> ReserveSteps.string(R.string.parking_unable_reserve).equals(button.getText().toString()));
        // The reserve area is made unclickable, and no payment screen starts.
        assertFalse(dialog.findViewById(R.id.ll_reserve_listener).isClickable());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mySeatOpensMyReservation() throws Exception {
        String token = TestSupport.login("13900040044");
        // Reserves seat 107 (B1-007) with coupon 4401 straight through the backend, before the map
        // is opened.
        ReserveSteps.reserveWithCoupon(token, 107, 4401);
        // The finally block cancels the open reservation even if an assertion fails, so the seat
        // is free for later tests.
        try {
            ParkingMapUI map = ReserveSteps.openMap(1);
            View mine = ReserveSteps.markers(map).getChildAt(6);
            assertEquals(R.drawable.parking_in, shadowOf(mine.getBackground()).getCreatedFromResId());
            // The user's own seat skips the seat dialog and opens ReserveDetailUI with pay_to set.
            mine.performClick();
            Intent next = TestSupport.nextStartedActivity();
            assertEquals(ReserveDetailUI.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("pay_to", false));
            RecordPojo record = (RecordPojo) next.getSerializableExtra("record");
            // The record passed on is the account's first reservation, the one made above, in
            // state 1.
            assertEquals(ReserveSteps.reservations(token).get(0).getId(), record.getId());
            assertEquals("B1-007", record.getPsName());
            assertEquals(1, record.getState());
        } finally {
            ReserveSteps.cancelOpen(token);
        }
    }
}
