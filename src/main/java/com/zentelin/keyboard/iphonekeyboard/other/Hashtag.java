/*
 * An immutable wrapper around one hashtag string. fromString does no parsing, so any text, null
 * included, comes back unchanged.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

/** A hashtag of the sticker search, stored as its text. */
public class Hashtag {
    private final String text;

    public Hashtag(String text) {
        this.text = text;
    }

    /** A stored hashtag back from its text. */
    public static Hashtag fromString(String text) {
        return new Hashtag(text);
    }

    public String getText() {
        return text;
    }
}
