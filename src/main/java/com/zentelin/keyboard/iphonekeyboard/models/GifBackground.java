/*
 * Holds one animated background entry: the four strings are fixed at construction, while
 * downloaded can change afterwards.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/**
 * An animated keyboard background of the online list: its preview GIF, name, small and big GIF
 * paths on the content server, and whether it is on this phone.
 */
public class GifBackground {
    private final String preview;
    private final String name;
    private final String smallPreview;
    private final String bigPreview;
    /**
     * This is public and non-final, so callers can mark the entry as downloaded in place without
     * building a new object.
     */
    public boolean downloaded;

    public GifBackground(String preview, String name, String smallPreview, String bigPreview, boolean downloaded) {
        this.preview = preview;
        this.name = name;
        this.smallPreview = smallPreview;
        this.bigPreview = bigPreview;
        this.downloaded = downloaded;
    }

    public String getPreview() {
        return preview;
    }

    public String getName() {
        return name;
    }

    public String getSmallPreview() {
        return smallPreview;
    }

    public String getBigPreview() {
        return bigPreview;
    }
}
