/*
 * A static background colour, rewritten by the menu container's pageColors() for every page it
 * shows.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

/**
 * The colours of the keyboard menu's pages, set by the menu container before it shows a page.
 */
public class SettingPageColors {
    public static int background;
}
