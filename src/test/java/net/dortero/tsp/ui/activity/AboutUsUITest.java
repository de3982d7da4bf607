/*
 * Exercises the about screen: its version label, its new-version badge and what a tap on the
 * version row does. Before each test the last-click time is cleared, the application's update flag
 * is turned off and the file provider is reset through WelcomeUITest, so state from other tests
 * does not leak in. The installed version is set through WelcomeUITest.installedVersion before the
 * screen is built. The checks then wait for either an "up to date" toast or an UpdateDialog, and
 * the last test follows the dialog through to the install intent.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.dortero.tsp.ParkingApplication;
import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 48: the about page shows the version and checks for a newer one on tap. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsUITest {

    @Before
    public void reset() throws Exception {
        TestSupport.forgetLastClick();
        // The badge follows this flag, so it starts off here; only
        // aKnownUpdateIsMarkedAndOfferedOnTap turns it on.
        ParkingApplication.setIsUpdate(false);
        WelcomeUITest.resetFileProvider();
    }

    @Test
    public void showsTheVersionAndTellsTheLatestOnTap() {
        // Opens the screen the way a user does, from the me tab.
        AboutUsUI about = ServiceUITest.openFromMeTab(R.id.layout_about, AboutUsUI.class);
        assertEquals("Version 1.9.1", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.icon_new).getVisibility());

        // Lets pending main-thread work finish before the version row is tapped.
        ServiceUITest.idle();
        about.findViewById(R.id.version_layout).performClick();
        TestSupport.waitUntil("the latest hint", () -> ShadowToast.showedToast("You have the latest version"));
        // A current version must get only the toast and no update offer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    /** A two-digit part counts as one number: 1.9.1 is newer than 1.8.10. */
    @Test
    public void aNewerVersionIsOfferedOverATwoDigitPart() {
        WelcomeUITest.installedVersion("1.8.10");
        AboutUsUI about = Robolectric.buildActivity(AboutUsUI.class).setup().get();

        about.findViewById(R.id.version_layout).performClick();
        // Waits for either outcome, so a wrong comparison fails on the assertion below instead of
        // by timing out. Reading the dotted version as one number would give 1810 against 191 and
        // call the installed version newer; compared part by part, 8 < 9 decides it.
        TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                || ShadowToast.showedToast("You have the latest version"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void aKnownUpdateIsMarkedAndOfferedOnTap() {
        WelcomeUITest.installedVersion("1.8.5");
        ParkingApplication.setIsUpdate(true);
        AboutUsUI about = Robolectric.buildActivity(AboutUsUI.class).setup().get();
        // The badge is visible right after creation, before any tap, because of the flag set
        // above.
        assertEquals(View.VISIBLE, about.findViewById(R.id.icon_new).getVisibility());

        about.findViewById(R.id.version_layout).performClick();
        TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.hint)).getText().toString().startsWith("Pay every bill"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel only dismisses the dialog; the next tap must still offer the update.
        assertFalse(dialog.isShowing());

        ServiceUITest.idle();
        about.findViewById(R.id.version_layout).performClick();
        // The wait needs a new dialog instance, so the cancelled dialog cannot satisfy it.
        TestSupport.waitUntil("the update dialog again", () -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent install = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Confirming starts a view intent on the package file, which hands the APK to the
        // installer.
        assertTrue(install.getData().toString().endsWith("/parking.apk"));
    }
}
