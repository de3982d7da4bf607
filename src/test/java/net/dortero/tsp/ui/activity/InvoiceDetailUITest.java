/*
 * Tests InvoiceDetailUI, the invoice application reached from a lot on InVoiceUI, with both tests
 * using the same account. The on-site test submits with no input. It checks the local success
 * hint, and that the success screen's button finishes it and reopens the lot list with success
 * set, now without Museum Lot. The mail test has submitCues tap submit and check each cue in turn:
 * name missing, name invalid, phone missing, phone invalid, then area. It then picks an area from
 * the city dialog, fills the street and submits. The backend's invoice record list is read to
 * confirm the mailed application.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.activity.UiSteps.string;
import static net.dortero.tsp.ui.activity.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 51: applying for an invoice, on site with no input or by mail with name, phone, area and
 * street, each missing one cued; then the success screen and back to the lots, where those trips are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailUITest {

    @After
    public void cleanUp() {
        UiSteps.cleanUp();
    }

    private static final String APPLICANT = "13900060065";

    @Test
    public void onSiteNeedsNoInputAndItsTripsLeaveTheList() throws Exception {
        TestSupport.login(APPLICANT);
        InVoiceUI lots = UiSteps.build(InVoiceUI.class, null);
        ListView list = lots.findViewById(R.id.invoice_main_list);
        UiSteps.waitForRows(list, 2);
        tap(UiSteps.rowWith(list, R.id.tv_parking_name, "Museum Lot").findViewById(R.id.tv_loacal));
        InvoiceDetailUI ui = UiSteps.open(InvoiceDetailUI.class, TestSupport.nextStartedActivity());
        // tv_hint shows for an on-site request; the mail test expects it gone.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tv_hint).getVisibility());

        // This lot is below the mail minimum, so switching to mail on this screen is refused with
        // the same toast as on the lot list.
        tap(ui.findViewById(R.id.rl_email_get));
        assertEquals(string(R.string.email_up_hint), ShadowToast.getTextOfLatestToast());
        tap(ui.findViewById(R.id.tv_get));
        InvoiceSuccessUI success = UiSteps.open(InvoiceSuccessUI.class, TestSupport.nextStartedActivity());
        assertEquals(string(R.string.invoice_success_hint_local), text(success, R.id.tv_hint));

        tap(success.findViewById(R.id.tv_get));
        assertTrue(success.isFinishing());
        Intent back = TestSupport.nextStartedActivity();
        // The success screen reopens the lot list with success set; the reloaded list has one lot
        // left, Central Plaza Car Park.
        assertTrue(back.getBooleanExtra("success", false));
        InVoiceUI after = UiSteps.open(InVoiceUI.class, back);
        ListView left = after.findViewById(R.id.invoice_main_list);
        UiSteps.waitForRows(left, 1);
        UiSteps.rowWith(left, R.id.tv_parking_name, "Central Plaza Car Park");
    }

    @Test
    public void byMailEachMissingFieldIsCuedThenTheRequestGoes() throws Exception {
        String token = TestSupport.login(APPLICANT);
        InVoiceUI lots = UiSteps.build(InVoiceUI.class, null);
        ListView list = lots.findViewById(R.id.invoice_main_list);
        // A count above zero holds whether or not the on-site test has already invoiced Museum
        // Lot's trips for this shared account.
        TestSupport.waitUntil("the lots", () -> list.getAdapter().getCount() > 0);
        tap(UiSteps.rowWith(list, R.id.tv_parking_name, "Central Plaza Car Park").findViewById(R.id.tv_email));
        InvoiceDetailUI ui = UiSteps.open(InvoiceDetailUI.class, TestSupport.nextStartedActivity());
        assertEquals(View.GONE, ui.findViewById(R.id.tv_hint).getVisibility());
        EditText name = ui.findViewById(R.id.et_addressee), phone = ui.findViewById(R.id.et_email_phone);
        EditText street = ui.findViewById(R.id.et_area_detail);

        submitCues(ui, R.string.email_name);
        // A name containing '@' passes the empty check but is rejected as invalid.
        name.setText("Li Lei@home");
        submitCues(ui, R.string.email_name_error);
        name.setText("Li Lei");
        submitCues(ui, R.string.email_phone_hint);
        // A seven-digit number passes the empty check but fails the phone format.
        phone.setText("1234567");
        submitCues(ui, R.string.email_phone_error_hint);
        phone.setText("13900060065");
        // Tapping the street before an area is chosen only shows a toast and does not focus the
        // field.
        tap(street);
        assertEquals(string(R.string.choice_city_first), ShadowToast.getTextOfLatestToast());
        submitCues(ui, R.string.email_area_detail_hint);

        // The city data loads asynchronously, so the area field is tapped again until its picker
        // dialog is showing.
        TestSupport.waitUntil("the cities", () -> {
            tap(ui.findViewById(R.id.et_area));
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the default selection fills the area with province, city and district joined
        // without separators.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("BeijingBeijingDongcheng", text(ui, R.id.et_area));
        tap(street);
        // Once an area is set, tapping the street focuses it instead of showing the toast.
        assertTrue(street.isFocused());
        street.setText("8 Long Street");
        tap(ui.findViewById(R.id.tv_get));

        InvoiceSuccessUI success = UiSteps.open(InvoiceSuccessUI.class, TestSupport.nextStartedActivity());
        assertEquals(string(R.string.invoice_suceess_hint_email), text(success, R.id.tv_hint));
        // Asks the backend for the latest invoice records of this token; the first one must be the
        // mailed Central Plaza application with type 1.
        JSONObject invoice = JSON.parseObject(TestSupport.post("invoice/qInvoiceRecord", "token=" + token + "&qty=10&last=1"))
                .getJSONArray("datas").getJSONObject(0);
        assertEquals("Central Plaza Car Park", invoice.getString("paName"));
        assertEquals(1, invoice.getIntValue("type"));
    }

    /**
     * Taps submit with the form as it stands and expects the given string as the cue.
     */
    private static void submitCues(InvoiceDetailUI ui, int cue) {
        tap(ui.findViewById(R.id.tv_get));
        UiSteps.expectCue(string(cue));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
