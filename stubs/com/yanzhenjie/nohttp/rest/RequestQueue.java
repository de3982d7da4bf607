/*
 * Small working replacement for nohttp's RequestQueue: runs requests and downloads on worker
 * threads and hands every callback to the listener on the main looper, with the what given to
 * add(). A request gets onStart, then onSucceed or onFailed, then onFinish; a canceled one gets
 * nothing more.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Requests and downloads not yet finished, for cancelAll(). */
    private final Set<Object> mPending = Collections.synchronizedSet(new HashSet<Object>());

    public RequestQueue(int threadCount) {
        mExecutor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-worker");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mPending.add(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!request.isCanceled()) {
                            listener.onStart(what);
                        }
                    }
                });
                T result = null;
                Exception exception = null;
                try {
                    result = request.execute();
                } catch (Exception e) {
                    exception = e;
                }
                final Response<T> response = new Response<T>(result, exception);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mPending.remove(request);
                        if (request.isCanceled()) {
                            return;
                        }
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mPending.add(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(what, request, listener);
                mPending.remove(request);
            }
        });
    }

    /** Cancels every request and download that has not finished yet. */
    public void cancelAll() {
        for (Object o : new ArrayList<Object>(mPending)) {
            if (o instanceof Request) {
                ((Request<?>) o).cancel();
            } else {
                ((DownloadRequest) o).cancel();
            }
        }
    }

    private void download(final int what, final DownloadRequest request, final DownloadListener listener) {
        final File file = new File(request.getFileFolder(), request.getFileName());
        HttpURLConnection conn = null;
        try {
            conn = NoHttp.openConnection(request.getUrl(), RequestMethod.GET);
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + request.getUrl());
            }
            final long total = conn.getContentLengthLong();
            final Headers headers = new Headers(conn.getHeaderFields());
            post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled()) {
                        listener.onStart(what, false, 0, headers, total);
                    }
                }
            });
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            long startTime = System.currentTimeMillis();
            long count = 0;
            int lastProgress = -1;
            byte[] buf = new byte[8192];
            int n;
            try {
                while (!request.isCanceled() && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    count += n;
                    final int progress = total > 0 ? (int) (count * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long speed = count * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!request.isCanceled()) {
                                    listener.onProgress(what, progress, total, speed);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.isCanceled()) {
                file.delete();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel(what);
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(what, file.getAbsolutePath());
                    }
                });
            }
        } catch (final Exception e) {
            file.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    if (request.isCanceled()) {
                        listener.onCancel(what);
                    } else {
                        listener.onDownloadError(what, e);
                    }
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}
