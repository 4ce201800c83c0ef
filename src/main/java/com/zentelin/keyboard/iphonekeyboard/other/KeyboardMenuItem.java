/*
 * An immutable menu entry whose values are fixed at construction and read through getters.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

/** An entry of the keyboard menu: its title, icon and the key code its tap sends. */
public class KeyboardMenuItem {
    private final String title;
    private final int iconRes;
    /**
     * The key code that tapping this entry sends; this class does nothing with it itself.
     */
    private final int code;

    public KeyboardMenuItem(String title, int iconRes, int code) {
        this.title = title;
        this.iconRes = iconRes;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getCode() {
        return code;
    }
}
