/*
 * Builds Locale objects from subtype locale strings and names them in the system language. It also
 * reads the layout name from a subtype's comma-separated extra value, falling back to "qwerty".
 */
package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * Locale strings of subtypes ("en_US") and the keyboard layout a subtype names in its extra
 * value ("KeyboardLayoutSet=qwerty").
 */
public final class SubtypeLocaleUtils {
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    public static final String QWERTY = "qwerty";

    private SubtypeLocaleUtils() {
    }

    public static Locale constructLocale(final String localeString) {
        // The limit of 3 keeps any later underscores in the variant: "a_b_c_d" gives language "a",
        // country "b" and variant "c_d".
        final String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    public static String getSubtypeLocaleDisplayNameInSystemLocale(final String localeString) {
        final Locale locale = constructLocale(localeString);
        final String name = locale.getDisplayName(Locale.getDefault());
        // An empty display name falls back to the raw string; otherwise only the first character
        // is upper-cased.
        return name.isEmpty() ? localeString : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static String getKeyboardLayoutSetName(final InputMethodSubtype subtype) {
        final String extraValue = subtype.getExtraValue();
        if (extraValue != null) {
            for (final String entry : extraValue.split(",")) {
                // The first entry with the key wins. No extra value, or no such entry, gives
                // QWERTY.
                if (entry.startsWith(KEYBOARD_LAYOUT_SET + "=")) {
                    return entry.substring(KEYBOARD_LAYOUT_SET.length() + 1);
                }
            }
        }
        return QWERTY;
    }
}
