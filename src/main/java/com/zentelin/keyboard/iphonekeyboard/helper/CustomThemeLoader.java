/*
 * Turns the bundled custom_theme_color_schemes.json asset into lists of background, key, key-label
 * and function-key-label colors, and builds a fixed list of key shapes, keeping each list in a
 * static field. Each color loader reads and parses the whole asset by itself, fills its own list,
 * and after that returns the cached list on every later call. Every color list starts with an
 * all-zero placeholder, so JSON entry i sits at list index i + 1. Font colors are not stored per
 * entry: the top-level "white" and "black" colors are parsed once, and each font field picks one
 * of them.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.graphics.Color;

import app.util.ResourceLoader;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomBackground;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyColors;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyLabelColors;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyShape;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneCustomFuncKeyLabelColors;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomThemeLoader {
    /**
     * Each cache stays null until its loader has read the asset text. Callers receive the same
     * list object, so a change made by one caller is seen by every later caller.
     */
    public static List<IPhoneCustomBackground> backgrounds;
    public static List<IPhoneCustomFuncKeyLabelColors> funcKeyLabelColors;
    public static List<IPhoneCustomKeyColors> keyColors;
    public static List<IPhoneCustomKeyLabelColors> keyLabelColors;
    public static List<IPhoneCustomKeyShape> keyShapes = null;

    public static List<IPhoneCustomBackground> loadBackgrounds(final Context context) {
        if (CustomThemeLoader.backgrounds != null) {
            return CustomThemeLoader.backgrounds;
        }
        final String text = ResourceLoader.readText(context, new ResourceLoader.AssetStreamSource(), "custom_theme_color_schemes.json");
        // A failed read returns null and leaves the cache null, so the next call tries the asset
        // again.
        if (text == null) {
            return null;
        }
        CustomThemeLoader.backgrounds = new ArrayList<IPhoneCustomBackground>(19);
        // Placeholder at index 0 with an empty name and zero colors; real backgrounds start at
        // index 1.
        CustomThemeLoader.backgrounds.add(new IPhoneCustomBackground("", 0, 0, 0, 0, 0, 0));
        // Only JSONException is caught. It ends the loop, but the entries added so far stay in the
        // cached list, and later calls return that list as is.
        try {
            final JSONObject jsonObject = new JSONObject(text);
            // If "white" or "black" is missing, the exception comes before any background is
            // added, so only the placeholder is left.
            final int color = Color.parseColor(jsonObject.getString("white"));
            final int color2 = Color.parseColor(jsonObject.getString("black"));
            final JSONArray jsonArray = jsonObject.getJSONArray("backgrounds");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                // "light" falls back to the "dark" string, and "lightFont" falls back to
                // "darkFont". The fallback argument is evaluated first, so an entry without "dark"
                // throws even when "light" is present. Example: an entry with "dark" set to
                // "#222222" and no "light" gets #222222 as both its light and its dark color.
                final String optString = jsonObject2.optString("light", jsonObject2.getString("dark"));
                final String optString2 = jsonObject2.optString("lightFont", jsonObject2.getString("darkFont"));
                // Each font field is compared with the literal "white". That value picks the
                // top-level white color, and any other value, including "black", picks the black
                // color. Argument order is name, then the base, light and dark colors, then the
                // three font colors in the same order.
                CustomThemeLoader.backgrounds.add(new IPhoneCustomBackground(jsonObject2.getString("name"), Color.parseColor(jsonObject2.getString("base")), Color.parseColor(optString), Color.parseColor(jsonObject2.getString("dark")), "white".equals(jsonObject2.getString("baseFont")) ? color : color2 , "white".equals(optString2) ? color : color2 , "white".equals(jsonObject2.getString("darkFont")) ? color : color2));
            }
        }
        catch (JSONException ex) {}
        return CustomThemeLoader.backgrounds;
    }

    public static List<IPhoneCustomFuncKeyLabelColors> loadFuncKeyLabelColors(final Context context) {
        if (CustomThemeLoader.funcKeyLabelColors != null) {
            return CustomThemeLoader.funcKeyLabelColors;
        }
        final String text = ResourceLoader.readText(context, new ResourceLoader.AssetStreamSource(), "custom_theme_color_schemes.json");
        if (text == null) {
            return null;
        }
        CustomThemeLoader.funcKeyLabelColors = new ArrayList<IPhoneCustomFuncKeyLabelColors>(19);
        CustomThemeLoader.funcKeyLabelColors.add(new IPhoneCustomFuncKeyLabelColors(0));
        try {
            final JSONObject jsonObject = new JSONObject(text);
            // "white" and "black" are unused here, but both must be present; if either is missing,
            // the list keeps only its placeholder.
            final int color = Color.parseColor(jsonObject.getString("white"));
            final int color2 = Color.parseColor(jsonObject.getString("black"));
            // Uses the same "keys" array as loadKeyColors and loadKeyLabelColors but keeps only
            // each entry's "base" color, so index i + 1 lines up across these three lists.
            final JSONArray jsonArray = jsonObject.getJSONArray("keys");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                CustomThemeLoader.funcKeyLabelColors.add(new IPhoneCustomFuncKeyLabelColors(Color.parseColor(jsonObject2.getString("base"))));
            }
        }
        catch (JSONException ex) {}
        return CustomThemeLoader.funcKeyLabelColors;
    }

    /**
     * Needs no context or asset. It builds 18 fixed shapes once and caches them, with no
     * placeholder, so index 0 is a real shape. Indices 0–5 have the second flag false and the last
     * flag true, with the first flag alternating true and false over the third values 0, 0, 1, 1,
     * 2, 2. Indices 6–11 (first flag true) and 12–17 (first flag false) have the second flag true,
     * step through the same third values, and alternate the last flag false and true. Reordering
     * these lines changes which shape each index returns.
     */
    public static List<IPhoneCustomKeyShape> buildKeyShapes() {
        if (CustomThemeLoader.keyShapes != null) {
            return CustomThemeLoader.keyShapes;
        }
        CustomThemeLoader.keyShapes = new ArrayList<IPhoneCustomKeyShape>();
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, false, 0, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, false, 0, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, false, 1, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, false, 1, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, false, 2, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, false, 2, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, true, 0, false));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, true, 0, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, true, 1, false));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, true, 1, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, true, 2, false));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(true, true, 2, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, true, 0, false));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, true, 0, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, true, 1, false));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, true, 1, true));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, true, 2, false));
        CustomThemeLoader.keyShapes.add(new IPhoneCustomKeyShape(false, true, 2, true));
        return CustomThemeLoader.keyShapes;
    }

    public static List<IPhoneCustomKeyColors> loadKeyColors(final Context context) {
        if (CustomThemeLoader.keyColors != null) {
            return CustomThemeLoader.keyColors;
        }
        final String text = ResourceLoader.readText(context, new ResourceLoader.AssetStreamSource(), "custom_theme_color_schemes.json");
        if (text == null) {
            return null;
        }
        CustomThemeLoader.keyColors = new ArrayList<IPhoneCustomKeyColors>(19);
        CustomThemeLoader.keyColors.add(new IPhoneCustomKeyColors(0, 0, 0, 0, 0, 0));
        try {
            final JSONObject jsonObject = new JSONObject(text);
            final int color = Color.parseColor(jsonObject.getString("white"));
            final int color2 = Color.parseColor(jsonObject.getString("black"));
            final JSONArray jsonArray = jsonObject.getJSONArray("keys");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                // Unlike loadBackgrounds, all six keys are required, with no fallback. The
                // arguments are the base, light and dark colors, then the base, light and dark
                // font colors chosen by comparing each font field with "white".
                CustomThemeLoader.keyColors.add(new IPhoneCustomKeyColors(Color.parseColor(jsonObject2.getString("base")), Color.parseColor(jsonObject2.getString("light")), Color.parseColor(jsonObject2.getString("dark")), "white".equals(jsonObject2.getString("baseFont")) ? color : color2, "white".equals(jsonObject2.getString("lightFont")) ? color : color2, "white".equals(jsonObject2.getString("darkFont")) ? color : color2));
            }
        }
        catch (JSONException ex) {}
        return CustomThemeLoader.keyColors;
    }

    public static List<IPhoneCustomKeyLabelColors> loadKeyLabelColors(final Context context) {
        if (CustomThemeLoader.keyLabelColors != null) {
            return CustomThemeLoader.keyLabelColors;
        }
        final String text = ResourceLoader.readText(context, new ResourceLoader.AssetStreamSource(), "custom_theme_color_schemes.json");
        if (text == null) {
            return null;
        }
        CustomThemeLoader.keyLabelColors = new ArrayList<IPhoneCustomKeyLabelColors>(19);
        CustomThemeLoader.keyLabelColors.add(new IPhoneCustomKeyLabelColors(0, 0, 0, 0, 0, 0));
        try {
            final JSONObject jsonObject = new JSONObject(text);
            final int color = Color.parseColor(jsonObject.getString("white"));
            final int color2 = Color.parseColor(jsonObject.getString("black"));
            final JSONArray jsonArray = jsonObject.getJSONArray("keys");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                // Builds the same six values from the same "keys" entries as loadKeyColors, only
                // as IPhoneCustomKeyLabelColors, so both lists come out the same length with
                // matching contents.
                CustomThemeLoader.keyLabelColors.add(new IPhoneCustomKeyLabelColors(Color.parseColor(jsonObject2.getString("base")), Color.parseColor(jsonObject2.getString("light")), Color.parseColor(jsonObject2.getString("dark")), "white".equals(jsonObject2.getString("baseFont")) ? color : color2, "white".equals(jsonObject2.getString("lightFont")) ? color : color2, "white".equals(jsonObject2.getString("darkFont")) ? color : color2));
            }
        }
        catch (JSONException ex) {}
        return CustomThemeLoader.keyLabelColors;
    }
}
