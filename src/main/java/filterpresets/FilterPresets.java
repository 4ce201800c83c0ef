/*
 * Each method returns a new ImageFilter built by chaining adjustments, which run in call order
 * because ImageFilter composes them with postConcat. Callers get a fresh, independent filter each
 * time, so changing one leaves the others as they are.
 */
package filterpresets;

import android.content.Context;

import imagefilter.ImageFilter;

/**
 * The photo filters of the image effects list, each a mix of the basic adjustments.
 */
public class FilterPresets {

    /**
     * Contrast 1.2 runs first, then +10 brightness: mid-grey 128 stays 128 and then becomes 138. A
     * vignette of 0.3 lightly darkens the corners.
     */
    public static ImageFilter starLit(Context context) {
        return new ImageFilter().contrast(1.2f).brightness(10).saturation(1.1f).vignette(0.3f);
    }

    public static ImageFilter blueMess(Context context) {
        return new ImageFilter().tint(0.85f, 0.95f, 1.15f).contrast(1.1f);
    }

    public static ImageFilter aweStruckVibe(Context context) {
        return new ImageFilter().saturation(1.4f).contrast(1.15f).tint(1.05f, 0.95f, 1.05f);
    }

    public static ImageFilter limeStutter(Context context) {
        return new ImageFilter().tint(0.95f, 1.1f, 0.85f).saturation(1.2f);
    }

    /**
     * Negative brightness lowers each channel by 20 before the desaturating and cooling steps, and
     * the strongest vignette of the set, 0.5, comes last.
     */
    public static ImageFilter nightWhisper(Context context) {
        return new ImageFilter().brightness(-20).saturation(0.7f).tint(0.9f, 0.9f, 1.1f).vignette(0.5f);
    }

    public static ImageFilter clarendon(Context context) {
        return new ImageFilter().contrast(1.25f).saturation(1.3f).tint(0.95f, 1f, 1.05f);
    }

    public static ImageFilter oldMan(Context context) {
        return new ImageFilter().saturation(0.3f).tint(1.1f, 1f, 0.8f).vignette(0.4f);
    }

    public static ImageFilter mars(Context context) {
        return new ImageFilter().tint(1.2f, 0.9f, 0.75f).contrast(1.1f);
    }

    /**
     * Contrast below 1 flattens the result: 0.9 lifts 0 to 12.8 and lowers 255 to 242.3 around
     * 128.
     */
    public static ImageFilter rise(Context context) {
        return new ImageFilter().brightness(20).tint(1.08f, 1.02f, 0.92f).contrast(0.9f);
    }

    public static ImageFilter april(Context context) {
        return new ImageFilter().brightness(15).saturation(0.9f).tint(1.05f, 0.98f, 1.02f);
    }

    public static ImageFilter amazon(Context context) {
        return new ImageFilter().tint(0.9f, 1.12f, 0.95f).contrast(1.15f);
    }

    public static ImageFilter haan(Context context) {
        return new ImageFilter().contrast(1.3f).tint(1.05f, 1.05f, 0.9f);
    }

    /**
     * Saturation 0 turns the picture grey before contrast is applied; cruz does the same with
     * stronger contrast and +10 brightness.
     */
    public static ImageFilter adele(Context context) {
        return new ImageFilter().saturation(0f).contrast(1.2f);
    }

    public static ImageFilter cruz(Context context) {
        return new ImageFilter().saturation(0f).contrast(1.4f).brightness(10);
    }

    public static ImageFilter metropolis(Context context) {
        return new ImageFilter().saturation(0.5f).contrast(1.3f).brightness(-10);
    }

    public static ImageFilter audrey(Context context) {
        return new ImageFilter().saturation(0.2f).tint(1.1f, 1f, 0.9f).brightness(10);
    }
}
