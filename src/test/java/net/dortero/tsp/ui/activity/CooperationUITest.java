/*
 * Opens the cooperation page from the me tab, checks its title and checks that the return button
 * finishes the activity.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.dortero.tsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 47: the cooperation page opens from the Me tab and its return button closes it. */
@RunWith(RobolectricTestRunner.class)
public class CooperationUITest {

    @Test
    public void opensFromTheMeTabAndCloses() {
        CooperationUI page = ServiceUITest.openFromMeTab(R.id.layout_cooperation, CooperationUI.class);
        assertEquals("Cooperation", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        // Lets pending main-thread work run before the return tap.
        ServiceUITest.idle();
        page.findViewById(R.id.title_return).performClick();
        assertTrue(page.isFinishing());
    }
}
