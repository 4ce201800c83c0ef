/*
 * Provides static accessors over the default SharedPreferences in two layers: per-theme values
 * stored under the theme id, an underscore and a name, and global values stored under a plain
 * name. Path setters store text as given, while the apply methods store a path and derive its
 * on/off flag in the same edit. applyTheme copies five per-theme paths into the global keys. Many
 * public methods are aliases that read or write the same key. Writes use apply, so a change is
 * visible in memory at once and reaches disk later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The keyboard's settings in the default SharedPreferences. Each theme keeps its own effect, new
 * effect, animation, falling, sparkle, sound and font choice, with an on/off flag for each visual
 * extra, under "<theme id>_<name>"; the callers copy the current theme's paths into the global
 * keys ("effect_path", ...) the keyboard draws from. The keypress sound, the cool font, the
 * keyboard height and the one-time hints are global.
 */
public class ThemeSettings {

    /**
     * These are the suffixes of per-theme keys, and applyTheme also uses the first five on their
     * own as the global keys.
     */
    private static final String EFFECT_PATH = "effect_path";
    private static final String EFFECT_NEW_PATH = "effect_new_path";
    private static final String ANIMATION_PATH = "animation_path";
    private static final String FALLING_PATH = "falling_path";
    private static final String SPARKLE_PATH = "sparkle_path";
    private static final String SOUND_PATH = "sound_path";
    private static final String FONT = "font";
    private static final String EFFECT1_ENABLED = "effect1_enabled";
    private static final String EFFECT2_ENABLED = "effect2_enabled";
    private static final String ANIMATION_ENABLED = "animation_enabled";
    private static final String FALLING_ENABLED = "falling_enabled";
    private static final String SPARKLE_ENABLED = "sparkle_enabled";
    private static final String KEY_SIZE_SCALE = "key_size_scale";

    /**
     * These global keys are stored without a theme prefix.
     */
    private static final String KEYPRESS_SOUND = "keypress_sound";
    private static final String SOUND_PACKAGE = "sound_package";
    private static final String COOL_FONT = "cool_font";
    private static final String STICKER_ORDER = "sticker_order";
    private static final String CLIPBOARD_ITEMS = "clipboard_items";
    private static final String KEYBOARD_HEIGHT_RATIO = "keyboard_height_ratio";
    private static final String CONTACTS_DIALOG_SHOWN = "contacts_dialog_shown";
    private static final String SORT_TIP_SHOWN = "sort_tip_shown";
    private static final String LANGUAGE_GUIDE_SHOWN = "language_guide_shown";
    private static final String STICKERS_DOWNLOADED = "stickers_downloaded";
    private static final String CURRENT_LANGUAGE = "current_language";
    private static final String STICKER_PURCHASES = "sticker_purchases";
    private static final String STICKER_BUYS = "sticker_buys";
    private static final String STICKER_REWARDED_AD_WATCH = "sticker_rewarded_ad_watch";

    /**
     * The preferences are looked up on every call rather than cached. The platform returns the
     * same instance for the default file, so reads see earlier apply calls.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String themeKey(String themeId, String name) {
        // Example: theme "7" and "effect_path" give "7_effect_path", and a null theme id gives
        // "null_effect_path".
        return themeId + "_" + name;
    }

    private static String getThemeString(Context context, String themeId, String name) {
        // An unset per-theme string reads as "" and never as null, because writing null through
        // putString removes the key.
        return prefs(context).getString(themeKey(themeId, name), "");
    }

    private static void putThemeString(Context context, String themeId, String name, String value) {
        prefs(context).edit().putString(themeKey(themeId, name), value).apply();
    }

    /** A visual extra is on until the user turns it off. */
    private static boolean isThemeFlag(Context context, String themeId, String name) {
        return prefs(context).getBoolean(themeKey(themeId, name), true);
    }

    private static void putThemeFlag(Context context, String themeId, String name, boolean value) {
        // Writes only the flag and leaves the matching path as it was.
        prefs(context).edit().putBoolean(themeKey(themeId, name), value).apply();
    }

    /** Sets a theme's path and switches its extra on when there is one. */
    private static void applyPath(Context context, String themeId, String pathName, String flagName, String path) {
        // Null becomes "", and the flag is true exactly when the value is non-empty. "a.json"
        // stores the path with the flag on, while null or "" stores "" with it off. One editor
        // writes both, so the path and flag change together.
        String value = path == null ? "" : path;
        prefs(context).edit()
                .putString(themeKey(themeId, pathName), value)
                .putBoolean(themeKey(themeId, flagName), !value.isEmpty())
                .apply();
    }

    /** Writes the first-run defaults, keeping any value already chosen. */
    public static void initDefaults(Context context) {
        SharedPreferences preferences = prefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The contains checks keep the user's choices: a key already present, with any value, is
        // left alone, and only missing keys are written, in one apply.
        if (!preferences.contains(COOL_FONT)) editor.putString(COOL_FONT, "cool_font_default");
        if (!preferences.contains(KEYPRESS_SOUND)) editor.putString(KEYPRESS_SOUND, "default_system_sound");
        if (!preferences.contains(KEYBOARD_HEIGHT_RATIO)) editor.putFloat(KEYBOARD_HEIGHT_RATIO, 1f);
        editor.apply();
    }

    /** Starts the DIY editor's working copies ("..._tmp") empty when there are none yet. */
    public static void initCustomSettings(Context context) {
        SharedPreferences preferences = prefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : new String[]{"effect_path_tmp", "effect_new_path_tmp", "animation_path_tmp",
                "sparkle_path_tmp", "falling_path_tmp", "font_path_tmp", "sound_path_tmp"}) {
            // An existing working copy, even an empty one, is left as it is.
            if (!preferences.contains(key)) editor.putString(key, "");
        }
        editor.apply();
    }

    // Effect (the first tap effect)
    public static void setEffectPath(Context context, String path, String themeId) {
        // Stores the path without touching EFFECT1_ENABLED, unlike applyEffect.
        putThemeString(context, themeId, EFFECT_PATH, path);
    }

    public static String getEffectPath(Context context, String themeId) {
        return getThemeString(context, themeId, EFFECT_PATH);
    }


    /**
     * This is an alias of getEffectPath; both read the per-theme "effect_path" key.
     */
    public static String getSelectedEffect1(Context context, String themeId) {
        return getEffectPath(context, themeId);
    }

    public static void applyEffect(Context context, String path, String themeId) {
        // Example: applyEffect with "" for theme "7" clears "7_effect_path" and turns
        // "7_effect1_enabled" off.
        applyPath(context, themeId, EFFECT_PATH, EFFECT1_ENABLED, path);
    }

    public static void setEffect1Enabled(Context context, boolean enabled, String themeId) {
        putThemeFlag(context, themeId, EFFECT1_ENABLED, enabled);
    }

    /**
     * This is an alias of setEffect1Enabled.
     */
    public static void setEffectEnabled(Context context, boolean enabled, String themeId) {
        setEffect1Enabled(context, enabled, themeId);
    }


    public static boolean isEffect1Enabled(Context context, String themeId) {
        return isThemeFlag(context, themeId, EFFECT1_ENABLED);
    }

    /**
     * Reports only the first effect's flag; the new effect's flag is read by isEffect2Enabled.
     */
    public static boolean isEffectsEnabled(Context context, String themeId) {
        return isEffect1Enabled(context, themeId);
    }

    // New effect (the second tap effect)
    public static void setEffectNewPath(Context context, String path, String themeId) {
        putThemeString(context, themeId, EFFECT_NEW_PATH, path);
    }

    public static String getSelectedEffect2(Context context, String themeId) {
        return getThemeString(context, themeId, EFFECT_NEW_PATH);
    }

    public static void applyNewEffect(Context context, String path, String themeId) {
        // Pairs the path and flag the same way as applyEffect, on the new effect's keys.
        applyPath(context, themeId, EFFECT_NEW_PATH, EFFECT2_ENABLED, path);
    }

    /** The new effects list's choice (a name in the new effects folder), on when one is chosen. */
    public static void setThemeEffect(Context context, String path, String themeId) {
        applyNewEffect(context, path, themeId);
    }

    public static String getThemeEffect(Context context, String themeId) {
        return getSelectedEffect2(context, themeId);
    }

    /**
     * Unlike setThemeEffect, this stores the name only and leaves EFFECT2_ENABLED as it was.
     */
    public static void saveThemeEffect(Context context, String path, String themeId) {
        setEffectNewPath(context, path, themeId);
    }

    /**
     * This is an alias of setEffect2Enabled.
     */
    public static void setThemeEffectEnabled(Context context, boolean enabled, String themeId) {
        setEffect2Enabled(context, enabled, themeId);
    }

    public static void setEffect2Enabled(Context context, boolean enabled, String themeId) {
        putThemeFlag(context, themeId, EFFECT2_ENABLED, enabled);
    }

    public static boolean isEffect2Enabled(Context context, String themeId) {
        return isThemeFlag(context, themeId, EFFECT2_ENABLED);
    }

    // Key animation
    public static void setAnimationPath(Context context, String path, String themeId) {
        putThemeString(context, themeId, ANIMATION_PATH, path);
    }

    public static String getThemeAnimation(Context context, String themeId) {
        return getThemeString(context, themeId, ANIMATION_PATH);
    }

    /**
     * Reads the same key as getThemeAnimation.
     */
    public static String getSelectedAnimation(Context context, String themeId) {
        return getThemeAnimation(context, themeId);
    }

    public static void applyAnimation(Context context, String path, String themeId) {
        // Pairs the path and flag the same way as applyEffect, on the animation keys.
        applyPath(context, themeId, ANIMATION_PATH, ANIMATION_ENABLED, path);
    }

    public static void setAnimationEnabled(Context context, boolean enabled, String themeId) {
        putThemeFlag(context, themeId, ANIMATION_ENABLED, enabled);
    }

    public static boolean isAnimationEnabled(Context context, String themeId) {
        return isThemeFlag(context, themeId, ANIMATION_ENABLED);
    }

    // Falling
    public static void setFallingPath(Context context, String path, String themeId) {
        putThemeString(context, themeId, FALLING_PATH, path);
    }

    public static String getFallingPath(Context context, String themeId) {
        return getThemeString(context, themeId, FALLING_PATH);
    }

    /**
     * Reads the same key as getFallingPath.
     */
    public static String getSelectedFalling(Context context, String themeId) {
        return getFallingPath(context, themeId);
    }

    public static void applyFalling(Context context, String path, String themeId) {
        // Pairs the path and flag the same way as applyEffect, on the falling keys.
        applyPath(context, themeId, FALLING_PATH, FALLING_ENABLED, path);
    }

    public static void setFallingEnabled(Context context, boolean enabled, String themeId) {
        putThemeFlag(context, themeId, FALLING_ENABLED, enabled);
    }

    public static boolean isFallingEnabled(Context context, String themeId) {
        return isThemeFlag(context, themeId, FALLING_ENABLED);
    }

    // Sparkle
    public static void setSparklePath(Context context, String path, String themeId) {
        putThemeString(context, themeId, SPARKLE_PATH, path);
    }

    /**
     * Writes the same key as setSparklePath.
     */
    public static void saveSparklePath(Context context, String path, String themeId) {
        setSparklePath(context, path, themeId);
    }

    public static String getSparklePath(Context context, String themeId) {
        return getThemeString(context, themeId, SPARKLE_PATH);
    }

    public static String getSelectedSparkle(Context context, String themeId) {
        return getSparklePath(context, themeId);
    }

    public static void applySparkle(Context context, String path, String themeId) {
        // Pairs the path and flag the same way as applyEffect, on the sparkle keys.
        applyPath(context, themeId, SPARKLE_PATH, SPARKLE_ENABLED, path);
    }

    public static void setSparkleEnabled(Context context, boolean enabled, String themeId) {
        putThemeFlag(context, themeId, SPARKLE_ENABLED, enabled);
    }

    public static boolean isSparkleEnabled(Context context, String themeId) {
        return isThemeFlag(context, themeId, SPARKLE_ENABLED);
    }

    // Key sound file
    public static void setSoundPath(Context context, String path, String themeId) {
        // The sound path has no on/off flag, and setThemeSoundPath, saveThemeSound and applySound
        // all write this same key.
        putThemeString(context, themeId, SOUND_PATH, path);
    }

    public static String getSoundPath(Context context, String themeId) {
        return getThemeString(context, themeId, SOUND_PATH);
    }

    public static void setThemeSoundPath(Context context, String path, String themeId) {
        setSoundPath(context, path, themeId);
    }

    public static String getThemeSoundPath(Context context, String themeId) {
        return getSoundPath(context, themeId);
    }

    public static void saveThemeSound(Context context, String path, String themeId) {
        setSoundPath(context, path, themeId);
    }

    public static String getSelectedSound(Context context, String themeId) {
        return getSoundPath(context, themeId);
    }

    public static void applySound(Context context, String path, String themeId) {
        // Null is stored as "", and no flag changes.
        setSoundPath(context, path == null ? "" : path, themeId);
    }

    // Key font
    public static void setFontStyle(Context context, String font, String themeId) {
        // Stores the font name as given; a null removes the key, which then reads back as "".
        putThemeString(context, themeId, FONT, font);
    }

    public static void setThemeFont(Context context, String font, String themeId) {
        setFontStyle(context, font, themeId);
    }

    public static String getThemeFont(Context context, String themeId) {
        return getThemeString(context, themeId, FONT);
    }

    public static String getFontValue(Context context, String themeId) {
        return getThemeFont(context, themeId);
    }

    public static void applyFont(Context context, String font, String themeId) {
        // Null becomes "", the same value getThemeFont returns when nothing is stored.
        setFontStyle(context, font == null ? "" : font, themeId);
    }

    /** Makes the theme's own effect, new effect, animation, falling and sparkle the current ones. */
    public static void applyTheme(Context context, String themeId) {
        // Reads the five theme values first, then writes them to the global keys in one apply; the
        // flags, sound and font are not copied. Example: if theme "7" has "7_sparkle_path" set to
        // "s.png", the global "sparkle_path" becomes "s.png", and an unset theme path sets its
        // global key to "".
        prefs(context).edit()
                .putString(EFFECT_PATH, getEffectPath(context, themeId))
                .putString(EFFECT_NEW_PATH, getSelectedEffect2(context, themeId))
                .putString(ANIMATION_PATH, getThemeAnimation(context, themeId))
                .putString(FALLING_PATH, getFallingPath(context, themeId))
                .putString(SPARKLE_PATH, getSparklePath(context, themeId))
                .apply();
    }

    public static void setKeySizeScale(Context context, CharSequence themeId, float scale) {
        // The key is built from the CharSequence's text, such as "7_key_size_scale", so themeId
        // must not be null.
        prefs(context).edit().putFloat(themeKey(themeId.toString(), KEY_SIZE_SCALE), scale).apply();
    }

    public static float getKeySizeScale(Context context, CharSequence themeId, float defaultScale) {
        // The caller's default applies only while this theme has no stored scale.
        return prefs(context).getFloat(themeKey(themeId.toString(), KEY_SIZE_SCALE), defaultScale);
    }

    // Keypress sound: "" is silent, "default_system_sound" the system click
    public static void setKeypressSound(Context context, String sound) {
        prefs(context).edit().putString(KEYPRESS_SOUND, sound).apply();
    }

    public static void setKeySound(Context context, String sound) {
        // setKeySound and setSoundType are aliases that write the same global key.
        setKeypressSound(context, sound);
    }

    public static void setSoundType(Context context, String sound) {
        setKeypressSound(context, sound);
    }

    /** Kept in this app's settings, whichever package's context (a theme app's) names it. */
    public static void setSoundName(Context context, String sound) {
        setKeypressSound(MyKeyboardApplication.getContext(), sound);
    }


    /** The package whose raw resources hold the keypress sound. */
    public static void setSoundPackage(Context context, String packageName) {
        // Stored globally, not per theme.
        prefs(context).edit().putString(SOUND_PACKAGE, packageName).apply();
    }


    // Cool font of the typed letters
    public static void setSelectedCoolFont(Context context, String font) {
        prefs(context).edit().putString(COOL_FONT, font).apply();
    }

    public static void setCoolFont(Context context, String font) {
        setSelectedCoolFont(context, font);
    }

    public static String getSelectedCoolFont(Context context, String defaultFont) {
        // The caller's default applies only until initDefaults has written "cool_font_default".
        return prefs(context).getString(COOL_FONT, defaultFont);
    }

    /**
     * Reads the cool font key, the same as getSelectedCoolFont.
     */
    public static String getString(Context context, String defaultFont) {
        return getSelectedCoolFont(context, defaultFont);
    }

    public static void setStickerOrder(Context context, String order) {
        prefs(context).edit().putString(STICKER_ORDER, order).apply();
    }

    public static String getStickerOrder(Context context) {
        // Returns "" when no order was saved.
        return prefs(context).getString(STICKER_ORDER, "");
    }

    public static List<String> getClipboardItems(Context context) {
        List<String> items = new ArrayList<>();
        try {
            // The list is kept as the text of a JSON array, and a missing value reads as "[]",
            // giving an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(CLIPBOARD_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return items;
    }

    public static void saveClipboardItems(Context context, List<String> items) {
        // Replaces the whole stored list each time and keeps the given order.
        prefs(context).edit().putString(CLIPBOARD_ITEMS, new JSONArray(items).toString()).apply();
    }

    /** The keyboard height as a ratio of the default height. */
    public static void saveKeyboardHeightRatio(Context context, float ratio) {
        // Example: 1.2 makes the keyboard 20% taller than the default, and 1, the default here and
        // in initDefaults, keeps it unchanged.
        prefs(context).edit().putFloat(KEYBOARD_HEIGHT_RATIO, ratio).apply();
    }

    public static float getKeyboardHeightRatio(Context context) {
        return prefs(context).getFloat(KEYBOARD_HEIGHT_RATIO, 1f);
    }

    public static void setKeyboardScale(Context context, float ratio) {
        // This is an alias of saveKeyboardHeightRatio.
        saveKeyboardHeightRatio(context, ratio);
    }


    public static void setContactsDialogShown(Context context) {
        // These one-time flags are only ever set to true, and nothing in this class clears them.
        prefs(context).edit().putBoolean(CONTACTS_DIALOG_SHOWN, true).apply();
    }

    public static boolean isContactsDialogShown(Context context) {
        return prefs(context).getBoolean(CONTACTS_DIALOG_SHOWN, false);
    }

    public static void setSortTipShown(Context context) {
        prefs(context).edit().putBoolean(SORT_TIP_SHOWN, true).apply();
    }

    public static boolean isSortTipShown(Context context) {
        return prefs(context).getBoolean(SORT_TIP_SHOWN, false);
    }

    /** The keyboard's language guide is shown once; after that it is skipped. */
    public static void markDefaultsApplied(Context context) {
        // markDefaultsApplied and isThemeSkipped share the key "language_guide_shown", so after
        // the first call isThemeSkipped returns true.
        prefs(context).edit().putBoolean(LANGUAGE_GUIDE_SHOWN, true).apply();
    }

    public static boolean isThemeSkipped(Context context) {
        return prefs(context).getBoolean(LANGUAGE_GUIDE_SHOWN, false);
    }

    /** The installed sticker packs are synced into the sticker table once the downloaded list is in. */
    public static void onStickersDownloaded(Context context) {
        prefs(context).edit().putBoolean(STICKERS_DOWNLOADED, true).apply();
    }

    public static boolean shouldSkipStickerSync(Context context) {
        // The result is inverted: it returns true until onStickersDownloaded has run once, and
        // false from then on.
        return !prefs(context).getBoolean(STICKERS_DOWNLOADED, false);
    }

    public static void writeCurrentLanguage(Context context, String language) {
        prefs(context).edit().putString(CURRENT_LANGUAGE, language).apply();
    }

    public static String readCurrentLanguage(Context context) {
        // With nothing stored, this falls back to the device locale's text, such as "en_US",
        // without writing it back.
        return prefs(context).getString(CURRENT_LANGUAGE, Locale.getDefault().toString());
    }

    public static void loadStickerPurchases(Context context, Set<String> purchases) {
        // Copies into the caller's set rather than returning the stored one, because the set from
        // getStringSet must not be modified. Entries already in the caller's set are kept.
        purchases.addAll(prefs(context).getStringSet(STICKER_PURCHASES, new HashSet<String>()));
    }

    public static void loadStickerBuys(Context context, Set<String> buys) {
        // Copies the same way as loadStickerPurchases, from a separate key.
        buys.addAll(prefs(context).getStringSet(STICKER_BUYS, new HashSet<String>()));
    }

    public static void loadStickerRewardedAdWatch(Context context, Set<String> watched) {
        // Copies the same way again, from the rewarded-ad key.
        watched.addAll(prefs(context).getStringSet(STICKER_REWARDED_AD_WATCH, new HashSet<String>()));
    }
}
