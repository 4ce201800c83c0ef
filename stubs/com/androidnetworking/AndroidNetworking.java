/*
 * Replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is
 * not served: the file download API the app calls, downloading for real over HttpURLConnection on
 * a background thread and reporting on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Only download is offered here; the library's initialize, cancel and other request methods are
 * absent.
 */
public class AndroidNetworking {
    private AndroidNetworking() {
    }

    /** A download of url into dirPath/fileName. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
