package net.dortero.tsp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.pojo.TokenPojo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared steps of the tests: the app's requests go to the running backend on worker threads and
 * answer on the main looper, so the tests run the looper until what they wait for has happened.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper (its clock moving along) until the condition holds, or fails. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, and returns its Intent. */
    public static Intent nextStartedActivity() {
        final Intent[] started = new Intent[1];
        waitUntil("an activity to start", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The last SMS code the backend's SMS stand-in wrote to its log for this mobile number. */
    public static String smsCode(String mobile) throws IOException {
        String log = new String(Files.readAllBytes(Paths.get("target/backend/backend.log")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("SMS to " + mobile + ": code (\\d+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Logs the mobile number in at the backend (SMS code from its log, then a token) and stores the
     * session as LoginCodeUI does, for tests whose job starts logged in. Returns the token.
     */
    public static String login(String mobile) throws IOException {
        String ukey = JSON.parseObject(post("customer/sendSC", "sendTarget=" + mobile + "&sendMode=2&purpose=1"))
                .getJSONObject("datas").getString("ukey");
        JSONObject datas = JSON.parseObject(post("customer/token", "sendTarget=" + mobile + "&sc=" + smsCode(mobile)
                + "&purpose=1&ukey=" + ukey + "&sendMode=2&did=test")).getJSONObject("datas");
        TokenPojo token = datas.toJavaObject(TokenPojo.class);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        cache.put("uid", token.getUid());
        cache.put("token", token.getToken());
        cache.put("mobile", token.getMobile());
        cache.put("token_bean", token);
        CommonUtil.setLoginState(true);
        return token.getToken();
    }

    /** Posts a form to the backend's API as the app does, and returns the body. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.service.example/api/app/" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Forgets the app's last click: the paused clock starts alike in every test, so a click left by
     * an earlier test could make CommonUtil.isFastDoubleClick() drop the first one.
     */
    public static void forgetLastClick() {
        try {
            Field lastClick = CommonUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes every request whose URL contains the given part fail to connect, as with no network. */
    public static void failRequestsTo(final String urlPart) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.toString().contains(urlPart)) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
