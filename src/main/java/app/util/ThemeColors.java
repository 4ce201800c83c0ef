/*
 * Holds the colors and icon alpha values a keyboard panel paints with, and converts color lists to
 * arrays. defaultColors builds six resource colors followed by a -111 marker, and toIntArray
 * unboxes such a list, dropping the marker when it is last.
 */
package app.util;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeColors {

    // A keyboard panel's palette, filled in from the current theme by the panel that shows it.
    public int textColor;
    public int hintColor;
    public int accentColor;
    public int contentColor;
    public int dimmedColor;
    public int dimmedTextColor;
    public int semiTransparentTextColor;
    public int translucentContentColor;
    public int tabTextColor;
    public int backgroundColor;
    public int childBackgroundColor;
    public int lightBackgroundColor;
    public int darkBackgroundColor;
    public int lightSettingBackground;
    public int darkSettingBackground;
    public int paletteContentColor;
    public int paletteBgColor;
    public int bgColor;
    public int btnColor;
    public int iconColor;
    public int iconPressedColor;
    public int normalColor;
    public int pressedColor;
    /**
     * Alpha defaults are 1 for the selected icon value and 0.5 for the unselected one.
     */
    public float selectedIconAlpha = 1f;
    public float unselectedIconAlpha = 0.5f;

    /**
     * The list must be non-empty, since its last element is read, and a null element throws on
     * unboxing. Example: the six defaults plus the marker form a 7-element list and come back as a
     * 6-element array.
     */
    public static int[] toIntArray(ArrayList<Integer> colors) {
        int length = colors.size();
        int[] palette = new int[length];
        for (int i = 0; i < length; i++) {
            palette[i] = colors.get(i).intValue();
        }
        // A trailing -111 is a marker, not a color
        if (colors.get(colors.size() - 1).intValue() == -111) {
            return Arrays.copyOf(palette, length - 1);
        }
        return palette;
    }

    public static ArrayList<Integer> defaultColors(Context context) {
        ArrayList<Integer> colors = new ArrayList();
        colors.add(Integer.valueOf(context.getResources().getColor(R.color.def_rgb_1)));
        colors.add(Integer.valueOf(context.getResources().getColor(R.color.def_rgb_2)));
        colors.add(Integer.valueOf(context.getResources().getColor(R.color.def_rgb_3)));
        colors.add(Integer.valueOf(context.getResources().getColor(R.color.def_rgb_4)));
        colors.add(Integer.valueOf(context.getResources().getColor(R.color.def_rgb_5)));
        colors.add(Integer.valueOf(context.getResources().getColor(R.color.def_rgb_6)));
        // Appended last, so toIntArray strips it and the resulting array holds exactly the six
        // resource colors.
        colors.add(Integer.valueOf(-111));
        return colors;
    }

}
