/*
 * Replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is
 * not served: the file download API the app calls, downloading for real over HttpURLConnection on
 * a background thread and reporting on the main thread.
 */
package com.androidnetworking.error;

/**
 * Carries only a code, message and cause; the library's ANError also offers an error detail and an
 * error body.
 */
public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** The HTTP status of a failed response, or 0 when no response came. */
    public int getErrorCode() {
        return errorCode;
    }
}
