/*
 * Stand-in for the Giphy core SDK (1.0.2 is served, but it calls Giphy's own server, which
 * can't be had here): the calls the keyboard makes, answered by the content stand-in.
 */
package com.giphy.sdk.core.models;

/** A GIF found by a search. */
public class Media {
    private final String id;
    private final Images images;

    /**
     * Only an id and images, unlike Giphy's Media, which has many more fields.
     */
    public Media(String id, Images images) {
        this.id = id;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }
}
