/*
 * Serializable record of one saved theme slot: indices for background, key color, label colors and
 * shape, transparency values, solid colors, and LED effect settings (type, speed, angle, color
 * range, tile mode and a color list). The no-argument constructor ends by calling removeTheme, so
 * a fresh slot starts marked deleted, with -1 indices, a null description and the color list from
 * ThemeColors.defaultColors. updateTheme and enableTheme attach a description and clear isDeleted,
 * and removeTheme puts the fields back to their unused values. description is transient, so after
 * deserialization it is null even when isDeleted is false.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.graphics.Shader;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import app.util.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;

public class IPhoneCustomSlot implements Serializable {
    /**
     * List of color ints; each removeTheme call replaces it with ThemeColors.defaultColors built
     * from MyKeyboardApplication.mContext.
     */
    public ArrayList<Integer> al_rbg_colors;
    public int bg_color;
    /**
     * Neither constructor nor removeTheme assigns this, so it stays null unless it is set
     * directly.
     */
    public IPhoneCustomThemeScheme cts;
    public transient IPhoneInstalledThemeDescription description;
    public int font_color;
    public int func_font_color;
    public String gif_bg_path;
    public boolean hasImage;
    /**
     * The value -1 means no choice has been made; removeTheme sets this and the other index fields
     * to -1.
     */
    public int indexBackground;
    public int indexFuncKeyLabelColor;
    public int indexKeyColor;
    public int indexKeyLabelColor;
    public int indexKeyShape;
    public boolean isDeleted;
    public int key_color;
    public Shader.TileMode led_effect_mode;
    public int led_effect_speed;
    /**
     * Resets to 0 in removeTheme, while transparency resets to -1, so the two fields use different
     * unused values.
     */
    public int top_transparancy;
    public int topBarColor;
    public int topMenuColor;
    public int transparency;
    public int led_effect_type;
    public int led_effect_color_range;
    public int led_effect_angle;

    /**
     * Sets the LED defaults, then removeTheme assigns the same values again and also fills every
     * index field, so the result equals a removed slot.
     */
    public IPhoneCustomSlot() {
        gif_bg_path = "";
        bg_color = 0;
        font_color = 0;
        key_color = 0;
        func_font_color = 0;
        this.led_effect_type = 0;
        this.led_effect_speed = 20;
        this.led_effect_color_range = 50;
        this.led_effect_angle = 0;
        this.led_effect_mode = Shader.TileMode.MIRROR;
        removeTheme();
    }

    /**
     * Defaults are assigned first and then overwritten by the arguments, so the final state comes
     * entirely from the parameters. isDeleted is forced to false, and cts is left null.
     * al_rbg_colors keeps the caller's list reference, so later changes to that list show through.
     * In the parameter order, angle comes before color range.
     */
    public IPhoneCustomSlot(String gif_bg_path, int indexBackground, boolean hasImage, int indexKeyColor, int indexKeyLabelColor, int indexKeyShape, int transparency, int top_transparancy, IPhoneInstalledThemeDescription description, int bg_color, int font_color, int key_color, int func_font_color, int indexFuncKeyLabelColor, int topBarColor, int topMenuColor, int led_effect_type, int led_effect_speed, int led_effect_angle, int led_effect_color_range, Shader.TileMode led_effect_mode, ArrayList<Integer> al_rbg_colors) {
        this.gif_bg_path = "";
        this.bg_color = 0;
        this.font_color = 0;
        this.key_color = 0;
        this.func_font_color = 0;
        this.led_effect_type = 0;
        this.led_effect_speed = 20;
        this.led_effect_color_range = 50;
        this.led_effect_angle = 0;
        this.led_effect_mode = Shader.TileMode.MIRROR;
        this.gif_bg_path = gif_bg_path;
        this.indexBackground = indexBackground;
        this.hasImage = hasImage;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyLabelColor = indexKeyLabelColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;
        this.top_transparancy = top_transparancy;
        this.description = description;
        this.isDeleted = false;
        this.bg_color = bg_color;
        this.font_color = font_color;
        this.key_color = key_color;
        this.func_font_color = func_font_color;
        this.indexFuncKeyLabelColor = indexFuncKeyLabelColor;
        this.topBarColor = topBarColor;
        this.topMenuColor = topMenuColor;
        this.led_effect_type = led_effect_type;
        this.led_effect_speed = led_effect_speed;
        this.led_effect_angle = led_effect_angle;
        this.led_effect_color_range = led_effect_color_range;
        this.led_effect_mode = led_effect_mode;
        this.al_rbg_colors = al_rbg_colors;
    }

    /**
     * Clears isDeleted when a description is attached and leaves all index and color fields as
     * they are.
     */
    public void enableTheme(IPhoneInstalledThemeDescription description) {
        this.description = description;
        this.isDeleted = false;
    }

    public IPhoneInstalledThemeDescription getDescription() {
        return this.description;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    /**
     * Returns the slot to its unused state: the index, transparency and top-color fields become
     * -1, top_transparancy becomes 0, and the solid and LED fields get their defaults. gif_bg_path
     * and cts are not touched.
     */
    public void removeTheme() {
        this.indexBackground = -1;
        this.hasImage = false;
        this.indexKeyColor = -1;
        this.indexKeyLabelColor = -1;
        this.indexKeyShape = -1;
        this.transparency = -1;
        this.top_transparancy = 0;
        this.indexFuncKeyLabelColor = -1;
        this.topBarColor = -1;
        this.topMenuColor = -1;
        this.description = null;
        this.isDeleted = true;
        this.bg_color = 0;
        this.font_color = 0;
        this.key_color = 0;
        this.func_font_color = 0;
        this.led_effect_type = 0;
        this.led_effect_speed = 20;
        this.led_effect_color_range = 50;
        this.led_effect_angle = 0;
        this.led_effect_mode = Shader.TileMode.MIRROR;
        this.al_rbg_colors = ThemeColors.defaultColors(MyKeyboardApplication.mContext);
    }

    /**
     * Changes only background, image flag, key color, shape and transparency; label-color indices,
     * top colors, solid colors and LED fields keep their earlier values. enableTheme runs last, so
     * isDeleted ends up false.
     */
    public void updateTheme(int indexBackground, boolean hasImage, int indexKeyColor, int indexKeyShape, int transparency, IPhoneInstalledThemeDescription description) {
        this.indexBackground = indexBackground;
        this.hasImage = hasImage;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;
        enableTheme(description);
    }
}
