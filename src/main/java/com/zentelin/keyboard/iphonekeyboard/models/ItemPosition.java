/*
 * Mutable holder for one indicator item's pixel bounds, filled field by field by its users.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/**
 * Where one item of a horizontal pager indicator lies, in pixels: the item itself
 * (startPosition..endPosition) and its preview (previewStart..previewEnd).
 */
public class ItemPosition {
    public int startPosition;
    public int endPosition;
    public int previewStart;
    public int previewEnd;
    public int width;
    public int type;
    public boolean selected;
    public Object tag;

    public int getWidth() {
        // The width is computed from the bounds and does not read the width field, so the two can
        // differ.
        return endPosition - startPosition;
    }
}
