/*
 * Drives the splash activity under Robolectric against the test backend. Each test builds
 * WelcomeUI, then inspects the next started activity, the shown dialogs and the session cache to
 * see where the startup flow went. Failures are made with TestSupport.failRequestsTo and undone by
 * putting back the default ProxySelector captured at construction. @After does the same, so a test
 * that fails midway cannot leave the network blocked for the next one. The installed version name
 * is rewritten through the package manager shadow to steer the update check. Static flags, the
 * click guard and FileProvider's cache are reset before every test.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import net.dortero.tsp.ParkingApplication;
import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.common.views.UpdateDialog;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.ui.base.BaseUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Jobs 2 to 5: the splash shows and reports the version, offers or forces an update, checks the
 * saved session, then routes to the guide or main.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeUITest {

    /**
     * Captured when the test instance is built, before any test changes it; JUnit builds a new
     * instance for each test, so this is the selector in force at that test's start.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void reset() throws Exception {
        TestSupport.forgetLastClick();
        // These static flags live on from test to test in the same JVM, and tests assert on them:
        // the optional-update test leaves the update flag true, while anOlderVersion expects it
        // false.
        ParkingApplication.setIsUpdate(false);
        CommonUtil.setLoginState(false);
        resetFileProvider();
    }

    /** FileProvider keeps the first test's app directories in a static cache; each test has new ones. */
    static void resetFileProvider() throws Exception {
        // Reflection on the support library's private static field; clearing the map makes the
        // next FileProvider lookup build its paths afresh from this test's application
        // directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void restoreNetwork() {
        // Runs even when an assertion failed before the test restored the selector itself.
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void splashShowsAndReportsTheVersionThenOpensTheGuideWithContents() throws Exception {
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        // The label prefixes V to the installed version name, which is 1.9.1 unless
        // installedVersion changed it.
        assertEquals("V1.9.1", ((TextView) welcome.findViewById(R.id.version_name)).getText().toString());

        // With the installed version equal to the backend's, no dialog holds the splash; GuideUI
        // receives the serialized content list, and when that request fails the splash goes to
        // MainUI instead (next test).
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(GuideUI.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ContentPojo> contents = (List<ContentPojo>) next.getSerializableExtra("contents");
        assertFalse(contents.isEmpty());
        // The version report is checked on the server side, in the log the test backend writes
        // under target/backend.
        String log = new String(Files.readAllBytes(Paths.get("target/backend/backend.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("client version 1.9.1"));
    }

    @Test
    public void failedContentRequestGoesStraightToMain() {
        TestSupport.failRequestsTo("content/qContents");
        Robolectric.buildActivity(WelcomeUI.class).setup();

        assertEquals(MainUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedVersionReportShowsTheRetryButtonThatReportsAgain() {
        TestSupport.failRequestsTo("version/uploadVersion");
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        final TextView retry = welcome.findViewById(R.id.btn_check_update);

        // The report fails off the main thread, so the test polls for the button; only then is the
        // network restored, so that the click's second report succeeds.
        TestSupport.waitUntil("the retry button", () -> retry.getVisibility() == TextView.VISIBLE);
        ProxySelector.setDefault(proxies);
        retry.performClick();
        // The click hides the button at once and reports again; this time the report succeeds and
        // the splash carries on to the guide.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(GuideUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: below the backend's minimum version the update is forced. */
    @Test
    public void forcedUpdateCannotBeDismissedHoldsTheSplashAndInstallsTheDownloadedApk() throws Exception {
        // Set before the activity is built, because the version is read during setup.
        installedVersion("1.7.0");
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        Dialog dialog = updateDialog(welcome);
        // The forced dialog hides its cancel row, leaving only confirm.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_layout).getVisibility());
        dialog.onBackPressed();
        // Five seconds of main-looper time pass, yet the dialog still shows and nothing has
        // started: back press neither dismissed it nor let the splash route on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A failed download offers the forced update again.
        TestSupport.failRequestsTo(".apk");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The download runs off the main thread, so the test polls until the dialog is back with
        // BaseUI.isActive false.
        TestSupport.waitUntil("the dialog again", () -> dialog.isShowing() && !BaseUI.isActive);
        ProxySelector.setDefault(proxies);
        // Idles a second so the second confirm tap is spaced from the first, as the click guard
        // needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btn_confirm).performClick();

        // The install intent is a view intent for the APK mime type through the app's FileProvider
        // authority, with read permission granted so the installer can open the content URI.
        Intent install = TestSupport.nextStartedActivity();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("net.dortero.tsp.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download lands in the external cache as parking.apk and holds exactly the bytes the
        // backend served for the 1.9.1 package.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "parking.apk");
        assertEquals("Placeholder for apk/tsp-1.9.1.apk\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Even after the install intent, a forced update keeps the splash from routing on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 3: a newer version is offered at most once in three days; turning it down carries on. */
    @Test
    public void optionalUpdateShowsOnceInThreeDaysAndCancelCarriesOn() {
        // 1.8.5 is at or above the minimum but below the backend's 1.9.1, so the update is
        // optional.
        installedVersion("1.8.5");
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        Dialog dialog = updateDialog(welcome);
        // The hint shows the backend's release notes, one per line.
        assertEquals("Pay every bill of a plate at once\nFaster floor maps\nSmaller fixes",
                ((TextView) dialog.findViewById(R.id.hint)).getText().toString());
        // The application flag records that a newer version exists even though the update is not
        // forced.
        assertTrue(ParkingApplication.getIsUpdate());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GuideUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());

        // Clears the shown-dialog list so that the null check below sees only dialogs from the
        // second splash.
        ShadowDialog.reset();
        // A second launch the same day shows no dialog and goes straight to the guide; the time of
        // the last offer is kept in ACache under common_cookie_update.
        Robolectric.buildActivity(WelcomeUI.class).setup();
        assertEquals(GuideUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // Three days on it is offered again; a failed download counts as turned down.
        ACache.get(RuntimeEnvironment.getApplication().getFilesDir()).put("common_cookie_update",
                String.valueOf(System.currentTimeMillis() - 259300000L));
        welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        TestSupport.failRequestsTo(".apk");
        updateDialog(welcome).findViewById(R.id.btn_confirm).performClick();
        assertEquals(GuideUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: versions compare part by part, so an installed 1.10 is newer than the backend's 1.9.1. */
    @Test
    public void anOlderVersionWithFewerDigitsIsNotOffered() {
        // Compared as text, 1.10 would sort below 1.9.1; compared part by part, 10 > 9, so the
        // installed version counts as newer.
        installedVersion("1.10");
        Robolectric.buildActivity(WelcomeUI.class).setup();
        assertEquals(GuideUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(ParkingApplication.getIsUpdate());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Job 4: a saved session's token is checked; one the backend refuses clears the session. */
    @Test
    public void savedSessionIsCheckedAndARefusedTokenClearsIt() throws Exception {
        // Logs in and caches the session, then clears the in-memory login flag so that only the
        // splash's token check can set it again.
        String token = TestSupport.login("13900010001");
        CommonUtil.setLoginState(false);
        Robolectric.buildActivity(WelcomeUI.class).setup();
        // The token check answers asynchronously, and the flag turns true once the backend accepts
        // the token.
        TestSupport.waitUntil("the token check", CommonUtil::checkIsLogged);

        // Logs the token out at the backend from another device id, so the next splash's check is
        // refused.
        TestSupport.post("customer/loginOut", "token=" + token + "&did=elsewhere");
        // Kept so the end of the test can show that the refusal replaced the MQTT singleton.
        MqttManager mqtt = MqttManager.getInstance(RuntimeEnvironment.getApplication());
        // Set false so that the assertion below shows the clearing sets it true again.
        CommonUtil.setReserveState(false);
        Robolectric.buildActivity(WelcomeUI.class).setup();
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        // The session is cleared off the main thread, so the test waits for the cached token bean
        // to disappear.
        TestSupport.waitUntil("the session to clear", () -> cache.getAsObject("token_bean") == null);
        assertFalse(CommonUtil.checkIsLogged());
        assertTrue(CommonUtil.getReserveState());
        assertNull(cache.getAsString("token"));
        assertNull(cache.getAsObject("uid"));
        assertNotSame(mqtt, MqttManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Writes into the package manager shadow's mutable package info, which later package info
     * lookups read, so it must run before the activity is built.
     */
    static void installedVersion(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    /** The update dialog of this screen, not one that a reply late for an earlier test opened. */
    private static Dialog updateDialog(WelcomeUI welcome) {
        // Polls because the version check completes off the main thread, then repeats the lookup
        // to return the match.
        TestSupport.waitUntil("the update dialog", () -> ownUpdateDialog(welcome) != null);
        return ownUpdateDialog(welcome);
    }

    private static Dialog ownUpdateDialog(WelcomeUI welcome) {
        // The dialog's context wraps its activity; comparing the base context with this screen
        // tells its dialog apart from those of earlier activities, which the shown-dialog list
        // keeps until reset.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog && d.isShowing()
                && ((ContextWrapper) d.getContext()).getBaseContext() == welcome).findFirst().orElse(null);
    }
}
