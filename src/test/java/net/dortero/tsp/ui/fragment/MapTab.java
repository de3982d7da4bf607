package net.dortero.tsp.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.ErrorCue;
import net.dortero.tsp.common.views.MapParkInforDialog;
import net.dortero.tsp.ui.activity.MainUI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The map tab of MainUI driven as a user does, for the map tests: a location fix from the platform
 * location manager, taps on the markers where MapView draws them, the lot card and the cues.
 */
public final class MapTab {

    /** The fix the tests give the device, within 5 km of the seeded lots. */
    public static final LatLng FIX = new LatLng(31.23, 121.47);
    /** The seeded lots 1, 2 and 3 (index 0, 1, 2): where they lie and their names. */
    public static final LatLng[] LOTS = {new LatLng(31.231, 121.4705), new LatLng(31.2262, 121.4751),
            new LatLng(31.2351, 121.4668)};
    public static final String[] NAMES = {"Central Plaza Car Park", "Riverside Garage", "Museum Lot"};

    public final MainUI main;
    public final MapView map;
    /** The map centre as the app last set it (the fix, a picked place) or a drag moved it. */
    public LatLng centre = FIX;

    private MapTab(MainUI main) {
        this.main = main;
        this.map = main.findViewById(R.id.baidu_map);
    }

    /** Gives the device the fix (GPS) and location permission, then opens the main screen (map tab). */
    public static MapTab open() {
        setFix(LocationManager.GPS_PROVIDER, FIX);
        return start();
    }

    /** Opens the main screen, which shows the map tab. */
    public static MapTab start() {
        return new MapTab(Robolectric.buildActivity(MainUI.class).setup().get());
    }

    /** Location permission and, unless point is null, a last known location of the provider. */
    public static void setFix(String provider, LatLng point) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (point != null) {
            Location location = new Location(provider);
            location.setLatitude(point.latitude);
            location.setLongitude(point.longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager()).setLastKnownLocation(provider, location);
        }
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Pixels per degree of latitude at the app's zoom 18 (MapView's projection). */
    private double scale() {
        return 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, 18) / 360;
    }

    /** Taps the map just above the point: a marker's image stands on its point. */
    public void tap(LatLng point) {
        float x = (float) (map.getWidth() / 2.0 + (point.longitude - centre.longitude) * scale()
                * Math.cos(Math.toRadians(centre.latitude)));
        float y = (float) (map.getHeight() / 2.0 - (point.latitude - centre.latitude) * scale()) - 4;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Drags the map by dy pixels downwards, which moves the centre north. */
    public void drag(float dy) {
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y + dy);
        touch(MotionEvent.ACTION_UP, x, y + dy);
        centre = new LatLng(centre.latitude + dy / scale(), centre.longitude);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        map.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the lot's marker until the card opens (markers come with the backend's answer). */
    public MapParkInforDialog openCard(final int lot) {
        final MapParkInforDialog[] card = new MapParkInforDialog[1];
        TestSupport.waitUntil("the card of " + NAMES[lot], () -> {
            tap(LOTS[lot]);
            card[0] = shownCard();
            return card[0] != null;
        });
        org.junit.Assert.assertEquals(NAMES[lot], text(card[0], R.id.tv_parking_name));
        return card[0];
    }

    /** The lot card if it is showing. */
    public static MapParkInforDialog shownCard() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MapParkInforDialog && d.isShowing()) {
                return (MapParkInforDialog) d;
            }
        }
        return null;
    }

    /** Closes the card with its close button. */
    public static void closeCard(MapParkInforDialog card) {
        card.findViewById(R.id.btn_close).performClick();
        org.junit.Assert.assertFalse(card.isShowing());
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the cues shown so far. */
    public static List<String> cues() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ErrorCue) {
                texts.add(text(d, R.id.tv_error_content));
            }
        }
        return texts;
    }

    public static void waitForCue(final int resId) {
        final String hint = RuntimeEnvironment.getApplication().getString(resId);
        TestSupport.waitUntil("the cue " + hint, () -> cues().contains(hint));
    }

    /** The backend log lines of the requests to this path (with the form it got). */
    public static List<String> requests(String path) {
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("target/backend/backend.log"), StandardCharsets.UTF_8)) {
                if (line.contains(" /api/app/" + path + " ")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }
}
