/*
 * Answers, for a locale string, whether a downloaded dictionary is needed and present, starts its
 * download, and lists the keyboard layouts the language offers. All methods are static. The layout
 * table is the only state; it is built on first use and guarded by the class lock.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.services_receivers.IPhoneDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dictionaries and keyboard layouts of each language. English is built in; every other
 * language downloads its dictionary through IPhoneDownloadService into
 * StorageUtils.getDictDirectory(), as &lt;name&gt;/&lt;name&gt;.
 */
public final class DictionaryManager {
    private static Map<String, List<String>> layoutsByLanguage;

    private DictionaryManager() {
    }

    public static String getDictionaryName(Context context, String locale) {
        // Example: "fr_FR" gives "main_fr_fr", which names both the folder and the file inside it.
        return "main_" + locale.toLowerCase();
    }

    public static boolean isDictionaryNeeded(Context context, String locale) {
        // Any locale beginning with "en" in any case, such as "en_GB", needs no download.
        return !locale.toLowerCase().startsWith("en");
    }

    public static boolean isDictionaryInstalled(Context context, String locale) {
        final String name = getDictionaryName(context, locale);
        return new File(StorageUtils.getDictDirectory(context), name + "/" + name).exists();
    }

    public static boolean isAvailable(Context context, String locale) {
        return !isDictionaryNeeded(context, locale) || isDictionaryInstalled(context, locale);
    }

    public static void installDictionary(Context context, String locale) {
        // The locale travels under the extra key "local". Completion is not tracked here, so
        // callers check again with isDictionaryInstalled.
        context.startService(new Intent(context, IPhoneDownloadService.class).putExtra("local", locale));
    }

    /**
     * The layout names a language offers, in upper case, read once from R.array.language_layouts
     * ("language:LAYOUT,LAYOUT" entries); languages without an entry offer QWERTY.
     */
    public static synchronized List<String> getLayouts(Context context, String locale) {
        if (layoutsByLanguage == null) {
            layoutsByLanguage = new HashMap<>();
            for (String entry : context.getResources().getStringArray(R.array.language_layouts)) {
                final String[] parts = entry.split(":");
                // Every entry must contain a colon, or parts[1] throws. The text after the colon
                // is split on commas.
                layoutsByLanguage.put(parts[0], Arrays.asList(parts[1].split(",")));
            }
        }
        // Only the part before the first underscore is looked up, so "de_CH" uses the "de" entry.
        // A fresh list is returned, so callers may change it without touching the table.
        final List<String> layouts = layoutsByLanguage.get(locale.split("_")[0]);
        return new ArrayList<>(layouts != null ? layouts : Arrays.asList("QWERTY"));
    }

    /** Drops the layouts read by getLayouts. */
    public static synchronized void release() {
        // The next getLayouts call reads the resource array again.
        layoutsByLanguage = null;
    }
}
