/*
 * Gathers a keyboard theme's visual and behaviour settings into one mutable holder: drawables for
 * key kinds and panels, sizes and paddings as ints, feature toggles, and grouped sub-objects for
 * button states, action-key images, text colours, icons, shift states, an indicator, tabs and a
 * colour scheme. Nothing here computes anything; callers fill and read the fields directly. Only
 * colorScheme, tileMode, isEnabled and a few counters start with explicit values. Every other
 * reference field starts null, so readers must check before use.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class KeyboardTheme {

    public Drawable backgroundName;
    public String fontFile;
    public String fontStyle;
    public String fontPath;
    public String themeName;
    public String themeId;
    public boolean isDarkTheme;
    /**
     * The only boolean given an explicit default, so a new theme counts as enabled until a caller
     * clears it.
     */
    public boolean isEnabled = true;
    /**
     * Boxed Booleans, so each of these five toggles can be null as well as true or false; unboxing
     * a null one into a boolean throws NullPointerException.
     */
    public Boolean autoCapEnabled;
    public Boolean popupEnabled;
    public Boolean vibrateEnabled;
    public Boolean soundEnabled;
    public Boolean shadowEnabled;
    public ArrayList<Integer> fontNames;
    public float cornerScale;
    public int keyRadius;
    public int toolbarHeight;
    public int keyHeight;
    public int keyWidth;
    public int keyColumns;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    /**
     * The explicit zeros here and below equal Java's int default, so these counters behave like
     * the other ints until set.
     */
    public int minKeys = 0;
    public int keyRows;
    public int keyHintSize;
    public int keyTextSize;
    public int keyGap;
    public int rowSpacing;
    public int keySpacing;
    public int maxKeys;
    public int maxKeyCount = 0;
    public int minSize = 0;
    public int maxSize = 0;
    public String themeLabel;
    /**
     * Defaults to MIRROR, so a shader built from this value reflects the image at each repeat
     * unless the theme replaces it.
     */
    public Shader.TileMode tileMode = Shader.TileMode.MIRROR;
    public Drawable panelBackground;
    public Drawable popupBackground;
    public Drawable bottomBarBackground;
    public Drawable toolbarBackground;
    public Drawable deleteBackground;
    public Drawable keyShadow;
    public Drawable emojiBackground;
    public Drawable suggestionBackground;
    public Drawable enterBackground;
    public Drawable shiftBackground;
    public Drawable spaceBackground;
    public Drawable keyPressed;
    public Drawable keyBackground;
    public Drawable numberKeyBackground;
    public Drawable functionKeyBackground;
    public Drawable candidateBackground;
    public ButtonDrawables buttonDrawables;
    public KeyImages keyImages;
    public TextColors textColors;
    public IconStyle iconStyle;
    public CandidateStyle candidateStyle;
    public Indicator indicator;
    public TabStyle tabStyle;
    /**
     * The only sub-object created eagerly, so reads through colorScheme work even on a theme that
     * set nothing else.
     */
    public ColorScheme colorScheme = new ColorScheme();

    /**
     * One drawable per action the enter key can show; nothing here chooses among them, so the
     * caller reads the field it needs.
     */
    public static class KeyImages {
        public Drawable enter;
        public Drawable go;
        public Drawable search;
        public Drawable send;
        public Drawable next;
        public Drawable done;
    }

    public static class ButtonDrawables {
        public Drawable primaryState;
        public Drawable secondaryState;
        public Drawable secondaryStateCopy;
        public Drawable primaryStateCopy;
        public Drawable secondaryStateAlt;
        public Drawable secondaryStateCopy2;
    }

    public static class TextColors {
        public ColorStateList labelColors;
        public ColorStateList fontColors;
        public ColorStateList fontColorsAlt;
        public ColorStateList labelColorsAlt;
        public ColorStateList fontColorsCopy;
    }

    public static class IconStyle {
        public int fontColor;
        public int iconColor;
        public Drawable backgroundDrawable;
    }

    /**
     * Holds three shift-key drawables, one each for the normal, pressed and locked states.
     */
    public static class CandidateStyle {
        public Drawable shiftNormal;
        public Drawable shiftPressed;
        public Drawable shiftLocked;
    }

    public static class Indicator {
        public Drawable drawable;
        public int popupFont;
    }

    /**
     * The ColorStateList resolves a text colour from the view's current state, such as pressed or
     * selected, rather than holding one fixed colour.
     */
    public static class TabStyle {
        public Drawable background;
        public Drawable stateBackground;
        public ColorStateList textColors;
    }

    public static class ColorScheme {
        public int color1 = -617694;
        public int color2 = -1;
        public int color3 = -1118482;
        public int color4 = -14538184;
        public int color5 = -1;
        public int color6 = -14540254;
        public int color7 = -14540254;
        public int color8 = -1;
    }
}
