/*
 * Static work queue in which enqueue adds to pending, and scaleAndProcess scales each pending
 * bitmap to a square thumbnail, runs its filter and appends it to processed, which it returns.
 * Pending is not emptied there, so only reset separates batches; calling twice appends the same
 * entries again.
 */
package app.image.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import com.zentelin.keyboard.iphonekeyboard.R;

/**
 * Cache helper to scale and process queued bitmaps
 */
public final class ImageCache {

    public static List<ImageEntry> pending = new ArrayList<>(10);
    public static List<ImageEntry> processed = new ArrayList<>(10);

    //<editor-fold desc="Static">
    public static void enqueue(ImageEntry entry) {
        pending.add(entry);
    }

    public static void reset() {
        // New lists replace the old ones, so lists returned earlier keep their contents.
        pending = new ArrayList<>();
        processed = new ArrayList<>();
    }

    public static List<ImageEntry> scaleAndProcess(Context context) {
        for (ImageEntry entry : pending) {
            // The pixel dimension is truncated to int for both sides, so non-square bitmaps are
            // stretched into a square.
            float scale = context.getResources().getDimension(R.dimen.thumbnail_size);
            entry.bitmap = Bitmap.createScaledBitmap(entry.bitmap, (int) scale, (int) scale, false);
            entry.bitmap = entry.processor.apply(entry.bitmap);
            processed.add(entry);
        }
        //Return the result to the caller
        return processed;
    }
    //</editor-fold>
}
