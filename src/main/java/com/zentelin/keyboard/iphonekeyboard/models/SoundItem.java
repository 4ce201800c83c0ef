/*
 * Immutable holder for one online list entry. getThumbnailUrl and getDownloadUrl return the stored
 * relative paths unchanged, so callers must join them to the server base themselves.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/**
 * One entry of an online list of sounds, fonts, animations, fallings or sparkles: its name, the
 * path of its preview image and the path of its file, both relative to the content server.
 */
public class SoundItem {
    private final String name;
    private final String preview;
    private final String file;

    public SoundItem(String name, String preview, String file) {
        this.name = name;
        this.preview = preview;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return preview;
    }

    public String getDownloadUrl() {
        return file;
    }
}
