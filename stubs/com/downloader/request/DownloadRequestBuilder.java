/*
 * Replacement for PRDownloader (com.mindorks.android:prdownloader), which is not served: the
 * download API the app calls, downloading for real over HttpURLConnection on a background thread,
 * with pause, resume and cancel, and reporting on the main thread.
 */
package com.downloader.request;

/**
 * Takes no headers, tag, priority, timeouts or user agent, which the library's builder offers.
 */
public class DownloadRequestBuilder {
    final String url;
    final String dirPath;
    final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
