package app.util;

import android.content.Context;

public final class DisplayUtils {
    /**
     * Convert Dp To Pixel.
     *
     * @param context the context
     * @param dp      the dp
     * @return int
     */
    public static int dpToPx(Context context, double dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 1.5dp at density 3 gives 5.
        return (int) (((double) dp * (double) scale) + 0.5d);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /** Pixels to scaled pixels, rounded as dpToPx rounds. */
    public static int pxToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity + 0.5f);
    }
}
