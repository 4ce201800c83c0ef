/*
 * Replacement for PRDownloader (com.mindorks.android:prdownloader), which is not served: the
 * download API the app calls, downloading for real over HttpURLConnection on a background thread,
 * with pause, resume and cancel, and reporting on the main thread.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
