package net.dortero.tsp.common.utils;

import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.File;

import net.dortero.tsp.common.Constants;

/**
 * Sends every request and download through one shared NoHttp queue. Results reach the listener
 * on the main thread with the what given here.
 */
public class HttpUtil {
    private static RequestQueue mQueue;

    public static synchronized RequestQueue getQueue() {
        if (mQueue == null) {
            mQueue = NoHttp.newRequestQueue();
        }
        return mQueue;
    }

    /**
     * Queues a request. context is the caller; all requests share the one queue.
     */
    public static <T> void sendRequest(Context context, Request<T> request, OnResponseListener<T> listener, int what) {
        getQueue().add(what, request, listener);
    }

    /**
     * Downloads url as fileName into Constants.COMMON_DOWNLOAD_PATH. With deleteOld 1 a file already
     * there is replaced (the floor map asks only when its version changed); with 0 it is kept and
     * nothing is downloaded: the result is then null and the caller uses that file.
     */
    public static DownloadRequest downloadFile(DownloadListener listener, String url, String fileName, int deleteOld, int what) {
        File file = new File(Constants.COMMON_DOWNLOAD_PATH, fileName);
        if (deleteOld != 1 && file.exists()) {
            return null;
        }
        return downloadFile(listener, url, file, what);
    }

    /**
     * Downloads url into file, replacing it.
     */
    public static DownloadRequest downloadFile(DownloadListener listener, String url, File file, int what) {
        DownloadRequest request = new DownloadRequest(url, file.getParent(), file.getName());
        getQueue().add(what, request, listener);
        return request;
    }
}
