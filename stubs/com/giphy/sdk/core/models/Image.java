/*
 * Stand-in for the Giphy core SDK (1.0.2 is served, but it calls Giphy's own server, which
 * can't be had here): the calls the keyboard makes, answered by the content stand-in.
 */
package com.giphy.sdk.core.models;

/** One rendition of a GIF: its address and size. */
public class Image {
    private final String gifUrl;
    private final int width;
    private final int height;

    public Image(String gifUrl, int width, int height) {
        this.gifUrl = gifUrl;
        this.width = width;
        this.height = height;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
