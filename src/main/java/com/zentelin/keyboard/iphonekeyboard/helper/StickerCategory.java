/*
 * Wraps a name and a list of KeyboardThemeAddOn items as a ThemeCardAdapter tree node whose
 * children are that list.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import app.adapters.ThemeCardAdapter;

import java.util.List;

public class StickerCategory implements ThemeCardAdapter.TreeNode<KeyboardThemeAddOn> {
    public String name;
    public List<KeyboardThemeAddOn> stickers;

    public StickerCategory(String name, List<KeyboardThemeAddOn> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    @Override
    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    @Override
    public int getChildCount() {
        // The list must be non-null, since its size is read directly here and by hasChildren.
        return stickers.size();
    }

    @Override
    public KeyboardThemeAddOn getChildAt(int position) {
        // A position at or past the list size returns null instead of throwing.
        if (stickers.size() <= position) {
            return null;
        }
        return stickers.get(position);
    }

    public String getName() {
        return name;
    }
}
