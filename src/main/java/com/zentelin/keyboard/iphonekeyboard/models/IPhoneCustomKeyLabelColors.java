/*
 * Serializable holder for key label colors: base, light and dark colors, each with a font color.
 * The arguments are ordered as three colors followed by three font colors, and the copy
 * constructor copies each int field. IPhoneCustomThemeScheme.getLabelColor reads only baseColor
 * from this object.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import java.io.Serializable;

public class IPhoneCustomKeyLabelColors implements Serializable {
    public int baseColor;
    public int baseFontColor;
    public int darkColor;
    public int darkFontColor;
    public int lightColor;
    public int lightFontColor;

    public IPhoneCustomKeyLabelColors(int bColor, int lColor, int dColor, int bFontColor, int lFontColor, int dFontColor) {
        baseColor = bColor;
        lightColor = lColor;
        darkColor = dColor;
        baseFontColor = bFontColor;
        lightFontColor = lFontColor;
        darkFontColor = dFontColor;
    }

    /**
     * Plain int copy, so later changes to either object do not affect the other.
     */
    public IPhoneCustomKeyLabelColors(IPhoneCustomKeyLabelColors iPhoneCustomKeyLabelColors) {
        baseColor = iPhoneCustomKeyLabelColors.baseColor;
        lightColor = iPhoneCustomKeyLabelColors.lightColor;
        darkColor = iPhoneCustomKeyLabelColors.darkColor;
        baseFontColor = iPhoneCustomKeyLabelColors.baseFontColor;
        lightFontColor = iPhoneCustomKeyLabelColors.lightFontColor;
        darkFontColor = iPhoneCustomKeyLabelColors.darkFontColor;
    }
}
