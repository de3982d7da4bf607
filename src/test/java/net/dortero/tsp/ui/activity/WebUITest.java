/*
 * Starts WebUI with no intent extras and checks, through Robolectric's WebView shadow, that it
 * loads the bundled error page from the app's assets. It also checks that the title reads Details
 * with the article title hidden, and that the return button finishes the activity.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import net.dortero.tsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Job 34: with no address WebUI shows the bundled error page; its close button ends it. */
@RunWith(RobolectricTestRunner.class)
public class WebUITest {

    @Test
    public void withoutAnAddressTheBundledErrorPageLoads() throws Exception {
        WebUI web = Robolectric.buildActivity(WebUI.class).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/page/html/error.html", url);
        // Reads the asset directly because the shadow WebView records the loaded URL but renders
        // nothing, so the page's wording can only be checked at its source.
        try (InputStream page = web.getAssets().open("page/html/error.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("could not be loaded"));
        }
        assertEquals("Details", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertEquals(TextView.GONE, web.findViewById(R.id.artile_title_text).getVisibility());

        web.findViewById(R.id.title_return).performClick();
        assertTrue(web.isFinishing());
    }
}
