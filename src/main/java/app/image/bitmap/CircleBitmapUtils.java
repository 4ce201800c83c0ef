/*
 * Draws a bitmap into a new ARGB_8888 bitmap of the same size through a circular clip, leaving
 * pixels outside the circle transparent.
 */
package app.image.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Utility that clips a bitmap to a circle
 */
public final class CircleBitmapUtils {

    public static Bitmap toCircle(final Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path path = new Path();
        // Integer halves: a 101×60 bitmap gets center (50,30) and radius 30, the circle fitted to
        // the shorter side.
        path.addCircle((float) (w / 2), (float) (h / 2), (float) (Math.min(w / 2, h / 2)), Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
