/*
 * Serializable bundle of a complete keyboard look: background, key colors, label and function-key
 * label colors, key shape, transparency, top colors and LED effect settings. The getters derive
 * font colors from these parts. When key backgrounds are visible and transparency is below 70, the
 * font comes from keyColor; otherwise it comes from background. Every getter dereferences its
 * component objects, so those fields must be non-null before any getter is called.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.graphics.Shader;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneCustomFuncKeyLabelColors;

import java.io.Serializable;
import java.util.ArrayList;

public class IPhoneCustomThemeScheme implements Serializable {
    private static final int TRANSPARENCY_VISIBLE = 70;
    public ArrayList<Integer> al_rbg_colors;
    public IPhoneCustomBackground background;
    public IPhoneCustomKeyColors keyColor;
    public IPhoneCustomFuncKeyLabelColors keyFuncLabelColor;
    public IPhoneCustomKeyLabelColors keyLabelColor;
    public IPhoneCustomKeyShape keyShape;
    public int led_effect_angle;
    public int led_effect_color_range;
    public Shader.TileMode led_effect_mode;
    public int led_effect_speed;
    public int led_effect_type;
    public int topColor;
    public int topMenuColor;
    public int top_transparency;
    public int transparency;

    public int getLabelColor() {
        return this.keyLabelColor.baseColor;
    }

    public int getFuncLabelColor() {
        return this.keyFuncLabelColor.baseColor;
    }

    public int getPopupFont() {
        return this.background.lightFontColor;
    }

    /**
     * Example: with a visible key background and transparency 40 this returns
     * keyColor.baseFontColor; at transparency 70 or more it returns background.baseFontColor.
     */
    public int getFunctionalFont() {
        return (this.keyShape.backgroundVisible && this.transparency < 70) ? this.keyColor.baseFontColor : this.background.baseFontColor;
    }

    /**
     * Light key backgrounds take the light font and dark ones the dark font; for example,
     * backgroundLight true with transparency 20 gives keyColor.lightFontColor.
     */
    public int getNormalFont() {
        if (this.keyShape.backgroundVisible && this.transparency < 70) {
            return this.keyShape.backgroundLight ? this.keyColor.lightFontColor : this.keyColor.darkFontColor;
        }
        return this.background.baseFontColor;
    }

    /**
     * Swaps light and dark relative to getNormalFont so pressed keys use the opposite font; unlike
     * getNormalFont, it ignores transparency.
     */
    public int getPressedFont() {
        if (!this.keyShape.backgroundVisible) {
            return this.background.baseFontColor;
        }
        return this.keyShape.backgroundLight ? this.keyColor.darkFontColor : this.keyColor.lightFontColor;
    }

    /**
     * Same light or dark choice as getNormalFont but without the transparency check; hidden key
     * backgrounds fall back to background.lightFontColor instead of baseFontColor.
     */
    public int getMoreNormalFont() {
        if (!this.keyShape.backgroundVisible) {
            return this.background.lightFontColor;
        }
        return this.keyShape.backgroundLight ? this.keyColor.lightFontColor : this.keyColor.darkFontColor;
    }

    /**
     * Pressed counterpart of getMoreNormalFont, with the light and dark key fonts swapped.
     */
    public int getMorePressedFont() {
        if (!this.keyShape.backgroundVisible) {
            return this.background.lightFontColor;
        }
        return this.keyShape.backgroundLight ? this.keyColor.darkFontColor : this.keyColor.lightFontColor;
    }
}
