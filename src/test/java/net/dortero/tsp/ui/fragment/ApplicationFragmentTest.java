/*
 * Tests the fourth tab of MainUI, reached through openMeTab, logged out and logged in. Logged out,
 * the header offers Log in; each account-bound item opens LoginMobileUI, while the help items open
 * their own pages. After TestSupport.login, a pause and resume refresh the header from the cached
 * session. The quit test confirms a dialog, then checks both the local cache and the backend's
 * verdict on the old token. Here click() requires the view to be visible rather than clickable,
 * and, like LoginTest's, it idles a second first for the double-click guard.
 */
package net.dortero.tsp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.ui.activity.AboutUsUI;
import net.dortero.tsp.ui.activity.CooperationUI;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.ServiceUI;
import net.dortero.tsp.ui.activity.login.LoginMobileUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 35 and 36: the "me" tab's account header and login gates, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFragmentTest {

    private ACache cache;

    @Before
    public void loggedOut() {
        CommonUtil.setLoginState(false);
        // Settles the click guard's stored time so the first click() is not taken for a double
        // click.
        CommonUtil.isFastDoubleClick();
        cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        // Removing the cached token bean makes the tab read as logged out even if an earlier test
        // logged in.
        cache.remove("token_bean");
    }

    @Test
    public void loggedOutTheTabOffersLoginAndItsGatesOpenLoginWhileHelpPagesOpen() {
        MainUI main = openMeTab(Robolectric.buildActivity(MainUI.class).setup());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_login).getVisibility());
        assertEquals("Log in", ((TextView) main.findViewById(R.id.text_login)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_quit).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_nick).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_mobile).getVisibility());

        // Each of these needs an account, so each opens the login screen instead of its own page.
        int[] gates = {R.id.text_login, R.id.user_img, R.id.layout_card, R.id.layout_ticket, R.id.layout_reserve,
                R.id.layout_retrieval, R.id.layout_plate_number};
        for (int id : gates) {
            click(main, id);
            assertEquals(LoginMobileUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        }
        // These need no account and open directly; the two arrays pair by index.
        int[] open = {R.id.layout_service, R.id.layout_cooperation, R.id.layout_about};
        Class<?>[] screens = {ServiceUI.class, CooperationUI.class, AboutUsUI.class};
        for (int i = 0; i < open.length; i++) {
            click(main, open[i]);
            assertEquals(screens[i].getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void onResumeAfterLoginTheHeaderShowsTheMaskedMobileNicknameAndAvatar() throws Exception {
        ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
        MainUI main = openMeTab(controller);
        ImageView head = main.findViewById(R.id.user_img);
        // Kept so the test can tell when the image loader replaces the head's drawable.
        final Drawable initial = head.getDrawable();
        TestSupport.login("13900020020");
        // The header refreshes on resume, so a pause and resume after logging in shows the new
        // session.
        controller.pause().resume();

        assertEquals(View.GONE, main.findViewById(R.id.text_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_quit).getVisibility());
        // The mobile is masked as on the code screen: 13900020020 becomes 139****0020.
        assertEquals("139****0020", ((TextView) main.findViewById(R.id.text_mobile)).getText().toString());
        assertEquals("Robin", ((TextView) main.findViewById(R.id.text_nick)).getText().toString());
        // The cached relative photo path is loaded from the API host; the drawable changes only
        // once the load completes, hence the wait.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(head).startsWith("http://api.parking.example/photo/20/avatar.jpg"));
        TestSupport.waitUntil("the avatar", () -> head.getDrawable() != initial);
    }

    @Test
    public void quitAsksThenLogsOutAtTheBackendClearsTheSessionAndOpensLogin() throws Exception {
        String token = TestSupport.login("13900020004");
        MainUI main = openMeTab(Robolectric.buildActivity(MainUI.class).setup());

        // Cancel keeps the session.
        click(main, R.id.btn_quit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.common_exit_msg),
                ((TextView) ask.findViewById(R.id.top_hint)).getText().toString());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(CommonUtil.checkIsLogged());

        click(main, R.id.btn_quit);
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_confirm).performClick();
        assertFalse(ask.isShowing());
        assertEquals(LoginMobileUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(CommonUtil.checkIsLogged());
        assertNull(cache.getAsString("token"));
        assertNull(cache.getAsObject("uid"));
        assertNull(cache.getAsObject("token_bean"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_quit).getVisibility());
        // The backend logout is asynchronous; once it is done, checking the old token returns
        // 0002, where a live token returns 0000.
        TestSupport.waitUntil("the logout at the backend",
                () -> post("customer/checkToken", "token=" + token).contains("\"0002\""));
    }

    /** Opens the fourth tab of the main screen. */
    static MainUI openMeTab(ActivityController<MainUI> controller) {
        MainUI main = controller.get();
        ViewGroup tabs = main.findViewById(R.id.tab_widget);
        // The tab widget's children follow the on-screen order, so index 3 is the fourth tab.
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void click(MainUI main, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = main.findViewById(id);
        // A tap on a hidden view, such as the quit button when logged out, fails the test here.
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String post(String path, String form) {
        // Wraps the checked exception so the call can run inside a waitUntil lambda.
        try {
            return TestSupport.post(path, form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
