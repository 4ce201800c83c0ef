/*
 * Plain holder of a keyboard skin's name, title, background, type and enabled flag, exposed
 * through the SkinInfo interface.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import com.zentelin.keyboard.iphonekeyboard.listener.SkinInfo;

public class KeyboardItem implements SkinInfo {
    public String title;
    public String name;
    public String background;
    public String type;
    public boolean enabled;

    /**
     * The constructor takes name before title, the reverse of the field order.
     */
    public KeyboardItem(String name,
                        String title,
                        String background,
                        String type,
                        boolean enabled){
        this.title = title;
        this.name = name;
        this.background = background;
        this.type = type;
        this.enabled = enabled;
    }

    /**
     * The SkinInfo key is the type and the URL is the title, so getKey and getType return the same
     * value and getUrl follows setTitle.
     */
    @Override
    public String getKey() {
        return type;
    }

    @Override
    public String getUrl() {
        return title;
    }
    public void setBackground(String background) {
        this.background = background;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getBackground() {
        return background;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }
}
