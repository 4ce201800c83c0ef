/*
 * A mutable picker tab with a title and a list of kaomoji. The alias setters let data that names
 * its fields "name" and "values" fill the same two fields.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the kaomoji picker: its title and its kaomoji.
 */
public class KaomojiCategory {
    public String title;
    /**
     * Starts empty, so getItems never returns null unless a caller assigns null to the public
     * field.
     */
    public List<String> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title as the bundled list names it. */
    public void setName(String name) {
        setTitle(name);
    }

    public List<String> getItems() {
        return items;
    }

    public void setKaomojis(List<String> kaomojis) {
        // The list is copied, so later changes to the caller's list do not reach this tab. A null
        // argument throws NullPointerException.
        this.items = new ArrayList<>(kaomojis);
    }

    /**
     * Another name for setKaomojis, with the same copying.
     */
    public void setValues(List<String> values) {
        setKaomojis(values);
    }
}
