/*
 * Holds one text sticker style in public mutable fields that are mirrored by getters. The colour
 * strings are stored unparsed, so a malformed colour only shows up where a caller parses it.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/**
 * One style of a text sticker: the font file in the text sticker font folder and the colours of
 * the letters and their outline ("#rrggbb" or "#aarrggbb").
 */
public class TextStickerItem {
    public String fontName;
    public String textColor;
    public String strokeColor;

    public TextStickerItem(String fontName, String textColor, String strokeColor) {
        this.fontName = fontName;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
    }

    public String getFontName() {
        return fontName;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getStrokeColor() {
        return strokeColor;
    }
}
