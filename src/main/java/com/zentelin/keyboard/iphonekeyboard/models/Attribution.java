/*
 * Holds the four strings of one attribution entry; the constructor takes name before title, which
 * is not the field order.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class Attribution {
    public String title;
    public String name;
    public String url;
    public String imageUrl;

    public Attribution(String name, String title, String url, String imageUrl) {
        this.title = title;
        this.name = name;
        this.url = url;
        this.imageUrl = imageUrl;
    }
}
