/*
 * Remembers the last locale, so the app-wide language is written only when it changes.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.util.Locale;

import app.util.ThemeSettings;

/**
 * Keeps the language of the loaded keyboard as the app's current language, which the sticker
 * suggestions and cool fonts read.
 */
public final class KeyboardStateTracker {
    private Locale mLocale;

    public void setLocale(final Locale locale, final Context context) {
        // A repeated locale writes nothing. The first call always writes, because mLocale starts
        // null. Both stores get the lower-cased locale text, so en_US becomes en_us.
        if (locale.equals(mLocale)) {
            return;
        }
        mLocale = locale;
        MyKeyboardApplication.setCurrentLanguage(context, locale.toString().toLowerCase());
        ThemeSettings.writeCurrentLanguage(context, locale.toString().toLowerCase());
    }
}
