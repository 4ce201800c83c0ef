/*
 * A thin static wrapper that loads a drawable through ContextCompat, resolved against the given
 * context's theme.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** The app's drawables by resource id. */
public final class ResourceDrawables {
    private ResourceDrawables() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
