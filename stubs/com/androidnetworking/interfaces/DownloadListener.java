/*
 * Replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is
 * not served: the file download API the app calls, downloading for real over HttpURLConnection on
 * a background thread and reporting on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
