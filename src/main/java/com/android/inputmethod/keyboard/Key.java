/*
 * Holds one key's code, label and pixel rectangle, plus a pressed flag that picks the drawable
 * state when the key is drawn. Negative codes mark function keys, while enter and space use their
 * character codes.
 */
package com.android.inputmethod.keyboard;

import android.graphics.drawable.Drawable;

/**
 * One key: the code it sends, its label and its place on the keyboard in pixels.
 */
public class Key {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SETTINGS = -6;
    public static final int CODE_SHORTCUT = -7;
    public static final int CODE_LANGUAGE_SWITCH = -10;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_SYMBOL_SHIFT = -13;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_ADD_STICKER = -20;
    public static final int CODE_GIF_SEARCH = -24;
    public static final int CODE_TRANSLATOR = -999;
    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';

    /**
     * An empty state set gives the drawable's default look.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};

    public final int mCode;
    public final String mLabel;
    public final int mX;
    public final int mY;
    public final int mWidth;
    public final int mHeight;
    /**
     * The only mutable field. It chooses the state in selectBackgroundDrawable.
     */
    public boolean mPressed;

    public Key(final int code, final String label, final int x, final int y, final int width, final int height) {
        mCode = code;
        mLabel = label;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isSpacebar() {
        return mCode == CODE_SPACE;
    }

    /** Shift, delete, enter and the keyboard switch keys. */
    public boolean isFunctional() {
        // Every negative code counts, so the symbol, emoji and panel keys get the function
        // background too. Space (32) is not functional.
        return mCode < 0 || mCode == CODE_ENTER;
    }

    public boolean isOnKey(final int x, final int y) {
        // The left and top edges belong to the key, but the right and bottom edges do not. A key
        // at x 0 with width 108 covers 0 to 107, and x 108 falls to its neighbour.
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    /**
     * The background for this key among the three given, set to the key's pressed state: the
     * spacebar's, a function key's or a letter key's.
     */
    public Drawable selectBackgroundDrawable(final Drawable keyBackground, final Drawable functionalKeyBackground,
            final Drawable spacebarBackground) {
        // Space is tested first, then function keys.
        final Drawable background = isSpacebar() ? spacebarBackground
                : isFunctional() ? functionalKeyBackground : keyBackground;
        // The drawable passed in is changed in place. When several keys share it, its state is
        // that of the last key asked, so draw it before asking for the next key.
        background.setState(mPressed ? STATE_PRESSED : STATE_NORMAL);
        return background;
    }
}
