/*
 * Backend replacement (stubs/backend), a small working program standing in for the app's backend,
 * which can't be had. One server answers every host the app names, routing by path only: HTTP on
 * port 80 and HTTPS on 443 (self-signed certificate made by stubs/start-backend.sh). API calls are
 * form POSTs under /api/app/ answered with the {res, datas} envelope; anything else is a file or
 * page (Pages). API calls and archives (.zip, .apk) are answered over HTTPS only; plain HTTP gets
 * 403 for them. Record changes are pushed as {TYPE, HINT} to the topic A<uid> of the MQTT broker
 * on port 61613 (TLS). The SMS gateway is a plain stand-in: codes go to this program's log.
 *
 * Usage: java backend.Backend <seed.json> <work dir holding server.p12, where uploads are kept>
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One API call: returns what goes in datas (null for none, a Page for a paged list). */
    interface Api { Object call(Req r) throws Exception; }

    /** A logical failure: HTTP 200 with this code and a readable desc. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }

        Fail(String desc) {
            this("0001", desc);
        }
    }

    /** One page of a list with the paging fields of the envelope. */
    static class Page {
        final List<?> items;
        final int last, isEnd;

        Page(List<?> items, int last, int isEnd) {
            this.items = items;
            this.last = last;
            this.isEnd = isEnd;
        }
    }

    /** The form parameters of a request. */
    static class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            return p.get(k);
        }

        /** A text field the app percent-encodes once more before sending (StringUtil.transformCode). */
        String text(String k) {
            String v = p.get(k);
            if (v != null && (v.matches(".*%[0-9A-Fa-f]{2}.*") || v.contains("+"))) v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            return v;
        }

        long l(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? 0 : (long) Double.parseDouble(v.trim());
        }

        int i(String k) {
            return (int) l(k);
        }

        double d(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
        }

        /** The customer the token belongs to. */
        long uid() {
            Long uid = Store.TOKENS.get(p.get("token"));
            if (uid == null) throw new Fail("0002", "Please log in again");
            return uid;
        }
    }

    static final Map<String, Api> APIS = new HashMap<>();
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();
    static MqttClient mqtt;
    static Path work;

    public static void main(String[] args) throws Exception {
        work = Paths.get(args[1]).toAbsolutePath();
        Store.load(Paths.get(args[0]));
        Accounts.register(APIS);
        Parking.register(APIS);
        Orders.register(APIS);
        Orders.scheduleSeeded();
        connectBroker();

        HttpHandler handler = Backend::handle;
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(work.resolve("server.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        log("backend up: HTTP 80, HTTPS 443, MQTT " + mqtt.getServerURI());
    }

    /** Connects the publisher to the broker, trying for up to 30 s while it starts. */
    static void connectBroker() throws Exception {
        mqtt = new MqttClient("ssl://127.0.0.1:61613", "backend-" + ProcessHandle.current().pid(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setAutomaticReconnect(true);
        o.setCleanSession(true);
        for (int i = 0; ; i++) {
            try {
                mqtt.connect(o);
                return;
            } catch (Exception e) {
                if (i == 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Pushes {TYPE, HINT} to A<uid> shortly after the current call has answered. */
    static void publish(long uid, int type, Object hint) {
        JSONObject msg = new JSONObject();
        msg.put("TYPE", type);
        msg.put("HINT", hint instanceof String ? hint : JSON.parse(JSON.toJSONString(hint)));
        final byte[] payload = msg.toJSONString().getBytes(StandardCharsets.UTF_8);
        TIMER.schedule(() -> {
            try {
                MqttMessage m = new MqttMessage(payload);
                m.setQos(2);
                m.setRetained(false);
                mqtt.publish("A" + uid, m);
                log("MQTT A" + uid + " " + new String(payload, StandardCharsets.UTF_8));
            } catch (Exception e) {
                log("MQTT publish failed: " + e);
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    /** Runs a task under the state lock at a time (ms since epoch). */
    static void at(long when, Runnable task) {
        TIMER.schedule(() -> {
            synchronized (Store.class) {
                try {
                    task.run();
                } catch (Exception e) {
                    log("timer: " + e);
                }
            }
        }, Math.max(0, when - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    static void handle(HttpExchange ex) {
        try {
            // The app writes URLs like http://host//app/...: read the target as sent, since URI
            // would take "//app" for a host.
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0].replaceAll("/{2,}", "/"), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            form(target.length > 1 ? target[1] : null, params);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            if (!(ex instanceof HttpsExchange) && (path.startsWith("/api/") || path.startsWith("/version/")
                    || path.matches(".*\\.(zip|apk)"))) {
                send(ex, 403, "text/plain", "HTTPS only".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/app/")) {
                String body = api(path, params);
                send(ex, 200, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                Pages.serve(ex, path, params);
            }
        } catch (Exception e) {
            log("error: " + e);
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Calls the API of a path and wraps its answer in the envelope. */
    static String api(String path, Map<String, String> params) {
        Map<String, String> shown = new HashMap<>(params);
        if (shown.containsKey("photo")) shown.put("photo", "<" + shown.get("photo").length() + " chars>");
        JSONObject out = new JSONObject(true);
        JSONObject res = new JSONObject(true);
        out.put("res", res);
        Api api = APIS.get(path);
        try {
            if (api == null) throw new Fail("0404", "Unknown service " + path);
            Object data;
            synchronized (Store.class) {
                data = api.call(new Req(params));
            }
            res.put("code", "0000");
            res.put("desc", "ok");
            if (data instanceof Page) {
                Page page = (Page) data;
                out.put("datas", page.items);
                out.put("qty", page.items.size());
                out.put("last", page.last);
                out.put("isEnd", page.isEnd);
            } else if (data != null) {
                out.put("datas", data);
            }
        } catch (Fail f) {
            res.put("code", f.code);
            res.put("desc", f.getMessage());
            out.put("datas", new Object[0]);
        } catch (Exception e) {
            res.put("code", "0500");
            res.put("desc", "Server error: " + e);
        }
        String body = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
        log(path + " " + shown + " -> " + (body.length() > 600 ? body.substring(0, 600) + "..." : body));
        return body;
    }

    /**
     * One page of a list: last is the 1-based page (0 or less reads as 1), qty its size. An empty
     * page is a "no data" failure when noneFails, as the callers that take item 0 need.
     */
    static Page page(List<?> all, Req r, boolean noneFails) {
        int qty = r.i("qty") > 0 ? r.i("qty") : 10, last = Math.max(1, r.i("last"));
        int from = Math.min(all.size(), (last - 1) * qty), to = Math.min(all.size(), from + qty);
        if (from == to && noneFails) throw new Fail("No data");
        return new Page(all.subList(from, to), last, to >= all.size() ? 1 : 0);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized void log(String s) {
        System.out.println(Store.format(System.currentTimeMillis()) + " " + s);
        System.out.flush();
    }
}
