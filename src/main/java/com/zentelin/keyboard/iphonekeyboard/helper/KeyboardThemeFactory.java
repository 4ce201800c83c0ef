/*
 * Supplies keyboard theme add-ons from two sources: those the base factory reads from XML and
 * plugins, which createAddOn builds from their attributes, and themes kept as folders or as saved
 * LED descriptions, which are clones of the built-in default theme with their own id, name and
 * look. Every folder or LED theme goes through register, which keeps the addOns list and the
 * addOnsById map in step. Because these clones start from the default theme found under
 * defaultThemeName, loadAddOns runs the base load before it reads any folder. queryCurrentThemeId
 * reads the selected theme id from a content provider, and refreshView uses it to enable that
 * theme.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.AddOnsFactory;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.CommonUtils;
import org.json.JSONException;
import org.json.JSONObject;
import storage.ThemePaths;

public class KeyboardThemeFactory extends AddOnsFactory.AddOnFactoryBase<KeyboardThemeAddOn> {

    /**
     * Read in a field initializer, which runs after the base constructor returns, so it relies on
     * context having been set there.
     */
    public final CharSequence defaultThemeName = context.getText(R.string.fallback_keyboard_theme_id);

    public KeyboardThemeFactory(Context context) {
        super(context, "ASK_KT", "com.sticker.keyboard.plugin.new.KEYBOARD_THEME",
                "com.sticker.keyboard.new.skin.plugindata.keyboardtheme",
                "KeyboardThemes", "KeyboardTheme", "theme_", R.xml.keyboard_themes,
                R.string.settings_default_keyboard_theme_key, true);
    }

    @Override
    public boolean onPackageChanged(Intent packageIntent) {
        // Returns true only when the changed package is the current theme's; for intent data
        // package:com.example.theme the scheme-specific part is com.example.theme. The intent must
        // carry data.
        KeyboardAddOnBase currentTheme = currentAddOn();

        if (currentTheme != null && currentTheme.getPackageName().equals(packageIntent.getData().getSchemeSpecificPart())) {
            DebugLog.log(logTag, "It seems that selected keyboard theme has been changed. I need to reload view!");
            return true;
        }
        return false;
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The provider's theme id is enabled only when it is non-empty, the boolean pref under
        // keyPrefix plus themeName is false or absent, and the current add-on's id equals
        // themeName.
        final String queryCurrentThemeId = queryCurrentThemeId();

        final boolean enableCustomThemeDownloaded = prefs.getBoolean(keyPrefix + themeName, false);
        final CharSequence currentThemeId = currentAddOn().getId();
        if (!TextUtils.isEmpty(queryCurrentThemeId)
                && !enableCustomThemeDownloaded
                && themeName.toString().equals(currentThemeId.toString())) {
            setAddOnEnabled(queryCurrentThemeId, true);
        }
    }

    @Override
    public void onFirstCreate(String packageName) {
        super.onFirstCreate(packageName);
        prefs.getLong(context.getString(R.string.settings_key_first_create_application), 0);
    }

    @Override
    public void onLayoutChanged(String packageName) {
        super.onLayoutChanged(packageName);

        addOns.size();
    }

    @Override
    public KeyboardThemeAddOn createAddOn(Context askContext, Context pluginContext, CharSequence prefId, CharSequence nameResId, CharSequence descriptionResId, boolean isIcon, int sortIndex, AttributeSet attrs) {
        // Each resource attribute reads as 0 when it is absent, and font is null when it is
        // absent.
        final int keyboardThemeResId = attrs.getAttributeResourceValue(null, "themeRes", 0);
        final int soundOnEffectResId = attrs.getAttributeResourceValue(null, "soundRes", 0);
        final int backgroundSampleKeyboard = attrs.getAttributeResourceValue(null, "dynamicBackgroundRes", 0);
        final String font = attrs.getAttributeValue(null, "font");
        if (keyboardThemeResId == -1) {
            throw new RuntimeException(String.format(Locale.US, "Missing details for creating Keyboard theme! prefId %s, keyboardThemeResId: %d", prefId, keyboardThemeResId));
        }

        return new KeyboardThemeAddOn(askContext, pluginContext, prefId, nameResId, keyboardThemeResId, soundOnEffectResId, backgroundSampleKeyboard, font, isIcon, descriptionResId, sortIndex);
    }

    public KeyboardThemeAddOn getFallbackTheme() {
        return loadAddOn(defaultThemeName);
    }

    /**
     * Returns the theme_unique column of the provider's first row, or null when the query gives no
     * cursor or no rows; the cursor is closed on both paths.
     */
    public final String queryCurrentThemeId() {
        final Uri uri = Uri.parse("content://com.sticker.matrix.skin.provider/keyboard");
        Cursor c = context.getContentResolver().query(uri, null, null, null, null, null);

        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            final int index = c.getColumnIndex("theme_unique");
            final String currentTheme = c.getString(index);
            c.close();
            Log.d("S", currentTheme);
            return currentTheme;
        } else {
            if (c != null && !c.isClosed()) c.close();
            return null;
        }
    }

    public void reload() {
        refreshView();
    }
    /** Reads the built-in and plugin themes, then the downloaded and DIY themes kept as folders. */
    @Override
    public synchronized List<KeyboardThemeAddOn> loadAddOns() {
        // The base load must come first, since folder themes clone the default theme it registers;
        // themes under the theme path are read before those under the DIY path.
        super.loadAddOns();
        for (String root : new String[]{ThemePaths.getThemePath() + "/", ThemePaths.getDiyDefaultThemePath()}) {
            // listFiles gives null when the root is missing or is not a directory, so that root is
            // skipped.
            File[] folders = new File(root).listFiles();
            if (folders == null) {
                continue;
            }
            for (File folder : folders) {
                // getPath has no trailing slash, so descriptionFileName is joined as is; folders
                // without that file are ignored.
                if (new File(folder.getPath() + ThemePaths.descriptionFileName).exists()) {
                    loadThemeFolder(folder.getPath());
                }
            }
        }
        // A copy, so callers can't change addOns through the returned list.
        return new ArrayList<>(addOns);
    }

    /** Adds the theme of this name: a saved LED (simple DIY) theme by its id, else a downloaded theme's folder. */
    public KeyboardThemeAddOn loadTheme(String folderName) {
        // Saved LED descriptions are checked first, so one whose simple_id equals the name wins
        // over a folder of that name; null entries are skipped.
        for (IPhoneInstalledThemeDescription simple : CustomThemeManager.getInstance().getInstalledDescriptions()) {
            if (simple != null && folderName.equals(simple.simple_id)) {
                return loadSimpleTheme(simple);
            }
        }
        return loadThemeFolder(ThemePaths.getThemePath() + "/" + folderName);
    }

    /** A saved LED theme as an add-on: the default theme's layouts in the look its editor built. */
    public KeyboardThemeAddOn loadSimpleTheme(IPhoneInstalledThemeDescription simple) {
        try {
            // The default theme must already be in addOnsById; only CloneNotSupportedException is
            // caught here.
            KeyboardThemeAddOn theme = (KeyboardThemeAddOn) addOnsById.get(defaultThemeName.toString()).clone();
            theme.id = simple.simple_id;
            theme.name = simple.name;
            theme.description = "simple_diy";
            theme.themeDescription = simple;
            theme.params = new KeyboardThemeProvider(context).getCurrentTheme(simple);
            return register(theme);
        } catch (CloneNotSupportedException e) {
            DebugLog.log(logTag, "Can not add the theme " + simple.simple_id + ": " + e);
            return null;
        }
    }

    /** Adds the user's own DIY theme, kept in the DIY themes folder as UserTheme. */
    public KeyboardThemeAddOn loadDefaultTheme() {
        // The DIY path is joined without a separator here and in loadAddOns, while the theme path
        // gets a slash added in both places.
        return loadThemeFolder(ThemePaths.getDiyDefaultThemePath() + ThemePaths.userThemeFolderName);
    }

    /** Adds the DIY theme just saved under this name and returns its id, the name when it can't be read. */
    public CharSequence buildThemeSequence(String themeName) {
        KeyboardThemeAddOn theme = loadThemeFolder(ThemePaths.getDiyDefaultThemePath() + themeName);
        return theme == null ? themeName : theme.getId();
    }

    /**
     * A theme kept as files: its description.json gives the id, name, owner package, preview image
     * and whether it is live (a GIF preview). It takes the built-in default theme's layouts and
     * styles, with subLabel "sdcard" and tag its folder, where resources.json holds its colours.
     * Returns null when the description can't be read or there is no default theme to copy.
     */
    public KeyboardThemeAddOn loadThemeFolder(String folder) {
        KeyboardThemeAddOn defaultTheme = addOnsById.get(defaultThemeName.toString());
        // For example /t/Blue/ becomes /t/Blue, so the tag, the default name Blue and the
        // description path come out the same with or without the slash.
        if (folder.endsWith("/")) {
            folder = folder.substring(0, folder.length() - 1);
        }
        try {
            String text = CommonUtils.readFileAsString(new File(folder + ThemePaths.descriptionFileName));
            if (defaultTheme == null || TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject description = new JSONObject(text);
            KeyboardThemeAddOn theme = (KeyboardThemeAddOn) defaultTheme.clone();
            // A missing id throws JSONException, so the theme is skipped and null is returned.
            theme.id = description.getString("id");
            theme.name = description.optString("name", new File(folder).getName());
            theme.packageName = description.optString("package_name", context.getPackageName());
            theme.subLabel = "sdcard";
            theme.tag = folder;
            // optString gives an empty string for a missing preview, which leaves previewPath as
            // the folder plus a slash.
            theme.previewPath = folder + "/" + description.optString("preview");
            // optString turns a JSON boolean true into "true" as well, so both true and "true"
            // mark a live theme.
            theme.needPreview = "true".equals(description.optString("is_live"));
            theme.description = description.optString("type", "");
            return register(theme);
        } catch (JSONException | CloneNotSupportedException e) {
            DebugLog.log(logTag, "Can not read the theme in " + folder + ": " + e);
            return null;
        }
    }

    /** Adds the theme, in place of any with its id. */
    private KeyboardThemeAddOn register(KeyboardThemeAddOn theme) {
        removeAddOn(theme.id);
        // Both collections are updated together, the map keyed by the id as a String.
        addOns.add(theme);
        addOnsById.put(theme.id.toString(), theme);
        return theme;
    }
}
