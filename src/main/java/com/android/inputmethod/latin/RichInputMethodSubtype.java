/*
 * Pairs a system subtype with the Locale built from its locale string and names its keyboard
 * layout through SubtypeLocaleUtils. Equality and hashing use the locale and layout name, so two
 * raw subtypes that differ only in other fields count as the same.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.Locale;

/**
 * A keyboard subtype with its locale and the name of its keyboard layout.
 */
public class RichInputMethodSubtype {
    public final InputMethodSubtype mSubtype;
    public final Locale mLocale;

    public RichInputMethodSubtype(final InputMethodSubtype subtype) {
        mSubtype = subtype;
        // Built once here, so getLocale and equals don't parse the locale string again.
        mLocale = SubtypeLocaleUtils.constructLocale(subtype.getLocale());
    }

    public InputMethodSubtype getRawSubtype() {
        return mSubtype;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getKeyboardLayoutSetName() {
        return SubtypeLocaleUtils.getKeyboardLayoutSetName(mSubtype);
    }

    /** The language as the spacebar shows it, for example "English". */
    public String getDisplayName() {
        return SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(mSubtype.getLocale());
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof RichInputMethodSubtype)) {
            return false;
        }
        final RichInputMethodSubtype other = (RichInputMethodSubtype) o;
        // The raw subtype is not compared. For example, two "en_US" qwerty subtypes with different
        // extra values are equal.
        return mLocale.equals(other.mLocale) && getKeyboardLayoutSetName().equals(other.getKeyboardLayoutSetName());
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal objects hash alike.
        return mLocale.hashCode() * 31 + getKeyboardLayoutSetName().hashCode();
    }

    @Override
    public String toString() {
        // Uses the raw locale string, for example "en_US:qwerty", not Locale.toString.
        return mSubtype.getLocale() + ":" + getKeyboardLayoutSetName();
    }
}
