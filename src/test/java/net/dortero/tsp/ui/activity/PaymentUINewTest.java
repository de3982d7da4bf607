/*
 * Drives the pick-up payment screen PaymentUINew through PickUpSteps. A bill is opened either by
 * typing its code on MainUI's pick-up tab or from the first row of the pick-up records list. Each
 * test then pays for the bill or views it, and checks the state label, the hidden pay layouts,
 * cues, toasts, the push notification or the next screen. setUp resets PickUpSteps and tearDown
 * closes everything it opened. Tests that rely on a push result call connectPush before they pay.
 */
package net.dortero.tsp.ui.activity;

import static net.dortero.tsp.ui.fragment.PickUpSteps.idle;
import static net.dortero.tsp.ui.fragment.PickUpSteps.lastCue;
import static net.dortero.tsp.ui.fragment.PickUpSteps.nextScreen;
import static net.dortero.tsp.ui.fragment.PickUpSteps.open;
import static net.dortero.tsp.ui.fragment.PickUpSteps.pickUpTab;
import static net.dortero.tsp.ui.fragment.PickUpSteps.text;
import static net.dortero.tsp.ui.fragment.PickUpSteps.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.fragment.PickUpSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/**
 * Jobs 27 to 29: a pick-up bill paid by month card or coupon (push 3 shows it paid, push 7 that
 * it failed), WeChat and Alipay left unpaid, the plate offered for binding after a plate payment,
 * and a paid bill's read-only view with its invoice link.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUINewTest {

    @Before
    public void setUp() {
        // Clears what PickUpSteps kept from an earlier test.
        PickUpSteps.reset();
    }

    @After
    public void tearDown() {
        // Closes every screen PickUpSteps opened, so the activities of one test do not stay alive
        // into the next.
        PickUpSteps.closeAll();
    }

    /** The payment screen of the bill the code page finds for this code. */
    private static PaymentUINew billOf(String code) {
        // Opens MainUI on pick-up tab 0, types the code and queries it; the screen started by that
        // query is then opened as PaymentUINew.
        ActivityController<MainUI> main = pickUpTab(0);
        typeCode(main.get(), code);
        main.get().findViewById(R.id.tv_query_charing).performClick();
        PaymentUINew pay = open(PaymentUINew.class, nextScreen());
        // idle() runs before returning so the new screen's first work is done before the caller
        // touches it.
        idle();
        return pay;
    }

    /** The payment screen of the first pick-up record in the records list. */
    private static PaymentUINew firstPickUpRecord() {
        // record_type 2 selects the pick-up records.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradingRecordUI.class).putExtra("record_type", 2);
        TradingRecordUI records = PickUpSteps.build(TradingRecordUI.class, intent).get();
        final ListView list = records.findViewById(R.id.record_list);
        // The records load asynchronously, so row 0 is only clicked once the adapter has at least
        // one item.
        TestSupport.waitUntil("the records", () -> list.getAdapter().getCount() > 0);
        // Passes the adapter's own view for row 0, with position 0 and id 0, as a real tap on that
        // row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return open(PaymentUINew.class, nextScreen());
    }

    private static void waitForPaidView(final PaymentUINew pay) {
        // The state turns to Paid asynchronously after the payment, so the test waits on it first;
        // both pay layouts must then be hidden, leaving the bill read-only.
        TestSupport.waitUntil("the paid view", () -> "Paid".equals(text(pay, R.id.record_state)));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_layout_ll).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_button).getVisibility());
    }

    @Test
    public void monthCardPaysTheBillAndPush3ShowsItPaidWithTheTradeNumber() throws Exception {
        TestSupport.login("13800138000");
        // Connects to push before paying, so push 3 can arrive and mark the bill as paid.
        PickUpSteps.connectPush();
        final PaymentUINew pay = billOf("D4E5F6");
        TestSupport.waitUntil("the month card", () -> pay.findViewById(R.id.pick_tag_card).getVisibility() == View.VISIBLE);
        // With a month card the amount to pay shows "--" instead of a number.
        assertEquals("--", text(pay, R.id.pay_fact));

        pay.findViewById(R.id.pay_button).performClick();
        waitForPaidView(pay);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_tradeNo).getVisibility());
        // A month-card payment gets a trade number starting "2_", where the coupon payment below
        // gets "1_".
        assertTrue(text(pay, R.id.tv_tradeNo).startsWith("2_"));
        assertEquals("Month card", text(pay, R.id.pay_type));
        NotificationManager notices = (NotificationManager) pay.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        // Push 3 also posts a system notification whose text confirms the pick-up.
        assertEquals("Pick-up done. Have a good trip!", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theBestCouponCoversTheBillSoNothingIsLeftToPay() throws Exception {
        TestSupport.login("13900059051");
        PickUpSteps.connectPush();
        final PaymentUINew pay = billOf("Q51A01");
        // The best coupon is chosen without any tap; at 60 off it covers the whole bill, so the
        // amount left shows "0.0".
        TestSupport.waitUntil("the best coupon", () -> "60 off at any lot".equals(text(pay, R.id.coupon_card_content)));
        assertEquals("0.0", text(pay, R.id.pay_fact));

        pay.findViewById(R.id.pay_button).performClick();
        waitForPaidView(pay);
        assertTrue(text(pay, R.id.tv_tradeNo).startsWith("1_"));
    }

    @Test
    public void aCouponUsedMeanwhileFailsWithPush7AndTheBillStaysUnpaid() throws Exception {
        // The token is kept to act on the backend directly as the same user.
        String token = TestSupport.login("13900059053");
        final PaymentUINew pay = billOf("Q53A01");
        TestSupport.waitUntil("the coupon", () -> "60 off at any lot".equals(text(pay, R.id.coupon_card_content)));
        // Meanwhile the coupon pays the bill of another car, before this phone is online.
        long other = JSON.parseObject(TestSupport.post("order/qRecordByCodeNew", "token=" + token + "&code=G7H8J9"))
                .getJSONObject("datas").getLongValue("id");
        // Pays the other car's bill with the same coupon, ccId 5301, before this screen pays.
        TestSupport.post("order/cmtTakingCarTranNew", "token=" + token + "&tranId=" + other
                + "&payCost=0&totalCost=0&payStyle=4&trade_no=2_other&ccId=5301");
        // Waits until the backend has logged the push for that payment, so it goes out before this
        // phone connects and cannot reach this screen.
        TestSupport.waitUntil("its push", () -> PickUpSteps.backendLog().contains("\"trade_no\":\"2_other\""));
        PickUpSteps.connectPush();

        // The coupon is already used, so this payment fails with push 7, shows the failure cue and
        // leaves the bill Unpaid.
        pay.findViewById(R.id.pay_button).performClick();
        TestSupport.waitUntil("the failure cue", () -> "Pick-up failed. Please try again.".equals(lastCue()));
        assertEquals("Unpaid", text(pay, R.id.record_state));
    }

    @Test
    public void weChatAndAlipayLeaveTheBillUnpaidAndAStaleBillIsRefused() throws Exception {
        TestSupport.login("13900050003");
        ActivityController<MainUI> main = pickUpTab(0);
        typeCode(main.get(), "A1B2C3");
        main.get().findViewById(R.id.tv_query_charing).performClick();
        Intent bill = nextScreen();
        // Keeps the controller, because the Alipay step later drives the activity through pause
        // and resume.
        ActivityController<PaymentUINew> controller = PickUpSteps.build(PaymentUINew.class, bill);
        final PaymentUINew pay = controller.get();
        TestSupport.waitUntil("no coupon", () -> "No card or coupon".equals(text(pay, R.id.coupon_card_content)));
        idle();
        // Paying before any method is chosen only gives the choose-a-method cue.
        pay.findViewById(R.id.pay_button).performClick();
        assertEquals("Please choose how to pay.", lastCue());

        idle();
        // idle() runs before and after each tap, so every click is handled before the next one.
        pay.findViewById(R.id.wechat_img).performClick();
        idle();
        pay.findViewById(R.id.pay_button).performClick();
        TestSupport.waitUntil("the WeChat cue", () -> "This payment method is not available.".equals(lastCue()));

        idle();
        pay.findViewById(R.id.alipay_img).performClick();
        idle();
        pay.findViewById(R.id.pay_button).performClick();
        // The order is placed once a LoadingDialog has appeared and been dismissed.
        TestSupport.waitUntil("the order", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // Alipay's page covers the screen while it pays, then the customer comes back.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitUntil("the unpaid toast", () -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unpaid", text(pay, R.id.record_state));

        RecordPojo stale = (RecordPojo) bill.getSerializableExtra("record");
        // Sets the end time 6 minutes before now, in the yyyy-MM-dd HH:mm:ss format the record
        // uses, which is past the 5-minute limit named in the cue.
        stale.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 6 * 60 * 1000));
        // Reuses the same intent with the stale record, so only the end time differs from the bill
        // above.
        PaymentUINew old = open(PaymentUINew.class, bill.putExtra("record", stale));
        idle();
        old.findViewById(R.id.wechat_img).performClick();
        idle();
        old.findViewById(R.id.pay_button).performClick();
        // The stale bill is refused before any payment starts.
        assertEquals("The car left over 5 minutes ago. Please query the fee again.", lastCue());
    }

    @Test
    public void aPlatePaymentShowsTheFreeTimeAndOffersToBindThePlate() throws Exception {
        String token = TestSupport.login("13900059052");
        final PaymentUINew pay = firstPickUpRecord();
        // A bill for a plate labels its code as Plate, hides the seat position and reports a
        // camera gate.
        assertEquals("Plate", text(pay, R.id.tv_code_text));
        assertEquals("京C50003", text(pay, R.id.tv_code));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_seat_positon).getVisibility());
        assertEquals("Camera gate", text(pay, R.id.tv_park_type));
        TestSupport.waitUntil("the month card", () -> pay.findViewById(R.id.pick_tag_card).getVisibility() == View.VISIBLE);

        pay.findViewById(R.id.pay_button).performClick();
        // Paying at a camera gate opens a dialog with the free minutes to drive out; the test
        // waits until that dialog is the latest one and its text has been set.
        TestSupport.waitUntil("the free time", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null
                && "You have 20 free minutes to drive out.".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top_hint)).getText().toString()));
        assertEquals("Paid", text(pay, R.id.record_state));
        // Confirming the free-time dialog opens a second dialog that offers to add the paid plate.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("Add plate 京C50003?", ((TextView) bind.findViewById(R.id.top_hint)).getText().toString());
        bind.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil("the bound plate", () -> "Plate added".equals(ShadowToast.getTextOfLatestToast()));
        // The plate list fetched from the backend confirms that the binding was stored, not just
        // announced by the toast.
        assertTrue(TestSupport.post("plate/qPlateNumbers", "token=" + token + "&type=1").contains("京C50003"));
    }

    @Test
    public void aPaidBillOpensReadOnlyAndItsInvoiceLinkOpensTheInvoices() throws Exception {
        TestSupport.login("13900059054");
        PaymentUINew pay = firstPickUpRecord();
        // A bill that is already paid opens read-only, with its pay layouts hidden from the start.
        assertEquals("Paid", text(pay, R.id.record_state));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_layout_ll).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_button).getVisibility());
        // The trade number and the WeChat Pay label come from the stored payment.
        assertEquals("3_5401", text(pay, R.id.tv_tradeNo));
        assertEquals("WeChat Pay", text(pay, R.id.pay_type));

        idle();
        // The invoice link opens InVoiceUI.
        pay.findViewById(R.id.tv_invoice_inter).performClick();
        assertEquals(InVoiceUI.class.getName(), nextScreen().getComponent().getClassName());
    }
}
