/*
 * Small working replacement for nohttp's NoHttp entry point: keeps the initialization config and
 * creates string requests and request queues.
 */
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NoHttp {
    private static InitializationConfig sConfig;

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    /** The config given to initialize(), or null before that (the defaults then apply). */
    public static InitializationConfig getConfig() {
        return sConfig;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method);
    }

    /** A queue that runs its requests and downloads on 3 worker threads. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    /**
     * Opens a connection with the configured timeouts (10 s each before initialize()). HTTPS uses
     * the JVM's default trust.
     */
    public static HttpURLConnection openConnection(String url, RequestMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(sConfig == null ? 10 * 1000 : sConfig.getConnectTimeout());
        conn.setReadTimeout(sConfig == null ? 10 * 1000 : sConfig.getReadTimeout());
        return conn;
    }
}
