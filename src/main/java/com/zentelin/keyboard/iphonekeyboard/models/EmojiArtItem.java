/*
 * Immutable holder for one emoji art pack entry. All five values are plain strings, so the
 * constructor's argument order (name, preview, bigPreview, zipUrl, plan) must be kept at every
 * call, since a swap still compiles.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/** An emoji art pack of the online list: name, preview images, zip URL and plan ("Free" or not). */
public class EmojiArtItem {
    private final String name;
    private final String preview;
    private final String bigPreview;
    private final String zipUrl;
    private final String plan;

    public EmojiArtItem(String name, String preview, String bigPreview, String zipUrl, String plan) {
        this.name = name;
        this.preview = preview;
        this.bigPreview = bigPreview;
        this.zipUrl = zipUrl;
        this.plan = plan;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getBigPreview() {
        return bigPreview;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getPlan() {
        // The plan is returned as given; comparing it with "Free" is left to callers.
        return plan;
    }
}
