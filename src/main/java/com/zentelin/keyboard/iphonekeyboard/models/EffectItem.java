/*
 * Immutable holder for one tap effect entry: all four values are set once in the constructor, and
 * the name, preview and zip path are read back through getters.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/** A key tap effect of the online list: id, name, preview image and zip path. */
public class EffectItem {
    private final String id;
    private final String name;
    private final String preview;
    private final String zipPath;

    public EffectItem(String id, String name, String preview, String zipPath) {
        this.id = id;
        this.name = name;
        this.preview = preview;
        this.zipPath = zipPath;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getZipPath() {
        return zipPath;
    }
}
