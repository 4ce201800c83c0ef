/*
 * Replacement for PRDownloader (com.mindorks.android:prdownloader), which is not served: the
 * download API the app calls, downloading for real over HttpURLConnection on a background thread,
 * with pause, resume and cancel, and reporting on the main thread.
 */
package com.downloader;

public class Error {
    private final boolean serverError;
    private final boolean connectionError;
    private final String message;

    public Error(boolean serverError, boolean connectionError, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public String getMessage() {
        return message;
    }
}
