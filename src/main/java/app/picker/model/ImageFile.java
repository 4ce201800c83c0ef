/*
 * Serializable so it can travel inside the serialized picker config; DEFAULT has a null path and
 * is not a video.
 */
package app.picker.model;

import java.io.Serializable;

/**
 * A file the picker starts with (the builder's addImage); DEFAULT is none.
 */
public class ImageFile implements Serializable {

    public static final ImageFile DEFAULT = new ImageFile(null, false);

    public String path;
    public boolean isVideo;

    public ImageFile(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }
}
