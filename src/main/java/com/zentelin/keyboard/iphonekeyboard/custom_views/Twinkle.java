/*
 * Holds the settings of one twinkle effect, given once to the constructor and kept in final
 * fields, so changing any of them needs a new instance.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The twinkle-screen effect: copies of a star bitmap, each starSize pixels, that twinkle for
 * duration milliseconds, at most maxStars at a time, over the views of a layout.
 */
public class Twinkle {
    private final View anchor;
    private final Bitmap star;
    private final int duration;
    private final int maxStars;
    private final int starSize;
    private final RelativeLayout layout;

    /**
     * Keeps the bitmap and the views by reference, not as copies, so later changes the caller
     * makes to them are seen here.
     */
    public Twinkle(View anchor, Bitmap star, int duration, int maxStars, int starSize, RelativeLayout layout) {
        this.anchor = anchor;
        this.star = star;
        this.duration = duration;
        this.maxStars = maxStars;
        this.starSize = starSize;
        this.layout = layout;
    }
}
