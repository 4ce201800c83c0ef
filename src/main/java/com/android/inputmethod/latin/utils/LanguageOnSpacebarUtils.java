/*
 * Picks the spacebar label format from the subtype's locale. No subtype gives FORMAT_TYPE_NONE, a
 * locale without a country such as "fr" gives language only, and "en_US" gives the full locale.
 */
package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.RichInputMethodSubtype;

/**
 * How the spacebar names the language: not at all, by language, or by language and country.
 */
public final class LanguageOnSpacebarUtils {
    public static final int FORMAT_TYPE_NONE = 0;
    public static final int FORMAT_TYPE_LANGUAGE_ONLY = 1;
    public static final int FORMAT_TYPE_FULL_LOCALE = 2;

    private LanguageOnSpacebarUtils() {
    }

    public static int getLanguageOnSpacebarFormatType(final RichInputMethodSubtype subtype) {
        if (subtype == null) {
            return FORMAT_TYPE_NONE;
        }
        return subtype.getLocale().getCountry().isEmpty() ? FORMAT_TYPE_LANGUAGE_ONLY : FORMAT_TYPE_FULL_LOCALE;
    }
}
