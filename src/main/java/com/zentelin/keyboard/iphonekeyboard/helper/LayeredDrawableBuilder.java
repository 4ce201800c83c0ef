/*
 * Builds a key background by wrapping the bitmap in an InsetDrawable. Its margin and reported
 * padding are given in dp, both default to 0, and they are turned into pixels only in build(),
 * using the display density at that time.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * A key drawable from a bitmap, inset from the key's edges and with padding for its label, both
 * in dp.
 */
public class LayeredDrawableBuilder {
    private final Resources resources;
    private final Bitmap bitmap;
    private int insetDp;
    private int paddingDp;

    public LayeredDrawableBuilder(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    public LayeredDrawableBuilder setInset(int insetDp) {
        this.insetDp = insetDp;
        return this;
    }

    public LayeredDrawableBuilder setPadding(int paddingDp) {
        this.paddingDp = paddingDp;
        return this;
    }

    public Drawable build() {
        final float density = resources.getDisplayMetrics().density;
        // Math.round gives the nearest pixel, so 3 dp at density 2.75 is 8.25, which becomes 8 px.
        final int inset = Math.round(insetDp * density);
        final int padding = Math.round(paddingDp * density);
        return new InsetDrawable(new BitmapDrawable(resources, bitmap), inset) {
            @Override
            public boolean getPadding(Rect rect) {
                // The parent fills in the inset plus any padding of the bitmap drawable, and the
                // extra padding is added on every side. Returning true reports padding even when
                // it is 0.
                super.getPadding(rect);
                rect.left += padding;
                rect.top += padding;
                rect.right += padding;
                rect.bottom += padding;
                return true;
            }
        };
    }
}
