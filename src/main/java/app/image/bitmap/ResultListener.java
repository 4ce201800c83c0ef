package app.image.bitmap;

import imaging.BitmapProcessor;

/**
 * This is the callback that is needed to process the bitmap
 */
public interface ResultListener {
    /**
     * Implementations receive the processor itself as the result value.
     */
    void onResult(BitmapProcessor result);
}
