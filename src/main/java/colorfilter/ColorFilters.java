/*
 * Builds one ColorMatrixColorFilter from four slider values by chaining three matrices in order:
 * saturation first, then a hue rotation, then a contrast scale with a brightness offset. hueMatrix
 * is public, so a caller can use the rotation on its own.
 */
package colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Brightness, contrast, saturation and hue adjustments as one colour filter. Each value runs
 * from -50 to 50, 0 leaving the picture as it is.
 */
public class ColorFilters {

    public static ColorFilter build(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix step = new ColorMatrix();
        // The saturation factor runs from 0 to 2: -50 gives 0 (grey), 0 gives 1 (unchanged) and 50
        // doubles it.
        step.setSaturation(1f + saturation / 50f);
        matrix.postConcat(step);
        // postConcat applies the new matrix after the ones already chained. A hue of -50..50
        // becomes -180..180 degrees.
        matrix.postConcat(hueMatrix(hue * 3.6f));
        float scale = 1f + contrast / 50f;
        // Subtracting 128*(scale-1) keeps mid-grey fixed while contrast stretches around it.
        // Contrast 25 gives scale 1.5 and offset -64, so 128 maps to 128*1.5-64 = 128. Brightness
        // then moves every channel by up to ±100.
        float offset = 128f * (1f - scale) + brightness * 2f;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }

    /** Turns the colours around the grey axis by the angle, keeping their lightness. */
    public static ColorMatrix hueMatrix(float degrees) {
        // At 0 degrees cos is 1 and sin is 0, so the first row reduces to 1,0,0 and the whole
        // matrix is the identity. The three weights sum to 1, so a grey stays grey at any angle.
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * -0.283f, 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }
}
