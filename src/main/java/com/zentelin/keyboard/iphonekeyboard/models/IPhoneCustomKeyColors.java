/*
 * Serializable holder for key colors: base, light and dark fills, each with a matching font color.
 * The six-argument constructor takes the three fills first and then the three fonts in the same
 * order. The copy constructor copies each int field from another instance.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import java.io.Serializable;

public class IPhoneCustomKeyColors implements Serializable {
    public int baseColor;
    public int baseFontColor;
    public int darkColor;
    public int darkFontColor;
    public int lightColor;
    public int lightFontColor;

    public IPhoneCustomKeyColors(int bColor, int lColor, int dColor, int bFontColor, int lFontColor, int dFontColor) {
        baseColor = bColor;
        lightColor = lColor;
        darkColor = dColor;
        baseFontColor = bFontColor;
        lightFontColor = lFontColor;
        darkFontColor = dFontColor;
    }

    /**
     * All fields are ints, so the copy shares no state with its source.
     */
    public IPhoneCustomKeyColors(IPhoneCustomKeyColors keyColor) {
        baseColor = keyColor.baseColor;
        lightColor = keyColor.lightColor;
        darkColor = keyColor.darkColor;
        baseFontColor = keyColor.baseFontColor;
        lightFontColor = keyColor.lightFontColor;
        darkFontColor = keyColor.darkFontColor;
    }
}
