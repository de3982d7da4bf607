/*
 * Robolectric tests drive the coupon screen against the backend for the account each test logs in
 * with. CouponUI is opened either through the "me" tab or directly, and the tests wait for list
 * rows before checking them. Row text is read through row(), which inflates each row from the
 * adapter. The first test switches from the current coupons to the past ones with the title-bar
 * icon and back with the return button. The second checks the single placeholder row shown when
 * there are no coupons, and the empty view of the past list.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static net.dortero.tsp.ui.activity.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.pojo.CouponPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 41: my current coupons, the past ones behind the top-right icon, the placeholder with none. */
@RunWith(RobolectricTestRunner.class)
public class CouponUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    @Test
    public void currentCouponsThenThePastOnesBehindTheIconAndBack() throws Exception {
        TestSupport.login("13900060062");
        CouponUI ui = UiSteps.open(CouponUI.class, UiSteps.fromMeTab(R.id.layout_ticket));
        ListView list = ui.findViewById(R.id.coupon_list);
        TextView title = ui.findViewById(R.id.title_text);

        UiSteps.waitForRows(list, 2);
        assertEquals(string(R.string.coupon_mine), title.getText().toString());
        assertEquals("5 off at any lot", row(list, 0, R.id.pa_name));
        assertEquals("12 off at Riverside Garage", row(list, 1, R.id.pa_name));
        assertEquals("12.0", row(list, 1, R.id.amount_text));
        // Formatting the label with an empty argument gives its fixed text, so the check passes
        // whatever date the row adds after it.
        assertTrue(row(list, 1, R.id.valid_date).startsWith(String.format(string(R.string.card_valid_date), "")));

        tap(ui.findViewById(R.id.icon_help));
        assertEquals(string(R.string.coupon_old_title), title.getText().toString());
        assertEquals(View.GONE, ui.findViewById(R.id.icon_help).getVisibility());
        // Both lists hold two rows for this account, so a count alone would already match the old
        // list; the first row's name is what shows the past coupons have loaded.
        TestSupport.waitUntil("the past coupons", () -> list.getAdapter().getCount() == 2
                && "8 off at Museum Lot".equals(row(list, 0, R.id.pa_name)));
        assertEquals(string(R.string.able_end), row(list, 0, R.id.valid_date));
        assertEquals(string(R.string.able_use), row(list, 1, R.id.valid_date));

        tap(ui.findViewById(R.id.title_return));
        // The return button here only goes back to the current list; it does not finish the
        // screen.
        assertFalse(ui.isFinishing());
        assertEquals(string(R.string.coupon_mine), title.getText().toString());
        TestSupport.waitUntil("the current coupons", () -> list.getAdapter().getCount() == 2
                && "5 off at any lot".equals(row(list, 0, R.id.pa_name)));
    }

    @Test
    public void withNoCouponThePlaceholderShowsAndThePastListIsEmpty() throws Exception {
        TestSupport.login("13900060101");
        CouponUI ui = UiSteps.build(CouponUI.class, null);
        ListView list = ui.findViewById(R.id.coupon_list);

        UiSteps.waitForRows(list, 1);
        // With no coupons the adapter still holds one item, flagged isLove, and its row shows the
        // card_love text instead of a coupon name.
        assertTrue(((CouponPojo) list.getAdapter().getItem(0)).isLove());
        assertEquals(string(R.string.card_love), row(list, 0, R.id.pa_name));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.refresh_list).getVisibility());

        tap(ui.findViewById(R.id.icon_help));
        // The past list of this account is empty, so the empty view replaces the list view rather
        // than a placeholder row.
        TestSupport.waitUntil("the empty view", () -> ui.findViewById(R.id.refresh_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ui.findViewById(R.id.refresh_list).getVisibility());
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row on every call, so any
     * position can be read even if it is not laid out on screen; the id must name a TextView or
     * the cast fails.
     */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
