/*
 * blurBitmap copies the source to a mutable ARGB_8888 bitmap and pulls its pixels into an array.
 * It runs three horizontal-then-vertical boxBlur rounds between that array and a scratch buffer,
 * then writes the result back. boxBlur slides a window of 2·radius + 1 samples along each row or
 * column, and pixelAt maps a line and position to the row-major index.
 */
package transliteration;

import android.graphics.Bitmap;

/**
 * Blurs pictures in memory: three box blur passes each way approximate a Gaussian blur.
 */
public class BlurUtils {

    /**
     * A new bitmap of the same size, blurred by radius pixels; a radius below 1 gives a copy.
     * Returns null for a null or recycled source.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // The source is left untouched, and the mutable copy accepts setPixels later.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // The horizontal pass writes into buffer and the vertical pass writes back into pixels, so
        // after each round the latest result is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One pass along rows (horizontal) or columns, with a running sum per channel. */
    public static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // Positions before the start are clamped to index 0, repeating the edge pixel, so
            // count is always 2·radius + 1.
            for (int i = -radius; i <= radius; i++) {
                int p = pixelAt(in, width, horizontal, line, Math.min(Math.max(i, 0), length - 1));
                // Alpha uses >>> so the top byte stays positive despite the sign bit.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            // Radius 1, one channel, row 0, 30, 60: the first sum is 0 + 0 + 30 = 30, giving 10.
            // Then 0 leaves and 60 enters, sum 90, giving 30. Then 0 leaves and 60 enters again,
            // clamped at the end, sum 150, giving 50.
            for (int i = 0; i < length; i++) {
                int index = horizontal ? line * width + i : i * width + line;
                // Integer division truncates each channel's average.
                out[index] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int outgoing = pixelAt(in, width, horizontal, line, Math.max(i - radius, 0));
                int incoming = pixelAt(in, width, horizontal, line, Math.min(i + radius + 1, length - 1));
                a += (incoming >>> 24) - (outgoing >>> 24);
                r += ((incoming >> 16) & 0xff) - ((outgoing >> 16) & 0xff);
                g += ((incoming >> 8) & 0xff) - ((outgoing >> 8) & 0xff);
                b += (incoming & 0xff) - (outgoing & 0xff);
            }
        }
    }

    public static int pixelAt(int[] pixels, int width, boolean horizontal, int line, int i) {
        return horizontal ? pixels[line * width + i] : pixels[i * width + line];
    }
}
