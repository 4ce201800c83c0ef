package com.zentelin.keyboard.iphonekeyboard.helper;

import app.adapters.ThemeCardAdapter;

import java.util.List;

public class StickerCategory implements ThemeCardAdapter.TreeNode<AddOnTheme> {
    public String name;
    public List<AddOnTheme> stickers;

    public StickerCategory(String name, List<AddOnTheme> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    @Override
    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    @Override
    public int getChildCount() {
        return stickers.size();
    }

    @Override
    public AddOnTheme getChildAt(int position) {
        if (stickers.size() <= position) {
            return null;
        }
        return stickers.get(position);
    }

    public String getName() {
        return name;
    }
}
