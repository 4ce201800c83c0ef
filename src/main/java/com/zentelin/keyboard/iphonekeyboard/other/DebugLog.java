/*
 * Thin static wrappers over android.util.Log: log writes at debug level, while e and error are
 * identical pairs that write at error level, with or without the Throwable.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.util.Log;

/** Debug and error logging through android.util.Log. */
public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
