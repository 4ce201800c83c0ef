/*
 * An immutable recent-sticker record made by StickerPicker. title holds the full url; iconPath is
 * the part before '*', or the whole url when there is no '*'.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

/**
 * A recently sent sticker as the sticker page lists it: its url ("preview*full" when it has a
 * preview) as the title, its id, and the image shown for it.
 */
public class StickerCategory {
    public final String title;
    public final String id;
    public final String iconPath;
    /**
     * The empty string when the record was stored without a label, because optString returns ""
     * for a missing key.
     */
    public final String label;

    public StickerCategory(String title, String id, String iconPath, String label) {
        this.title = title;
        this.id = id;
        this.iconPath = iconPath;
        this.label = label;
    }
}
