/*
 * Serializable key-shape setting: a style code plus flags for background visibility, background
 * lightness and border visibility. IPhoneCustomThemeScheme reads backgroundVisible and
 * backgroundLight to decide whether font colors come from the key colors or from the background.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import java.io.Serializable;

public class IPhoneCustomKeyShape implements Serializable {
    /**
     * Codes meant for keyStyleSquare; nothing in this class checks that the stored value is one of
     * them.
     */
    public static final int KEY_SHAPE_CIRCLE = 2;
    public static final int KEY_SHAPE_ROUNDED = 1;
    public static final int KEY_SHAPE_SQUARE = 0;
    public boolean backgroundLight;
    public boolean backgroundVisible;
    public boolean borderVisible;
    public int keyStyleSquare;

    public IPhoneCustomKeyShape(boolean bLight, boolean bVisible, int keyStyle, boolean borderVisible) {
        backgroundLight = bLight;
        backgroundVisible = bVisible;
        keyStyleSquare = keyStyle;
        this.borderVisible = borderVisible;
    }

    public IPhoneCustomKeyShape(IPhoneCustomKeyShape keyShape) {
        backgroundLight = keyShape.backgroundLight;
        backgroundVisible = keyShape.backgroundVisible;
        keyStyleSquare = keyShape.keyStyleSquare;
        borderVisible = keyShape.borderVisible;
    }
}
