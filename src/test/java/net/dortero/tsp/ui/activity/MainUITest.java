/*
 * Checks MainUI's four tabs while logged out. Each tab is clicked in two rounds, and after each
 * click exactly one non-hidden fragment sits in center_layout, of the class expected for that tab.
 * After both rounds the container holds four fragments in all, so revisiting a tab reuses its
 * fragment instead of adding one.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.ui.fragment.ApplicationFragment;
import net.dortero.tsp.ui.fragment.BaiduMapFragment;
import net.dortero.tsp.ui.fragment.ContentFragment;
import net.dortero.tsp.ui.fragment.TakingCarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 10: the four tabs switch, and each tab's fragment is created once. */
@RunWith(RobolectricTestRunner.class)
public class MainUITest {

    @Before
    public void loggedOut() {
        CommonUtil.setLoginState(false);
    }

    @Test
    public void fourTabsSwitchAndEachFragmentIsCreatedOnce() {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tab_widget);
        assertEquals(4, tabs.getChildCount());
        Class<?>[] expected = {BaiduMapFragment.class, TakingCarFragment.class, ContentFragment.class,
                ApplicationFragment.class};

        // The second round would add fragments if tabs recreated them; the final count of four
        // catches that.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                tabs.getChildAt(i).performClick();
                // Idling lets the fragment transaction commit before the fragments are counted.
                shadowOf(Looper.getMainLooper()).idle();
                List<Fragment> shown = tabFragments(main, true);
                assertEquals(1, shown.size());
                assertTrue(expected[i].isInstance(shown.get(0)));
            }
        }
        assertEquals(4, tabFragments(main, false).size());
    }

    /**
     * Keeps only fragments placed in center_layout, so fragments elsewhere are not counted; with
     * visibleOnly, hidden ones are dropped too, since tabs are switched by hiding and showing.
     */
    private static List<Fragment> tabFragments(MainUI main, boolean visibleOnly) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.center_layout && (!visibleOnly || !f.isHidden())) {
                found.add(f);
            }
        }
        return found;
    }
}
