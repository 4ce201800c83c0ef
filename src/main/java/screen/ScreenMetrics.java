/*
 * Reads the display metrics on every call, so the size matches the screen's current orientation.
 */
package screen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** The screen's size in pixels. */
public class ScreenMetrics {
    public static Point screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
