/*
 * Builds the folder tree for keyboard data and publishes each folder path twice: as a static field
 * and as an entry in the default shared preferences. The constructor picks an external root,
 * creates each missing folder and commits all paths in one batch. The static getters read the
 * stored entry and fall back to the static field, so paths from an earlier run are still returned
 * before the constructor runs again. initPrefs loads the preferences lazily from the application
 * instance; the static initialiser and most getters call it. The class also keeps an excluded
 * share-app list, builds pressed/unpressed key drawables and resolves external storage locations.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.DrawableUtils;

import java.io.File;
import java.util.ArrayList;

public class ThemePaths {

    public static String animationsPath;
    public static String cachePath;
    /**
     * Starts as an empty string, not null, so a getter called before the constructor falls back to
     * "". The same holds for the other paths initialised to "".
     */
    public static String customFontPath = "";
    public static String customStkFontPath = "";
    public static String customStickersPath;
    public static String diyDefaultBgPath;
    public static String diyDefaultFolder;
    public static String diyDefaultThemeFilePath;
    public static String diyDefaultThemePath;
    public static boolean downloadsEnabled = true;
    public static String effectNewPath;
    public static String effectPath;
    public static String emojiArtPath = "";
    public static String emojiStickerPath = "";
    public static String fallingsPath;
    public static String fontPath;
    public static boolean cacheEnabled = true;
    public static boolean themeChanged;
    public static boolean themeReloaded;
    public static String keysPath;

    public static String mainPath;
    public static String patternPath = "";
    /**
     * These names begin with a slash, so appending one to a folder path without a trailing slash
     * still gives a separator.
     */
    public static String resourcesFileName = "/resources.json";
    public static String descriptionFileName = "/description.json";
    public static String rootFolderName = "IPhoneKeyboardData";
    public static String simpleWallPath;
    /**
     * Preference key read by isSkipUserTheme; the default is false when it is missing.
     */
    public static String skipUserThemeKey = "isSkipUserTheme";
    public static String soundPath;
    public static String sparklesPath;
    public static String stickersPath;
    public static String stkCachePath;


    public static String textStickerFontsPath = "";

    public static AThemeSdCard themeSdCard;
    public static boolean themeSetupDone;
    /** Set while a GIF or key skin is the DIY background, which then offers no blur. */
    public static boolean skinsEnabled;
    /** Cleared by a new DIY colour list, so its first colour bar event is not applied. */
    public static boolean wallpapersEnabled;
    public static String themeDownloadPath;
    public static String themesPath;
    /**
     * isUserThemeAbsent appends this to the DIY default theme path. That path ends with a slash,
     * so no separator is added.
     */
    public static String userThemeFolderName = "UserTheme";


    /**
     * Shared by every static getter. initPrefs sets it only while it is null; the constructor
     * overwrites it on every run.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    static {
        // Runs when the class loads, so getters usually find prefs already set. If loading fails,
        // prefs stays null until a later initPrefs succeeds.
        initPrefs();
    }

    /**
     * The root folder comes from MyKeyboardApplication.mContext; the context passed in only
     * supplies the preferences.
     */
    public ThemePaths(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        mainPath = getExternalRootPath(MyKeyboardApplication.mContext) + "/" + rootFolderName + "/";

        // mkdir creates only the last path segment and returns false, without throwing, when it
        // cannot. In that case the folder is simply absent.
        if (!new File(mainPath).exists()) {
            new File(mainPath).mkdir();
        }

        prefsEditor.putString("Tmain_path", mainPath);
        // Only a path string: bg.jpg is not created. Its folder, DiyDefaultThemeFile/Default, is
        // made further down.
        diyDefaultBgPath = mainPath + "DiyDefaultThemeFile/Default/bg.jpg";
        prefsEditor.putString("TDiy_Default_Bg_Path", diyDefaultBgPath);
        themesPath = mainPath + "themes";
        if (!new File(themesPath).exists()) {
            // mkdirs also creates any missing parent folders.
            new File(themesPath).mkdirs();
        }
        prefsEditor.putString("Ttheme_path", themesPath);

        diyDefaultThemePath = mainPath + "DiyDefaultTheme/";
        prefsEditor.putString("TDiyDefaultTheme", diyDefaultThemePath);
        if (!new File(diyDefaultThemePath).exists()) {
            new File(diyDefaultThemePath).mkdir();
        }


        // Must exist before diyDefaultFolder below, because that folder is made with mkdir, which
        // does not create parents.
        diyDefaultThemeFilePath = mainPath + "DiyDefaultThemeFile/";
        prefsEditor.putString("TDiyDefaultThemeFile", diyDefaultThemeFilePath);
        if (!new File(diyDefaultThemeFilePath).exists()) {
            new File(diyDefaultThemeFilePath).mkdir();
        }


        diyDefaultFolder = diyDefaultThemeFilePath + "Default/";
        prefsEditor.putString("TDiy_Default_folder", diyDefaultFolder);
        if (!new File(diyDefaultFolder).exists()) {
            new File(diyDefaultFolder).mkdir();
        }

        fontPath = mainPath + "font";
        prefsEditor.putString("Tfont_file_path", fontPath);
        if (!new File(fontPath).exists()) {
            new File(fontPath).mkdir();
        }

        animationsPath = mainPath + "Animations";
        prefsEditor.putString("Tanimation_file_path", animationsPath);
        if (!new File(animationsPath).exists()) {
            new File(animationsPath).mkdir();
        }

        effectPath = mainPath + "effectPack";
        prefsEditor.putString("Teffect_file_path", effectPath);
        if (!new File(effectPath).exists()) {
            new File(effectPath).mkdir();
        }

        effectNewPath = mainPath + "effectNewPack";
        prefsEditor.putString("Teffect_new_file_path", effectNewPath);
        if (!new File(effectNewPath).exists()) {
            new File(effectNewPath).mkdir();
        }

        soundPath = mainPath + "sound";
        prefsEditor.putString("Tsound_file_path", soundPath);
        if (!new File(soundPath).exists()) {
            new File(soundPath).mkdir();
        }

        sparklesPath = mainPath + "Sparkles";
        prefsEditor.putString("Tsparkle_file_path", sparklesPath);
        if (!new File(sparklesPath).exists()) {
            new File(sparklesPath).mkdir();
        }

        fallingsPath = mainPath + "Fallings";
        prefsEditor.putString("Tfalling_file_path", fallingsPath);
        if (!new File(fallingsPath).exists()) {
            new File(fallingsPath).mkdir();
        }

        // Same folder as themesPath with a trailing slash, so it normally exists already from the
        // mkdirs above.
        themeDownloadPath = themesPath + "/";
        prefsEditor.putString("TTheme_Download_Path", themeDownloadPath);
        if (!new File(themeDownloadPath).exists()) {
            new File(themeDownloadPath).mkdir();
        }

        // Stored with a trailing slash, unlike most folders here, so file names can be appended
        // directly.
        keysPath = mainPath + "Keys/";
        prefsEditor.putString("Tkey_path", keysPath);
        if (!new File(keysPath).exists()) {
            new File(keysPath).mkdir();
        }

        stickersPath = mainPath + "stickers1";
        prefsEditor.putString("TstickerPath1", stickersPath);
        if (!new File(stickersPath).exists()) {
            new File(stickersPath).mkdir();
        }

        stkCachePath = mainPath + "stkCache";
        prefsEditor.putString("TstkCachePath", stkCachePath);
        if (!new File(stkCachePath).exists()) {
            new File(stkCachePath).mkdir();
        }

        // The font and pattern folders below are nested under this folder, not under mainPath.
        customStickersPath = mainPath + "CustomStickers";
        prefsEditor.putString("TstkCustomPath", customStickersPath);
        if (!new File(customStickersPath).exists()) {
            new File(customStickersPath).mkdir();
        }

        // The name starts with a dot, which file browsers commonly treat as hidden.
        cachePath = mainPath + ".cacheImg";
        prefsEditor.putString("Tcache_path", cachePath);
        if (!new File(cachePath).exists()) {
            new File(cachePath).mkdir();
        }


        customFontPath = customStickersPath + "/Editor_Assets/Fonts";
        prefsEditor.putString("Tcustom_font_path", customFontPath);
        if (!new File(customFontPath).exists()) {
            new File(customFontPath).mkdir();
        }

        customStkFontPath = customStickersPath + "/Editor_Assets/FontsSticker";
        prefsEditor.putString("Tcustom_stk_font_path", customStkFontPath);
        if (!new File(customStkFontPath).exists()) {
            new File(customStkFontPath).mkdir();
        }

        textStickerFontsPath = mainPath + "TextStickerFonts";
        prefsEditor.putString("Ttext_stk_font_path", textStickerFontsPath);
        if (!new File(textStickerFontsPath).exists()) {
            new File(textStickerFontsPath).mkdir();
        }


        emojiStickerPath = mainPath + "EmojiSticker";
        prefsEditor.putString("Temoji_sticker_path", emojiStickerPath);
        if (!new File(emojiStickerPath).exists()) {
            new File(emojiStickerPath).mkdir();
        }

        emojiArtPath = mainPath + "EmojiArt";
        prefsEditor.putString("Temoji_art_path", emojiArtPath);
        if (!new File(emojiArtPath).exists()) {
            new File(emojiArtPath).mkdir();
        }

        // Two levels below customStickersPath, so mkdirs is used to create any missing parents.
        patternPath = customStickersPath + "/Editor_Assets/Background_Patterns";
        prefsEditor.putString("Tpattern_path", patternPath);
        if (!new File(patternPath).exists()) {
            new File(patternPath).mkdirs();
        }

        // Nested inside a Wallpapers folder that may not exist yet, hence mkdirs.
        simpleWallPath = mainPath + "Wallpapers/Simple";
        prefsEditor.putString("Tsimple_wall_path", simpleWallPath);
        if (!new File(simpleWallPath).exists()) {
            new File(simpleWallPath).mkdirs();
        }


        // All paths are written in this single batch. Until it runs, getters return any entries
        // stored earlier or the static fields just assigned.
        prefsEditor.commit();
        prefsEditor.apply();


        // Replaces any earlier list each time a ThemePaths is constructed.
        initExcludedApps();
    }


    /**
     * Like every path getter below: prefers the entry stored by the last constructor run and falls
     * back to the static field, which is null for fields without an initialiser if the constructor
     * has not run in this process. If initPrefs could not load preferences, prefs is null and the
     * call throws NullPointerException.
     */
    public static String getSimpleWallPath() {
        initPrefs();
        return prefs.getString("Tsimple_wall_path", simpleWallPath);
    }


    public static String getStickerPath() {
        initPrefs();
        return prefs.getString("TstickerPath1", stickersPath);
    }

    public static String getStkCustomPath() {
        initPrefs();
        return prefs.getString("TstkCustomPath", customStickersPath);
    }

    public static String getStkCachePath() {
        initPrefs();
        return prefs.getString("TstkCachePath", stkCachePath);
    }

    public static String getTextStkFontPath() {
        initPrefs();
        return prefs.getString("Ttext_stk_font_path", textStickerFontsPath);
    }


    public static String getThemePath() {
        initPrefs();
        // Returns the themes folder without a trailing slash; getThemeDownloadPath gives the same
        // folder with one.
        return prefs.getString("Ttheme_path", themesPath);
    }

    public static ArrayList<String> excludedShareApps;

    /**
     * Fills a new list with a fixed set of sixteen app package names.
     */
    public static void initExcludedApps() {
        excludedShareApps = new ArrayList<>();
        excludedShareApps.add("com.facebook.katana");
        excludedShareApps.add("com.google.android.talk");
        excludedShareApps.add("com.tencent.mm");
        excludedShareApps.add("com.viber.voip");
        excludedShareApps.add("jp.naver.line.android");
        excludedShareApps.add("com.bsb.hike");
        excludedShareApps.add("com.bbm");
        excludedShareApps.add("com.hike.chat.stickers");
        excludedShareApps.add("com.google.android.gm");
        excludedShareApps.add("org.telegram.messenger");
        excludedShareApps.add("com.facebook.orca");
        excludedShareApps.add("com.instagram.android");
        excludedShareApps.add("com.whatsapp");
        excludedShareApps.add("com.whatsapp.w4b");
        excludedShareApps.add("com.gbwhatsapp");
        excludedShareApps.add("com.blueWAplus");
    }


    /**
     * Loads prefs from the application instance only while prefs is null. Any exception leaves
     * prefs as it was.
     */
    public static void initPrefs() {
        try {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(MyKeyboardApplication.getIntance());
            }
        } catch (Exception exception) {
            return;
        }
    }

    public static boolean isShowAdThumb() {
        initPrefs();
        // Defaults to true when the key has never been written.
        return prefs.getBoolean("isShowAdThumb", true);
    }

    public static boolean isSkipUserTheme() {
        // Reads prefs directly, without calling initPrefs, so prefs must already be loaded.
        if (prefs.getBoolean(skipUserThemeKey, false)) {
            return true;
        }
        return false;
    }


    /**
     * Both drawables must be BitmapDrawable instances, or the casts throw ClassCastException. Each
     * bitmap becomes a nine-patch. The pressed state is added first because StateListDrawable uses
     * the first matching state set, and the empty set matches every state.
     */
    public static StateListDrawable createStateDrawable(Context context, Drawable unpressedDrawable, Drawable pressedDrawable) {
        NinePatchDrawable unpressedNinePatch;
        NinePatchDrawable pressedNinePatch;
        Bitmap bitmap = ((BitmapDrawable) unpressedDrawable).getBitmap();
        unpressedNinePatch = DrawableUtils.createNinePatchDrawable(context.getResources(), bitmap, "key_unpresed.9.png");

        Bitmap pressedBitmap = ((BitmapDrawable) pressedDrawable).getBitmap();
        pressedNinePatch = DrawableUtils.createNinePatchDrawable(context.getResources(), pressedBitmap, "key_presed.9.png");

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedNinePatch);
        stateListDrawable.addState(new int[0], unpressedNinePatch);
        return stateListDrawable;
    }



    /**
     * The result depends only on whether the UserTheme folder under the stored DIY default theme
     * path exists. Example: with .../DiyDefaultTheme/ stored, the method returns true when
     * .../DiyDefaultTheme/UserTheme is missing.
     */
    public static boolean isUserThemeAbsent() {
        StringBuilder builder = new StringBuilder();
        builder.append(ThemePaths.getDiyDefaultThemePath());
        builder.append(userThemeFolderName);

        if (new File(ThemePaths.getDiyDefaultThemeFilePath()).exists()) {
            return !new File(builder.toString()).exists();
        }

        return !new File(builder.toString()).exists();
    }


    /**
     * Returns a {@link File} for the path held by the given environment
     * variable, or for the fallback path when the variable is not set.
     *
     * @param envKey          The name of the environment variable
     * @param defaultFallback The fallback path if the environment variable
     *                        does not exist
     * @return A {@link File} for the resolved path
     */
    public static File getEnvFile(String envKey, String defaultFallback) {
        // A variable that is set but empty still counts as set and gives new File("").
        String envValue = System.getenv(envKey);
        return (envValue == null) ? new File(defaultFallback) : new File(envValue);
    }

    /**
     * Above API 29, meaning Android 11 and later, the app-specific Downloads folder is used. At 29
     * and below, the shared storage root plus /Android/data is used unless the root string is
     * empty; for example, /storage/emulated/0 gives /storage/emulated/0/Android/data. Any
     * exception inside the try falls through to the final line.
     */
    static public String getExternalRootPath(Context context) {

        try {
            if (Build.VERSION.SDK_INT > 29) {
                return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            } else {
                String sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (sdcard_path == null || sdcard_path.length() < 1) {
                    return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                } else
                    return sdcard_path + "/" + "Android/data";
            }

        } catch (Exception e) {
        }
        // This line is outside the try, so a null from getExternalFilesDir, which happens when
        // shared storage is unavailable, throws NullPointerException here.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String getDcimPath(Context context) {
        String path = "";
        File directory = null;
        // At API 29 and below, the public DCIM folder is used unless its path string is empty; in
        // that case the app-specific DCIM folder is used.
        if (Build.VERSION.SDK_INT <= 29) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            if (path == null || path.length() < 1) {
                directory = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            } else
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            directory = getEnvFile("EXTERNAL_STORAGE", "/storage/emulated/0/" + Environment.DIRECTORY_DCIM);
            if (directory.getAbsolutePath().contains("sdcard")) {
                directory = new File("/storage/emulated/0/" + Environment.DIRECTORY_DCIM);
            }
            // On API levels above 29, this public DCIM folder is the value returned.
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }

        return directory.getAbsolutePath();
    }

    // Getters...
    public static String getDiyDefaultThemePath() {
        initPrefs();
        // Ends with a slash, so folder names such as userThemeFolderName can be appended directly.
        return prefs.getString("TDiyDefaultTheme", diyDefaultThemePath);
    }

    public static String getDiyDefaultThemeFilePath() {
        initPrefs();
        // Parent of the DIY default folder and its bg.jpg, and ends with a slash.
        return prefs.getString("TDiyDefaultThemeFile", diyDefaultThemeFilePath);
    }


    public static String getDiyDefaultBgPath() {
        initPrefs();
        return prefs.getString("TDiy_Default_Bg_Path", diyDefaultBgPath);
    }


    public static String getDiyDefaultFolder() {
        initPrefs();
        return prefs.getString("TDiy_Default_folder", diyDefaultFolder);
    }

    public static String getThemeDownloadPath() {
        initPrefs();
        // Same folder as getThemePath, stored with a trailing slash.
        return prefs.getString("TTheme_Download_Path", themeDownloadPath);
    }

    public static String getAnimationsPath() {
        initPrefs();
        return prefs.getString("Tanimation_file_path", animationsPath);
    }

    public static String getCachePath() {
        initPrefs();
        return prefs.getString("Tcache_path", cachePath);
    }

    public static String getCustomFontPath() {
        initPrefs();
        // Nested under the custom stickers folder, unlike the font folder from getFontPath.
        return prefs.getString("Tcustom_font_path", customFontPath);
    }

    public static String getCustomStkFontPath() {
        initPrefs();
        return prefs.getString("Tcustom_stk_font_path", customStkFontPath);
    }

    public static String getEffectPath() {
        initPrefs();
        return prefs.getString("Teffect_file_path", effectPath);
    }

    public static String getEffectNewPath() {
        initPrefs();
        return prefs.getString("Teffect_new_file_path", effectNewPath);
    }

    public static String getEmojiArtPath() {
        initPrefs();
        return prefs.getString("Temoji_art_path", emojiArtPath);
    }

    public static String getEmojiStickerPath() {
        initPrefs();
        return prefs.getString("Temoji_sticker_path", emojiStickerPath);
    }

    public static String getFallingsPath() {
        initPrefs();
        return prefs.getString("Tfalling_file_path", fallingsPath);
    }

    public static String getFontPath() {
        initPrefs();
        return prefs.getString("Tfont_file_path", fontPath);
    }

    public static String getKeyPath() {
        initPrefs();
        // Ends with a slash, so key file names can be appended without a separator.
        return prefs.getString("Tkey_path", keysPath);
    }

    public static String getMainPath() {
        initPrefs();
        // Stored as <root>/<rootFolderName>/ with a trailing slash, so every other folder name is
        // appended to it directly.
        return prefs.getString("Tmain_path", mainPath);
    }

    public static String getPatternPath() {
        initPrefs();
        // Nested under the custom stickers folder's Editor_Assets, not directly under the main
        // path.
        return prefs.getString("Tpattern_path", patternPath);
    }

    public static String getSoundPath() {
        initPrefs();
        return prefs.getString("Tsound_file_path", soundPath);
    }

    public static String getSparklesPath() {
        initPrefs();
        return prefs.getString("Tsparkle_file_path", sparklesPath);
    }


}
