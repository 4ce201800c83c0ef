/*
 * Mutable pair of a key and its display title; the constructor takes the key first, the reverse of
 * the field order.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneKeyValuePair {
    public String title;

    public String key;

    public IPhoneKeyValuePair(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
