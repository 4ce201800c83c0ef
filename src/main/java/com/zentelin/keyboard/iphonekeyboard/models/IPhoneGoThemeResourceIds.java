/*
 * Serializable, package-private set of public fields, mostly int identifiers for a theme's
 * drawables and colors, plus string paths for a font and a sound and a package name. The class has
 * only an empty constructor and no behavior. Every int therefore starts at 0, every string at null
 * and isEdited at false until a field is set directly.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import java.io.Serializable;

class IPhoneGoThemeResourceIds implements Serializable {
    public int backgroundDrawable;
    public int bigNoPreviewKeyLabelColor;
    public int bigNormalKeyLabelColor;
    public int candidateNormalColor;
    /**
     * Stored as path strings, unlike the int identifier fields around it.
     */
    public String font_path;
    public int functionalKeyLabelColor;
    public boolean isEdited;
    public int keyBackgroundFunctionalDrawable;
    public int keyBackgroundFunctionalPressedDrawable;
    public int keyBackgroundNormalDrawable;
    public int keyBackgroundNormalPressedDrawable;
    public int keyBackgroundSpaceDrawable;
    public int keyBackgroundSpacePressedDrawable;
    public int landscapeBackgroundDrawable;
    public int normalKeyLabelColor;
    public int opt_bg_color;
    public int opt_bg_img;
    public int opt_cancel_press;
    public int opt_cancel_up;
    public int opt_fill_color;
    public int opt_fix_press;
    public int opt_fix_up;
    public int opt_full_color;
    public int opt_percent_color;
    public int opt_ram;
    public int opt_status_color;
    public int opt_unfill_color;
    public String packageName;
    public int popupBgDrawable;
    public int previewTextColor;
    public String sound_path;
    public int spaceKeyLabelColor;
    public int spaceLongPressBgDrawable;
    public int swipeColor;
    public int symbolDeleteDrawable;
    public int symbolDoneDrawable;
    public int symbolGoDrawable;
    public int symbolNextDrawable;
    public int symbolReturnDrawable;
    public int symbolSearchDrawable;
    public int symbolSendDrawable;
    public int symbolShiftDrawable;
    public int symbolShiftLockedDrawable;
    public int symbolShiftPressedDrawable;
    public int symbolSpaceDrawable;
    public int topMenuCenterButtonTextColor;
    public int top_battery;
    public int top_bg;
    public int top_boost;
    public int top_cool;
    public int top_emoji;
    public int top_menu;
    public int top_menu_right;
    public int top_menu_right_clean;
    public int top_voice;

    /**
     * Assigns nothing, so callers fill the fields one at a time after construction.
     */
    public IPhoneGoThemeResourceIds() {
    }
}
