/*
 * Static helpers that read a keyboard size from the screen metrics or from a dimension resource
 * scaled by a saved ratio. They also read TypedArray values, checking each value's type with
 * peekValue first, so a missing or wrongly typed attribute yields a sentinel of -1 or the caller's
 * default instead of being converted.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.zentelin.keyboard.iphonekeyboard.R;

import app.util.ThemeSettings;

/**
 * Keyboard sizes and typed-array reads where a value may be missing or given as a dimension or
 * as a fraction.
 */
public final class ResourceUtils {
    public static final float UNDEFINED_RATIO = -1.0f;
    public static final int UNDEFINED_DIMENSION = -1;

    private ResourceUtils() {
    }

    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDefaultKeyboardHeight(final Resources res) {
        return res.getDimensionPixelSize(R.dimen.keyboard_height);
    }

    /** The default height scaled by the ratio the resize page saved. */
    public static int getKeyboardHeight(final Context context) {
        // For example, a 260 px default and a ratio of 1.2 give Math.round(312.0) = 312 px.
        return Math.round(getDefaultKeyboardHeight(context.getResources())
                * ThemeSettings.getKeyboardHeightRatio(context));
    }

    public static boolean isFractionValue(final TypedValue value) {
        return value != null && value.type == TypedValue.TYPE_FRACTION;
    }

    public static boolean isDimensionValue(final TypedValue value) {
        return value != null && value.type == TypedValue.TYPE_DIMENSION;
    }

    public static float getFraction(final TypedArray a, final int index, final float defValue) {
        final TypedValue value = a.peekValue(index);
        if (value == null || !isFractionValue(value)) {
            return defValue;
        }
        // A base and parent base of 1 return the raw fraction, so "50%" and "50%p" both give 0.5.
        return a.getFraction(index, 1, 1, defValue);
    }

    public static float getFraction(final TypedArray a, final int index) {
        return getFraction(a, index, UNDEFINED_RATIO);
    }

    public static int getDimensionPixelSize(final TypedArray a, final int index) {
        final TypedValue value = a.peekValue(index);
        // Only a dimension is converted to whole pixels; a missing or otherwise typed value gives
        // UNDEFINED_DIMENSION.
        if (value == null || !isDimensionValue(value)) {
            return UNDEFINED_DIMENSION;
        }
        return a.getDimensionPixelSize(index, UNDEFINED_DIMENSION);
    }

    /** A fraction scales base; a dimension is taken as it is. */
    public static float getDimensionOrFraction(final TypedArray a, final int index, final int base,
            final float defValue) {
        // With a base of 400, "25%" gives 100, while "12dp" gives its pixel size unrounded
        // whatever the base. Any other type falls through to defValue.
        final TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (isFractionValue(value)) {
            return a.getFraction(index, base, base, defValue);
        } else if (isDimensionValue(value)) {
            return a.getDimension(index, defValue);
        }
        return defValue;
    }
}
