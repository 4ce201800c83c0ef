/*
 * Read-only details of a skin: key, URL, background, name and type.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface SkinInfo {


    String getKey();
    String getUrl();
    String getBackground();
    String getName();
    String getType();
}
