/*
 * Robolectric tests of the main screen's content tab, driven by touch gestures like a user's. Each
 * test opens MainUI, taps the third tab and waits for the list adapter to fill from the backend. A
 * drag up at the end of the list loads the next page, and a drag down at the top reloads the first
 * page. Tapping an article starts WebUI; that intent is built by hand into a second screen whose
 * title and loaded URL are checked. The default ProxySelector is saved per test instance and put
 * back after each test.
 */
package net.dortero.tsp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.PullToRefreshView;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.WebUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ProxySelector;
import java.time.Duration;

/** Jobs 33 and 34: the content tab lists articles in pages of 5; a tap opens one in WebUI. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

    /**
     * Captured when the test instance is built, before any test body runs.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreNetwork() {
        // Puts back the saved selector whatever a test changed, so the next test starts from the
        // same default.
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void articlesLoadInPagesOf5AndATapOpensTheArticle() {
        MainUI main = contentTab();
        ListView list = main.findViewById(R.id.content_list);
        // Five items means the first page is complete.
        TestSupport.waitUntil("the first page", () -> list.getAdapter().getCount() == 5);
        assertEquals("Coupons this month", ((ContentPojo) list.getAdapter().getItem(0)).getTitle());

        pullUp(main, list);
        // Six means the second page added a single item, so it is a short page.
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getCount() == 6);
        // A short page is the last: the list loads no more.
        assertFalse(((PullToRefreshView) main.findViewById(R.id.refresh_list)).getIsUpdate());

        // Position 5 is the sixth row, the only item of the second page.
        list.performItemClick(null, 5, 5);
        Intent intent = TestSupport.nextStartedActivity();
        assertEquals(WebUI.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isArticle", false));
        // The screen is built from the captured intent, so WebUI reads the same extras the tap
        // set.
        WebUI web = Robolectric.buildActivity(WebUI.class, intent).setup().get();
        assertEquals("New lots in the city centre", ((TextView) web.findViewById(R.id.artile_title_text)).getText().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.time_text).getVisibility());
        assertEquals("http://m.parking.example//app/content/fContentHtmlById.do?id=5",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Back at the top, a drag down means refresh rather than load more.
        list.setSelection(0);
        // One second of main-looper time lets the scroll settle before the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(main.findViewById(R.id.refresh_list), 600);
        TestSupport.waitUntil("the refreshed first page", () -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void aTapWhileTheListRefreshesOpensTheArticleShown() {
        MainUI main = contentTab();
        ListView list = main.findViewById(R.id.content_list);
        TestSupport.waitUntil("the first page", () -> list.getAdapter().getCount() == 5);
        // The click follows the pull at once, so it lands while the refresh is still pending.
        pull(main.findViewById(R.id.refresh_list), 600);
        list.performItemClick(null, 0, 0);
        ContentPojo opened = (ContentPojo) TestSupport.nextStartedActivity().getSerializableExtra("content");
        assertEquals("Coupons this month", opened.getTitle());
    }

    @Test
    public void failedLoadShowsTheEmptyViewThatRefreshesByPulling() {
        TestSupport.failRequestsTo("content/qContents");
        MainUI main = contentTab();
        View empty = main.findViewById(R.id.refresh_list_empty);
        TestSupport.waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.refresh_list).getVisibility());

        // The saved selector goes back before the pull, so the reload is expected to reach the
        // backend and fill the list.
        ProxySelector.setDefault(proxies);
        pull(empty, 600);
        TestSupport.waitUntil("the list", () -> main.findViewById(R.id.refresh_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(5, ((ListView) main.findViewById(R.id.content_list)).getAdapter().getCount());
    }

    private static MainUI contentTab() {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
        // Runs the work the click posted, so the fragment starts its first load.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Scrolls the list to its end, then drags the page up past the footer. */
    private static void pullUp(MainUI main, ListView list) {
        // The drag starts with the last row shown, so it is read as a pull past the footer.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(main.findViewById(R.id.refresh_list), -600);
    }

    /** A finger drag by dy pixels over the view: down, moves, up. */
    public static void pull(View view, int dy) {
        // Every event shares this down time; events are 20 ms apart and the up comes at 200 ms.
        long t = SystemClock.uptimeMillis();
        int y = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Integer steps of dy/3: for dy 600 the finger goes to 400, 600 and on up to 1400, and
            // for -600 down to -1000.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + 2 * dy, 0));
    }
}
