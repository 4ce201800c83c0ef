/*
 * A scan reports either the images and folders it found or the failure that stopped it.
 */
package loader;

import java.util.List;

import app.picker.model.Folder;
import app.picker.model.PickedImage;

/**
 * Result of an image scan, called on the scanning thread.
 */
public interface ImageLoaderCallback {

    void onImagesLoaded(List<PickedImage> images, List<Folder> folders);

    void onFailed(Throwable throwable);
}
