/*
 * A mutable row record whose meaning depends on type, as its comment lists.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

/**
 * A row of the keyboard's sticker pager: a header or category title, or a sticker's file path
 * (title), the category id and icon, and the row type (0 sticker or category, 1 header, 2 empty
 * add row, 3 add row).
 */
public class PagerTab {
    public String title;
    public String id;
    public String iconPath;
    /**
     * Selects how title, id and iconPath are read. Values other than 0 to 3 have no meaning given
     * here.
     */
    public int type;
}
