/*
 * Checks a month card's renewal history. The test logs in as a card owner, waits for the card
 * list, taps the first card and opens CardRecordUI from the intent that tap started. The list must
 * first show ten rows with the newest renewal on top. A pull up on the refresh view adds the
 * remaining two rows, and a pull down goes back to the first ten. UiSteps.cleanUp runs after each
 * test.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.PullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 40: a month card's renewals, ten a page: pulling up adds the next page, pulling down starts over. */
@RunWith(RobolectricTestRunner.class)
public class CardRecordUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    @Test
    public void renewalsComeInPagesOfTen() throws Exception {
        TestSupport.login("13900060060");
        CardUI cards = UiSteps.build(CardUI.class, null);
        LinearLayout list = cards.findViewById(R.id.cards_layout);
        TestSupport.waitUntil("the cards", () -> list.getChildCount() == 3);
        UiSteps.tap(list.getChildAt(0));
        CardRecordUI ui = UiSteps.open(CardRecordUI.class, TestSupport.nextStartedActivity());
        ListView rows = ui.findViewById(R.id.record_list);
        PullToRefreshView refresh = ui.findViewById(R.id.refresh_list);

        UiSteps.waitForRows(rows, 10);
        // The empty-list placeholder stays hidden once rows have arrived.
        assertEquals(View.GONE, ui.findViewById(R.id.no_yet).getVisibility());
        // Builds row 0 through the adapter, so the check does not depend on which children are
        // laid out.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals(String.format(string(R.string.card_add_month_text), "3"), text(newest, R.id.review_cycle_text));
        assertEquals("¥900.0", text(newest, R.id.review_cost_text));
        assertEquals(string(R.string.renew_success_text), text(newest, R.id.review_state_text));

        UiSteps.pullUp(refresh);
        // The card has twelve records, so the second page brings only two.
        UiSteps.waitForRows(rows, 12);
        UiSteps.pullDown(refresh);
        // A pull down reloads from the first page, so the list shrinks back to ten instead of
        // keeping twelve.
        UiSteps.waitForRows(rows, 10);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
