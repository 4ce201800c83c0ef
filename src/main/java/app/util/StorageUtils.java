/*
 * Builds dictionary paths: the tag en gives the relative file en/en.dict, and the folder is
 * ThemePaths' main path plus /dict.
 */
package app.util;

import android.content.Context;

import storage.ThemePaths;

public class StorageUtils {
    public static String dictFileName(String languageTag) {
        return languageTag + "/" + languageTag + ".dict";
    }

    public static String getDictDirectory(Context context) {
        return ThemePaths.getMainPath() + "/dict";
    }
}
