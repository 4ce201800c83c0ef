/*
 * Blurs a bitmap into an ImageView: the chained setters fill public fields, and into() shrinks the
 * fallback bitmap by mode, then blurs it with resource scaled down by the same factor.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import transliteration.BlurUtils;

/**
 * Shows a blurred copy of a picture: the resource is the blur radius, the mode the factor the
 * picture is scaled down by before blurring (1 keeps its size), the fallback the picture itself.
 */
public class ImageLoader {

    public Context context;
    public int resource;
    public int mode = 1;
    public Bitmap fallback;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader setResource(int resource) {
        this.resource = resource;
        return this;
    }

    public ImageLoader setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ImageLoader setFallback(Bitmap fallback) {
        this.fallback = fallback;
        return this;
    }

    public void into(ImageView imageView) {
        Bitmap source = fallback;
        if (mode > 1) {
            // Each side is floored at 1 pixel, so a small bitmap never scales to zero width or
            // height.
            source = Bitmap.createScaledBitmap(fallback, Math.max(1, fallback.getWidth() / mode),
                    Math.max(1, fallback.getHeight() / mode), true);
        }
        // For example, mode 4 turns a 200x100 bitmap into 50x25 and resource 20 into 5; mode 0
        // divides by 1.
        imageView.setImageBitmap(BlurUtils.blurBitmap(source, resource / Math.max(1, mode)));
    }
}
