/*
 * Robolectric tests of the customer service screen: the help list loading in pages and opening its
 * items, the phone row starting a call, and long-pressing the QR image to save it. openFromMeTab
 * reaches a screen by building the main screen, tapping its fourth tab, tapping a row and building
 * whatever screen that started, after asserting it is the expected one. idle moves the main looper
 * clock on by a second so the next tap is not taken for a double click. The before step clears the
 * last click an earlier test left.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.ui.fragment.ContentFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 46: customer service: help items in pages of 10, the phone row, the WeChat QR code. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUITest {

    @Before
    public void forgetLastClick() {
        TestSupport.forgetLastClick();
    }

    @Test
    public void helpItemsLoadInPagesAndOpenTheirPages() {
        ServiceUI service = openFromMeTab(R.id.layout_service, ServiceUI.class);
        ListView list = service.findViewById(R.id.record_list);
        // The first page holds 10 help items.
        TestSupport.waitUntil("the first page", () -> list.getAdapter().getCount() == 10);
        // Selecting the last row puts the list at its end, so the upward pull below asks for the
        // next page instead of doing nothing.
        list.setSelection(9);
        idle();
        ContentFragmentTest.pull(service.findViewById(R.id.refresh_list), -600);
        // The second page adds two items, taking the list from 10 to 12.
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        idle();
        ContentFragmentTest.pull(service.findViewById(R.id.refresh_list), -600);
        // Pulling again at 12 items finds no further page, and the screen says so in a toast.
        TestSupport.waitUntil("the end of the list", () -> ShadowToast.showedToast("No more data"));

        // An item with a web link opens it; one without opens its content page.
        list.performItemClick(null, 0, 0);
        Intent page = TestSupport.nextStartedActivity();
        assertEquals("How do I change my photo?", page.getStringExtra("title"));
        // Building WebUI from the started intent checks that the title is shown and that the
        // item's page is actually loaded.
        WebUI web = Robolectric.buildActivity(WebUI.class, page).setup().get();
        assertEquals("How do I change my photo?", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertEquals("http://m.parking.example//app/content/fContentHtmlById.do?id=48",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Item 11 starts a screen whose web_url is the content page built from its id, 11.
        list.performItemClick(null, 11, 11);
        assertEquals("http://m.parking.example//app/content/fContentHtmlById.do?id=11",
                TestSupport.nextStartedActivity().getStringExtra("web_url"));
    }

    @Test
    public void phoneRowCallsAndTheQrCodeSavesOnLongPress() throws Exception {
        ServiceUI service = Robolectric.buildActivity(ServiceUI.class).setup().get();
        idle();
        service.findViewById(R.id.phone_layout).performClick();
        Intent call = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Robolectric records the call intent without dialling, so its action and number can be
        // checked.
        assertEquals("tel:4000000000", call.getDataString());

        idle();
        service.findViewById(R.id.wechat_layout).performClick();
        ImageUI qr = Robolectric.buildActivity(ImageUI.class, TestSupport.nextStartedActivity()).setup().get();
        View code = qr.findViewById(R.id.img_qr_code);
        View save = qr.findViewById(R.id.btn_save);
        // The save button stays hidden until a long press.
        assertEquals(View.GONE, save.getVisibility());
        code.performLongClick();
        idle();
        // The click that ends a long press leaves the button; a tap a second (real time) later hides it.
        code.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        // Sleeping just over a second of real time lets the next click count as a fresh tap that
        // hides the button.
        Thread.sleep(1100);
        idle();
        code.performClick();
        assertEquals(View.GONE, save.getVisibility());

        code.performLongClick();
        idle();
        save.performClick();
        // Saving hides the button again, shows a toast and inserts the image into the shared
        // images store.
        assertEquals(View.GONE, save.getVisibility());
        assertTrue(ShadowToast.showedToast("Image saved"));
        // The content resolver's shadow records inserts, and the first one must target the
        // external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** Opens the Me tab and taps the menu row, then opens the screen the app starts. */
    static <T extends android.app.Activity> T openFromMeTab(int row, Class<T> screen) {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
        idle();
        main.findViewById(row).performClick();
        Intent intent = TestSupport.nextStartedActivity();
        // Fails if the row started a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the clock pass the double-click guard. */
    static void idle() {
        // One second is enough to get past the double-click guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
