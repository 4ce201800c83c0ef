/*
 * Mutable holder filled through its setters. The width and height stay 0 and the JSON stays null
 * until they are set.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/** One item of a DIY key or effect list: its JSON text and its size in pixels ("w", "h"). */
public class ThemeData {
    private String json;
    private int width;
    private int height;

    public void setJson(String json) {
        this.json = json;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
