/*
 * Tests NickNameUI, which the "me" tab starts for a result. The first test edits an empty nickname
 * from MainUI's fourth tab and confirms it. It hands NickNameUI's result back to MainUI, then
 * checks the toast, the header text and the cached TokenPojo. A fresh SMS login must also return
 * the nickname from the backend. The second test checks the length rule, the first-character rule
 * and a failed request, which closes the screen with RESULT_CANCELED and leaves the cached
 * nickname unset.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.pojo.TokenPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.time.Duration;

/** Job 38: the nickname is checked, stored at the backend and shown in the "me" tab's header. */
@RunWith(RobolectricTestRunner.class)
public class NickNameUITest {

    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void settleClickGuard() {
        CommonUtil.isFastDoubleClick();
    }

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void newNicknameIsStoredShownInTheHeaderAndReturnedByALaterLogin() throws Exception {
        TestSupport.login("13900020007");
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
        tap(main, R.id.text_nick);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NickNameUI.class.getName(), edit.intent.getComponent().getClassName());
        // The extra carries the current nickname, empty for this account.
        assertEquals("", edit.intent.getStringExtra("nick"));

        NickNameUI nickUI = Robolectric.buildActivity(NickNameUI.class, edit.intent).setup().get();
        // With an empty field the confirm button cannot be clicked.
        assertFalse(nickUI.findViewById(R.id.btn_confirm).isClickable());
        ((EditText) nickUI.findViewById(R.id.nick_text)).setText("停车达人");
        tap(nickUI, R.id.btn_confirm);
        TestSupport.waitUntil("the nickname to be stored", nickUI::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nickUI).getResultCode());

        // receiveResult delivers NickNameUI's result to MainUI the way onActivityResult would.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(nickUI).getResultIntent());
        assertEquals(main.getString(R.string.nickname_success_commit), ShadowToast.getTextOfLatestToast());
        assertEquals("停车达人", ((TextView) main.findViewById(R.id.text_nick)).getText().toString());
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        assertEquals("停车达人", ((TokenPojo) cache.getAsObject("token_bean")).getNickName());
        // A new SMS code and a token request log in again; the response naming the nickname shows
        // the backend stored it.
        TestSupport.post("customer/sendSC", "sendTarget=13900020007&sendMode=2&purpose=1");
        assertTrue(TestSupport.post("customer/token", "sendTarget=13900020007&purpose=1&sendMode=2&did=t&sc="
                + TestSupport.smsCode("13900020007")).contains("\"nickName\":\"停车达人\""));
    }

    @Test
    public void lengthAndFirstCharacterRulesAndAFailedRequest() throws Exception {
        TestSupport.login("13900020008");
        NickNameUI nickUI = Robolectric.buildActivity(NickNameUI.class,
                new Intent(RuntimeEnvironment.getApplication(), NickNameUI.class).putExtra("nick", "Robin")).setup().get();
        EditText nickET = nickUI.findViewById(R.id.nick_text);
        View confirm = nickUI.findViewById(R.id.btn_confirm);
        // The existing nickname "Robin" already meets the rules, so confirm starts clickable.
        assertTrue(confirm.isClickable());

        nickET.setText("Abc");
        // Three letters are too short, and seventeen are too long; the second case also shows
        // nickname_error_hint2.
        assertFalse(confirm.isClickable());
        nickET.setText("abcdefghijklmnopq");
        assertFalse(confirm.isClickable());
        assertEquals(nickUI.getString(R.string.nickname_error_hint2), cueText());
        // Eight Chinese characters are sixteen bytes.
        nickET.setText("停车停车停车停车");
        assertTrue(confirm.isClickable());

        // A leading digit passes the length check, so confirm stays clickable, but tapping it
        // shows nickname_error_hint1 and keeps the screen open.
        nickET.setText("1abc");
        assertTrue(confirm.isClickable());
        tap(nickUI, R.id.btn_confirm);
        assertEquals(nickUI.getString(R.string.nickname_error_hint1), cueText());
        assertFalse(nickUI.isFinishing());

        nickET.setText("a停车");
        // The nickname is valid, so only the failing request decides the outcome.
        TestSupport.failRequestsTo("customer/cmtNickName");
        tap(nickUI, R.id.btn_confirm);
        TestSupport.waitUntil("the screen to close", nickUI::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nickUI).getResultCode());
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        assertNull(((TokenPojo) cache.getAsObject("token_bean")).getNickName());
    }

    /**
     * Advances the main looper one second before the click and idles after it, so work posted
     * before and by the click has run before the test checks anything.
     */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = activity.findViewById(id);
        assertTrue(v.isClickable());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the message of the most recent dialog; it fails if no dialog has been shown.
     */
    private static String cueText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.tv_error_content)).getText().toString();
    }
}
