package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.pojo.ContentPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Jobs 2 and 5: the splash shows and reports the version, then routes to the guide or main. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeUITest {

    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void splashShowsAndReportsTheVersionThenOpensTheGuideWithContents() throws Exception {
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        assertEquals("V1.9.1", ((TextView) welcome.findViewById(R.id.version_name)).getText().toString());

        Intent next = TestSupport.nextStartedActivity();
        assertEquals(GuideUI.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ContentPojo> contents = (List<ContentPojo>) next.getSerializableExtra("contents");
        assertFalse(contents.isEmpty());
        String log = new String(Files.readAllBytes(Paths.get("target/backend/backend.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("client version 1.9.1"));
    }

    @Test
    public void failedContentRequestGoesStraightToMain() {
        TestSupport.failRequestsTo("content/qContents");
        Robolectric.buildActivity(WelcomeUI.class).setup();

        assertEquals(MainUI.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedVersionReportShowsTheRetryButton() {
        TestSupport.failRequestsTo("version/uploadVersion");
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        final TextView retry = welcome.findViewById(R.id.btn_check_update);

        TestSupport.waitUntil("the retry button", () -> retry.getVisibility() == TextView.VISIBLE);
    }
}
