/*
 * Walks the app's internal and external cache folders recursively, either summing file lengths for
 * the displayed size or deleting everything inside them. The two top folders themselves are kept.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;

import java.io.File;

import app.util.MemoryUtils;

/** The size of the app's caches and their clean-up, for the settings screen. */
public class CacheHelper {
    /** The size of the internal and external cache folders, e.g. "1.5 MB". */
    public static String getCacheSize(Context context) {
        // getExternalCacheDir() returns null when shared storage is unavailable, and sizeOf counts
        // null as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return MemoryUtils.formatSize(size).format2(" ");
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles() returns null for a folder it can't read, which then adds nothing to the
        // size.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are emptied first because File.delete() fails on a folder that still has
            // entries. Failed deletes are ignored.
            deleteContents(child);
            child.delete();
        }
    }
}
