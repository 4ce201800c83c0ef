package app.image.bitmap;

import imagefilter.ImageFilter;

/**
 * This is the callback that is needed to process the bitmap
 */
public interface ResultListener {
    /**
     * Implementations receive the processor itself as the result value.
     */
    void onResult(ImageFilter result);
}
