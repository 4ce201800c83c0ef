/*
 * Chooses the app's storage root. getDefaultStorageType stores the chosen directory in that
 * constant's root field and returns the constant, and getRootFileObject returns that field, so it
 * is null until a root has been assigned.
 */
package com.dortalor.boilerplate.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: shared external storage while it is mounted, else internal.
 */
public enum DeviceStorageType {
    EXTERNAL,
    INTERNAL;

    public File root;

    public static DeviceStorageType getDefaultStorageType(Context context) {
        File external = context.getExternalFilesDir(null);
        if (external != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            EXTERNAL.root = external;
            return EXTERNAL;
        }
        INTERNAL.root = context.getFilesDir();
        return INTERNAL;
    }

    public File getRootFileObject() {
        return root;
    }
}
