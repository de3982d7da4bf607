/*
 * Tests the three login screens with Robolectric against the test backend. LoginGuideUI routes to
 * number entry, the agreement page and main; LoginMobileUI checks the number and opens
 * LoginCodeUI. LoginCodeUI sends an SMS code on opening, takes the code digit by digit and logs
 * in. The code is read back from the backend through TestSupport.smsCode, and a ukey appearing in
 * ACache marks that the send has finished. Each tap goes through click(), which idles the main
 * looper a second first so the app's double-click guard accepts it. cueText() reads the error
 * dialog that the screens show for bad input.
 */
package net.dortero.tsp.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.pojo.TokenPojo;
import net.dortero.tsp.service.MqttService;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.WebUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs 7, 8 and 9: the login landing, the mobile number and the SMS code login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The app's file cache persists across tests, so the setup removes ukey, letting sentCode wait
     * for a fresh one.
     */
    private ACache cache;

    @Before
    public void loggedOut() {
        TestSupport.forgetLastClick();
        CommonUtil.setLoginState(false);
        CommonUtil.setReserveState(false);
        cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        cache.remove("ukey");
        // The click guard keeps its last click across tests; this settles it (see click()).
        CommonUtil.isFastDoubleClick();
    }

    @Test
    public void landingOffersLoginTheAgreementAndSkipping() {
        LoginGuideUI guide = Robolectric.buildActivity(LoginGuideUI.class).setup().get();

        click(guide, R.id.btn_login);
        assertEquals(LoginMobileUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());

        click(guide, R.id.login_agreement_text);
        Intent web = TestSupport.nextStartedActivity();
        assertEquals(WebUI.class.getName(), web.getComponent().getClassName());
        // The agreement is a bundled asset passed as the web_url extra; building WebUI from that
        // intent shows the page really loads it.
        assertEquals("file:///android_asset/page/html/agreement.html", web.getStringExtra("web_url"));
        assertEquals(guide.getString(R.string.service_agreement_title), web.getStringExtra("title"));
        WebUI page = Robolectric.buildActivity(WebUI.class, web).setup().get();
        assertEquals("file:///android_asset/page/html/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Return on the landing skips login and opens the main screen.
        click(guide, R.id.title_return);
        assertEquals(MainUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mobileAndCodeLogInCacheTheSessionStartPushAndOpenMain() throws Exception {
        LoginMobileUI mobileUI = Robolectric.buildActivity(LoginMobileUI.class).setup().get();
        EditText mobileET = mobileUI.findViewById(R.id.mobile_text);
        // A seven-digit number is rejected: an error cue shows and no screen starts.
        mobileET.setText("1390002");
        click(mobileUI, R.id.layout_next);
        assertEquals(mobileUI.getString(R.string.mobile_error_hint), cueText());
        assertNull(shadowOf(mobileUI).getNextStartedActivity());

        mobileET.setText("13900020001");
        click(mobileUI, R.id.layout_next);
        // A valid number is cached under mobile, where LoginCodeUI reads it; the wrong-code test
        // puts it there directly.
        assertEquals("13900020001", cache.getAsString("mobile"));
        Intent codeIntent = TestSupport.nextStartedActivity();
        assertEquals(LoginCodeUI.class.getName(), codeIntent.getComponent().getClassName());
        // The default passed is true, so a missing extra would also fail this check.
        assertFalse(codeIntent.getBooleanExtra("isDelayed", true));

        LoginCodeUI codeUI = Robolectric.buildActivity(LoginCodeUI.class, codeIntent).setup().get();
        // The hint masks the middle four digits: 13900020001 becomes 139****0001.
        assertEquals("A code was sent to 139****0001", text(codeUI, R.id.text_code_send_hint));
        String code = sentCode("13900020001");
        // Each digit lands in its own box: after three digits the third box holds the code's third
        // character and Next is not yet clickable; the rest completes it.
        typeCode(codeUI, code.substring(0, 3));
        assertEquals(code.substring(2, 3), text(codeUI, R.id.code3));
        assertFalse(codeUI.findViewById(R.id.layout_next).isClickable());
        typeCode(codeUI, code.substring(3));
        assertEquals(code.substring(3), text(codeUI, R.id.code4));
        click(codeUI, R.id.layout_next);

        Intent main = TestSupport.nextStartedActivity();
        assertEquals(MainUI.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP removes the login screens above main from the stack.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(CommonUtil.checkIsLogged());
        TokenPojo token = (TokenPojo) cache.getAsObject("token_bean");
        assertEquals("13900020001", token.getMobile());
        // The session is cached as the whole token bean, and also as its uid and token under their
        // own keys.
        assertEquals(token.getUid(), cache.getAsObject("uid"));
        assertEquals(token.getToken(), cache.getAsString("token"));
        // A new customer has no photo yet, so none is cached.
        assertNull(cache.getAsString("photo"));
        // The backend answers 0000 when checking the cached token, so the token is live there.
        assertTrue(TestSupport.post("customer/checkToken", "token=" + token.getToken()).contains("\"0000\""));
        // A successful login starts the MQTT push service.
        assertEquals(MqttService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aGateWaitingForTheLoginGetsResultOkBack() throws Exception {
        // isDelayed true marks a caller that waits for the login, so the code screen is started
        // for a result instead of plainly.
        Intent gate = new Intent(RuntimeEnvironment.getApplication(), LoginMobileUI.class).putExtra("isDelayed", true);
        LoginMobileUI mobileUI = Robolectric.buildActivity(LoginMobileUI.class, gate).setup().get();
        ((EditText) mobileUI.findViewById(R.id.mobile_text)).setText("13900020020");
        click(mobileUI, R.id.layout_next);
        Intent codeIntent = shadowOf(mobileUI).getNextStartedActivityForResult().intent;
        assertTrue(codeIntent.getBooleanExtra("isDelayed", false));

        LoginCodeUI codeUI = Robolectric.buildActivity(LoginCodeUI.class, codeIntent).setup().get();
        EditText codeET = typeCode(codeUI, sentCode("13900020020"));
        // The keyboard's action logs in as Next does.
        codeET.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The login is asynchronous; the screen finishes with RESULT_OK once it succeeds.
        TestSupport.waitUntil("the login", codeUI::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(codeUI).getResultCode());
        assertTrue(CommonUtil.checkIsLogged());
        // The setup set the reserve state false, so a successful login set it true.
        assertTrue(CommonUtil.getReserveState());
        // This customer has a photo, unlike the new one in the previous test, so its path is
        // cached.
        assertEquals("photo/20/avatar.jpg", cache.getAsString("photo"));

        // Feeds the code screen's result back to the number screen, which passes RESULT_OK on to
        // its own caller and finishes.
        shadowOf(mobileUI).receiveResult(codeIntent, Activity.RESULT_OK, null);
        assertTrue(mobileUI.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mobileUI).getResultCode());
    }

    @Test
    public void wrongCodeShowsTheBackendsWordsAndSendAgainWaitsAMinute() throws Exception {
        // Caching the number directly lets the code screen open without the number screen.
        cache.put("mobile", "13900020003");
        LoginCodeUI codeUI = Robolectric.buildActivity(LoginCodeUI.class).setup().get();
        String code = sentCode("13900020003");
        // Types 0000, or 1111 if 0000 is the real code, so the entry is always wrong.
        typeCode(codeUI, code.equals("0000") ? "1111" : "0000");
        click(codeUI, R.id.layout_next);
        // The cue shows the backend's own message, and the loading dialog must close after the
        // failed reply.
        TestSupport.waitUntil("the error cue", () -> "The code is wrong, please check it".equals(cueText()));
        assertFalse(CommonUtil.checkIsLogged());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog closes", d instanceof LoadingDialog && d.isShowing());
        }

        View panel = codeUI.findViewById(R.id.dialog_right_layout);
        // The right button opens a panel that holds send again; choosing send again closes the
        // panel.
        click(codeUI, R.id.top_btn_right);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(codeUI, R.id.send_code_again_layout);
        assertEquals(View.GONE, panel.getVisibility());
        // Within the minute the screen refuses to send: the cue shows, and the backend still holds
        // the same code.
        assertEquals(codeUI.getString(R.string.code_send_forbidden_text), cueText());
        assertEquals(code, TestSupport.smsCode("13900020003"));
    }

    @Test
    public void aCodeSentAgainAfterAMinuteStartsANewMinute() throws Exception {
        cache.put("mobile", "13900220033");
        LoginCodeUI codeUI = Robolectric.buildActivity(LoginCodeUI.class).setup().get();
        sentCode("13900220033");
        // A minute has passed since the screen sent its code.
        Field sendTime = LoginCodeUI.class.getDeclaredField("sendTime");
        sendTime.setAccessible(true);
        sendTime.setLong(codeUI, System.currentTimeMillis() - 60000L);
        String first = cache.getAsString("ukey");

        click(codeUI, R.id.top_btn_right);
        click(codeUI, R.id.send_code_again_layout);
        // A changed ukey marks the second send as finished, with no cue; the next try falls inside
        // the new minute and is refused.
        TestSupport.waitUntil("a new code", () -> !first.equals(cache.getAsString("ukey")));
        assertNull(cueText());
        click(codeUI, R.id.top_btn_right);
        click(codeUI, R.id.send_code_again_layout);
        assertEquals(codeUI.getString(R.string.code_send_forbidden_text), cueText());
    }

    /** Waits for the code the backend sent when the screen opened (and its ukey in the cache). */
    private String sentCode(String mobile) throws Exception {
        // The send runs off the main thread; the code is fetched only after ukey is cached, so the
        // backend has issued it.
        TestSupport.waitUntil("the code", () -> cache.getAsString("ukey") != null);
        String code = TestSupport.smsCode(mobile);
        assertNotNull(code);
        return code;
    }

    private static EditText typeCode(Activity activity, String digits) {
        EditText codeET = activity.findViewById(R.id.input_code);
        // Appends one character at a time so that each change moves on to the next code box, as
        // typing would.
        for (char c : digits.toCharArray()) {
            codeET.append(String.valueOf(c));
        }
        return codeET;
    }

    /** A user's tap: only on a clickable view, a second apart as the click guard wants. */
    static void click(Activity activity, int id) {
        // Idles a second of main-looper time so the tap is not dropped as a double click, and
        // idles afterwards to run what the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = activity.findViewById(id);
        assertTrue(v.isClickable());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Text of the error cue showing, or null. */
    static String cueText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog shows or the latest one lacks the error text view, so other
        // dialogs, such as the loading one, do not count.
        return d != null && d.isShowing() && d.findViewById(R.id.tv_error_content) != null
                ? ((TextView) d.findViewById(R.id.tv_error_content)).getText().toString() : null;
    }
}
