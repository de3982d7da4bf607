/*
 * Small working replacement for nohttp's DownloadRequest: a GET of url into fileFolder/fileName,
 * run by RequestQueue.
 */
package com.yanzhenjie.nohttp.download;

public class DownloadRequest {
    private final String mUrl;
    private final String mFileFolder;
    private final String mFileName;
    private volatile boolean isCanceled;

    public DownloadRequest(String url, String fileFolder, String fileName) {
        mUrl = url;
        mFileFolder = fileFolder;
        mFileName = fileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileFolder() {
        return mFileFolder;
    }

    public String getFileName() {
        return mFileName;
    }

    /** Stops the download; the partial file is deleted and onCancel is called. */
    public void cancel() {
        isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
