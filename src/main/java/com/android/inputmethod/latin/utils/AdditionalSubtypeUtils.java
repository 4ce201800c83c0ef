/*
 * Converts between the stored subtype string and InputMethodSubtype objects. getLayoutMap parses
 * the string into an ordered locale-to-layout map, createAdditionalSubtypesArray turns each entry
 * into a subtype through createAsciiEmojiCapableAdditionalSubtype, and createPrefSubtypes with
 * getPrefSubtype writes subtypes back. The layout travels in the subtype's extra value, which
 * SubtypeLocaleUtils.getKeyboardLayoutSetName reads, so both classes depend on the same
 * "KeyboardLayoutSet=" key.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The enabled subtypes as they are stored: "locale:layout" entries separated by ';', for example
 * "en_US:qwerty;fr:azerty".
 */
public final class AdditionalSubtypeUtils {
    public static final String PREF_SUBTYPE_SEPARATOR = ";";
    public static final String LOCALE_AND_LAYOUT_SEPARATOR = ":";

    private AdditionalSubtypeUtils() {
    }

    /**
     * The id is the hash of "locale:layout", so the same pair always gets the same id. For
     * example, "fr" with "azerty" hashes "fr:azerty" and gets the extra value
     * "KeyboardLayoutSet=azerty,AsciiCapable,EmojiCapable,isAdditionalSubtype".
     */
    public static InputMethodSubtype createAsciiEmojiCapableAdditionalSubtype(final String localeString,
            final String keyboardLayoutSetName) {
        final String extraValue = SubtypeLocaleUtils.KEYBOARD_LAYOUT_SET + "=" + keyboardLayoutSetName
                + ",AsciiCapable,EmojiCapable,isAdditionalSubtype";
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeNameResId(R.string.app_name)
                .setSubtypeLocale(localeString)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue(extraValue)
                .setIsAuxiliary(false)
                .setOverridesImplicitlyEnabledSubtype(false)
                .setSubtypeId((localeString + LOCALE_AND_LAYOUT_SEPARATOR + keyboardLayoutSetName).hashCode())
                .setIsAsciiCapable(true)
                .build();
    }

    /**
     * Inverse of one stored entry; a subtype whose extra value names no layout is written with
     * "qwerty".
     */
    public static String getPrefSubtype(final InputMethodSubtype subtype) {
        return subtype.getLocale() + LOCALE_AND_LAYOUT_SEPARATOR
                + SubtypeLocaleUtils.getKeyboardLayoutSetName(subtype);
    }

    /**
     * Null and empty arrays give ""; otherwise entries are joined with ';' in array order.
     */
    public static String createPrefSubtypes(final InputMethodSubtype[] subtypes) {
        if (subtypes == null || subtypes.length == 0) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (final InputMethodSubtype subtype : subtypes) {
            if (sb.length() > 0) {
                sb.append(PREF_SUBTYPE_SEPARATOR);
            }
            sb.append(getPrefSubtype(subtype));
        }
        return sb.toString();
    }

    /** Entries without a layout are skipped. */
    public static InputMethodSubtype[] createAdditionalSubtypesArray(final String prefSubtypes) {
        // The array is sized from the parsed map, so skipped and duplicate entries leave no null
        // slots.
        final Map<String, String> layouts = getLayoutMap(prefSubtypes);
        final InputMethodSubtype[] subtypes = new InputMethodSubtype[layouts.size()];
        int i = 0;
        for (final Map.Entry<String, String> entry : layouts.entrySet()) {
            subtypes[i++] = createAsciiEmojiCapableAdditionalSubtype(entry.getKey(), entry.getValue());
        }
        return subtypes;
    }

    /** The layout of each stored locale, in the stored order. */
    public static Map<String, String> getLayoutMap(final String prefSubtypes) {
        final Map<String, String> layouts = new LinkedHashMap<>();
        if (TextUtils.isEmpty(prefSubtypes)) {
            return layouts;
        }
        // A duplicate locale keeps its first position but takes the last layout:
        // "en:qwerty;en:dvorak" gives {en=dvorak}. Anything after a second ':' in an entry is
        // ignored.
        for (final String prefSubtype : prefSubtypes.split(PREF_SUBTYPE_SEPARATOR)) {
            final String[] elems = prefSubtype.split(LOCALE_AND_LAYOUT_SEPARATOR);
            if (elems.length >= 2 && !elems[0].isEmpty() && !elems[1].isEmpty()) {
                layouts.put(elems[0], elems[1]);
            }
        }
        return layouts;
    }
}
