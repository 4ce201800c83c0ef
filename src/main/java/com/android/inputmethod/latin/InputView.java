/*
 * Keeps, as one static value shared by all views, the colour of the finger's trail;
 * updateSwipeColor overwrites it and getSwipeColor reads it back.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of the keyboard's window. It keeps the colour of the finger's trail over the keys,
 * which the advanced settings choose.
 */
public class InputView extends LinearLayout {
    /**
     * Alpha 160 of 255 makes the default trail a partly transparent blue.
     */
    private static int sSwipeColor = Color.argb(160, 0, 122, 255);

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void updateSwipeColor(int color) {
        sSwipeColor = color;
    }

    public static int getSwipeColor() {
        return sSwipeColor;
    }
}
