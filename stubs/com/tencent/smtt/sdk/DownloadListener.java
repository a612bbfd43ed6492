package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent TBS (X5) DownloadListener; the same callback as android.webkit's.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
