/*
 * Serializable background setting: base, light and dark colors, each paired with a font color,
 * plus an optional Drawable image. getBackground returns the image only when the image flag is set
 * and an image exists; otherwise it wraps baseColor in a new ColorDrawable. The Drawable is
 * transient, so a deserialized copy has a null image and falls back to the solid color even if the
 * flag is still true.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class IPhoneCustomBackground implements Serializable {
    public int baseColor;
    public int baseFontColor;
    public transient Drawable backgroundImage;
    public int darkColor;
    public int darkFontColor;
    public int lightColor;
    public int lightFontColor;
    public String name;
    /**
     * Kept apart from backgroundImage so the solid color can be chosen without dropping the image;
     * isBackgroundImage needs both the flag and a non-null image.
     */
    public boolean mIsBackgroundImage;


    /**
     * Copies every field, but the Drawable reference is shared with the source rather than
     * duplicated.
     */
    public IPhoneCustomBackground(IPhoneCustomBackground bg) {
        name = bg.name;
        baseColor = bg.baseColor;
        lightColor = bg.lightColor;
        darkColor = bg.darkColor;
        baseFontColor = bg.baseFontColor;
        lightFontColor = bg.lightFontColor;
        darkFontColor = bg.darkFontColor;
        backgroundImage = bg.backgroundImage;
        mIsBackgroundImage = bg.mIsBackgroundImage;
    }

    /**
     * Leaves backgroundImage null and the image flag false, so getBackground starts with a
     * ColorDrawable of baseColor.
     */
    public IPhoneCustomBackground(String name, int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.name = name;
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    public Drawable getBackground() {
        return (!mIsBackgroundImage || backgroundImage == null) ? new ColorDrawable(baseColor) : backgroundImage;
    }

    public boolean isBackgroundImage() {
        return backgroundImage != null && mIsBackgroundImage;
    }

    public void setBackgroundImage(Drawable image) {
        backgroundImage = image;
        mIsBackgroundImage = true;
    }

    /**
     * Clears only the flag and keeps the stored Drawable, so getBackground returns the solid color
     * while the image stays referenced.
     */
    public void setBackgroundSolid() {
        mIsBackgroundImage = false;
    }
}
