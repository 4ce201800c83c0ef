/*
 * Each adjustment multiplies a new matrix onto the running ColorMatrix with postConcat, so
 * adjustments apply in the order they are called, and each returns this for chaining. apply draws
 * the source once through that matrix into a new ARGB_8888 bitmap of the same size, then paints
 * the vignette over it, leaving the source bitmap unchanged.
 */
package imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * A photo filter: brightness, contrast and saturation changes and a colour tint, made into one
 * colour matrix, and an optional dark vignette. A new filter changes nothing.
 */
public class ImageFilter {

    public final ColorMatrix matrix = new ColorMatrix();
    public float vignette;

    /** Adds an offset to each channel (-255..255). */
    public ImageFilter brightness(float offset) {
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0}));
        return this;
    }

    /** Scales each channel around mid-grey (1 keeps it). */
    public ImageFilter contrast(float scale) {
        // The offset keeps 128 fixed: scale 1.2 gives an offset of -25.6, so 128 stays 128 and 200
        // becomes 214.4.
        float offset = 128f * (1f - scale);
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
        return this;
    }

    /** 0 is grey, 1 keeps the colours, above 1 makes them stronger. */
    public ImageFilter saturation(float saturation) {
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        matrix.postConcat(saturationMatrix);
        return this;
    }

    /** Multiplies each channel by the colour's channel share (0..1). */
    public ImageFilter tint(float red, float green, float blue) {
        matrix.postConcat(new ColorMatrix(new float[]{
                red, 0, 0, 0, 0,
                0, green, 0, 0, 0,
                0, 0, blue, 0, 0,
                0, 0, 0, 1, 0}));
        return this;
    }

    /** Darkens the corners, 0 (none) to 1 (black corners). */
    public ImageFilter vignette(float strength) {
        // Only stored here; apply draws it after the colour matrix.
        vignette = strength;
        return this;
    }

    /** A filtered copy of the picture. */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        if (vignette > 0) {
            float cx = result.getWidth() / 2f;
            float cy = result.getHeight() / 2f;
            Paint shade = new Paint();
            // The gradient is centred, with a radius of half the diagonal. It stays clear out to
            // 60% of that radius, then ramps to black with alpha vignette times 255 at the
            // corners. For example, 0.5 gives alpha 127, and a 200 by 100 picture has a radius of
            // about 111.8.
            shade.setShader(new RadialGradient(cx, cy, (float) Math.hypot(cx, cy),
                    new int[]{0x00000000, 0x00000000, ((int) (vignette * 255) << 24)},
                    new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), shade);
        }
        return result;
    }
}
