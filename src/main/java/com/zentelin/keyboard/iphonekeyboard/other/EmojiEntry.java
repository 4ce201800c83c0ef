/*
 * A plain data holder for one emoji cell, with public fields and setters that write them directly.
 * getText falls back to the emoji, so an entry built from a label alone types that label. resNames
 * and category stay null and 0 unless the builder that made the entry fills them.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import java.util.List;

/**
 * One emoji of an emoji page: the emoji shown, the text it types, the drawable names of an image
 * emoji (null for a text emoji) and the keyboard of its variants.
 */
public class EmojiEntry {
    /** 0 for an emoji without variants; otherwise a long press opens category. */
    public int kind;
    public CharSequence emoji;
    public CharSequence text;
    public String description;
    public List<String> resNames;
    /** The variants' popup keyboard resource, 0 for none. */
    public int category;

    /**
     * Writes the kind field; the two names refer to the same value.
     */
    public void setType(int kind) {
        this.kind = kind;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmoji(CharSequence emoji) {
        this.emoji = emoji;
    }

    public CharSequence getEmoji() {
        return emoji;
    }

    /** The typed text; the emoji itself when no other output is given. */
    public CharSequence getText() {
        return text != null ? text : emoji;
    }

    public List<String> getResNames() {
        return resNames;
    }

    public int getCategory() {
        return category;
    }
}
