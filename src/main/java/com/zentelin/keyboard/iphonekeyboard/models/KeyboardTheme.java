package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Theme settings and drawables for the keyboard. The nested style groups stay null until assigned,
 * except colorScheme.
 */
public class KeyboardTheme {

    public String backgroundName;
    public String fontFile;
    public String fontStyle;
    public String fontPath;
    public String themeName;
    public String themeId;
    public boolean isDarkTheme;
    /**
     * Themes start enabled unless this is turned off.
     */
    public boolean isEnabled = true;
    /**
     * Boxed so that null can mean "not set". Unboxing a null one throws NullPointerException.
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
     * An explicit zero matches the int default; these stay zero until assigned.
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
     * Starts as MIRROR rather than null, so readers get a tile mode unless it is cleared.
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
     * Created eagerly so the default colours below are present on every new theme.
     */
    public ColorScheme colorScheme = new ColorScheme();

    /**
     * Numbered slots with no fixed meaning here; callers decide which slot is which.
     */
    public static class KeyImages {
        public Drawable image1;
        public Drawable image2;
        public Drawable image3;
        public Drawable image4;
        public Drawable image5;
        public Drawable image6;
    }

    public static class ButtonDrawables {
        public Drawable drawable1;
        public Drawable drawable2;
        public Drawable drawable3;
        public Drawable drawable4;
        public Drawable drawable5;
        public Drawable drawable6;
    }

    public static class TextColors {
        public ColorStateList labelColors;
        public ColorStateList fontColors;
        public ColorStateList fontColorsAlt;
        public ColorStateList labelColorsAlt;
        public ColorStateList fontColorsCopy;
    }

    public static class IconStyle {
        public int height;
        public int width;
        public Drawable drawable;
    }

    public static class CandidateStyle {
        public Drawable drawable1;
        public Drawable drawable2;
        public Drawable drawable3;
    }

    public static class Indicator {
        public Drawable drawable;
        public int size;
    }

    public static class TabStyle {
        public Drawable background;
        public Drawable selectedBackground;
        public ColorStateList textColor;
    }

    /**
     * The defaults apply field by field until overwritten.
     */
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
