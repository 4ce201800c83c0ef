package app.image.bitmap;

import android.graphics.Bitmap;

import imagefilter.ImageFilter;

/**
 * This is the class that is needed to process our bitmap with a processor
 */
public class ImageEntry {

    /**
     * Must be set before ImageCache.scaleAndProcess, which scales this bitmap.
     */
    public Bitmap bitmap = null;
    /**
     * Each entry gets its own processor instance.
     */
    public ImageFilter processor = new ImageFilter();
    public String key;
}
