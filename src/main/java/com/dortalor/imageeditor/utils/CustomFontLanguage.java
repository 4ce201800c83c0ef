/*
 * Maps font-language names to an enum of ten script languages and nine sticker categories. From
 * each constant it derives display names, an input-tools code, and the files and folders used for
 * its fonts. Local folders sit under AppFileSystem.getLocalFontsDir(), keyed by the upper-case
 * name, with UNICODE and LEGACY subfolders. Downloaded configuration files sit under ThemePaths
 * folders, keyed by the lower-case name plus KeyboardAssets.configurationJson. The getters only
 * build File objects; createRequiredLocalFontsDirectories is the method here that creates folders
 * on disk.
 */
package com.dortalor.imageeditor.utils;

import android.content.Context;

import com.dortalor.boilerplate.utils.AppFileSystem;

import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.KeyboardAssets;

public enum CustomFontLanguage {

    /**
     * The first row holds the script languages that the longer switches below list one by one; the
     * sticker categories in the second row fall to those switches' default branches.
     */
    ENGLISH, HINDI, GUJARATI, MALAYALAM, TAMIL, TELUGU, KANNADA, BENGALI, ARABIC, RUSSIAN,
    ANIMAL, ARROW, BUBBLE, EMOTICON, GENERAL, HUMAN, MEME, SIGN, VALENTINE;

    /**
     * Upper-cases the input before matching, so "tamil" and "Tamil" both give TAMIL. A name with
     * no matching case gives GUJARATI rather than an error, and a null name throws
     * NullPointerException at toUpperCase.
     */
    public static CustomFontLanguage from(String name) {

        switch (name.toUpperCase()) {
            case "ENGLISH":
                return ENGLISH;
            case "HINDI":
                return HINDI;
            case "GUJARATI":
                return GUJARATI;
            case "ARABIC":
                return ARABIC;
            case "TELUGU":
                return TELUGU;
            case "TAMIL":
                return TAMIL;
            case "KANNADA":
                return KANNADA;
            case "BENGALI":
                return BENGALI;
            case "MALAYALAM":
                return MALAYALAM;
            case "RUSSIAN":
                return RUSSIAN;
            case "ANIMAL":
                return ANIMAL;
            case "ARROW":
                return ARROW;
            case "BUBBLE":
                return BUBBLE;
            case "EMOTICON":
                return EMOTICON;
            case "GENERAL":
                return GENERAL;
            case "HUMAN":
                return HUMAN;
            case "MEME":
                return MEME;
            case "SIGN":
                return SIGN;
            case "VALENTINE":
                return VALENTINE;
            default:
                return GUJARATI;
        }
    }


    /**
     * Returns ENGLISH without consulting the device locale.
     */
    public static CustomFontLanguage getLocaleLanguage() {
        return ENGLISH;
    }

    /**
     * Builds a new mutable list on each call with only the ten script languages, in this insertion
     * order; sticker categories are left out.
     */
    public static List<CustomFontLanguage> getValuesAsList() {
        ArrayList<CustomFontLanguage> languages = new ArrayList<>();
        languages.add(ENGLISH);
        languages.add(ARABIC);
        languages.add(BENGALI);
        languages.add(HINDI);
        languages.add(GUJARATI);
        languages.add(KANNADA);
        languages.add(MALAYALAM);
        languages.add(RUSSIAN);
        languages.add(TAMIL);
        languages.add(TELUGU);

        return languages;
    }

    /**
     * Creates the language folder, then its UNICODE and LEGACY subfolders, skipping any that
     * already exist; mkdirs also creates missing parents.
     */
    public void createRequiredLocalFontsDirectories() {
        if (!getLocalFontsDirectory().exists())
            getLocalFontsDirectory().mkdirs();

        if (!getLocalFontsUnicodeDirectory().exists())
            getLocalFontsUnicodeDirectory().mkdirs();

        if (!getLocalFontsLegacyDirectory().exists())
            getLocalFontsLegacyDirectory().mkdirs();
    }

    public String getConfigurationFilePath() {
        return "custom_sticker/fonts" + KeyboardAssets.configurationJson;
    }

    /**
     * The ten script languages get native-script names; ENGLISH and the sticker categories get
     * their constant name, so ANIMAL gives "ANIMAL".
     */
    public String getDefaultDisplayText() {
        switch (this) {
            case ENGLISH:
                return ENGLISH.name();
            case HINDI:
                return "हिंदी";
            case GUJARATI:
                return "ગુજરાતી";
            case MALAYALAM:
                return "മലയാളം";
            case TAMIL:
                return "தமிழ்";
            case TELUGU:
                return "తెలుగు";
            case KANNADA:
                return "ಕನ್ನಡ";
            case BENGALI:
                return "বাঙালি";
            case ARABIC:
                return "عربى";
            case RUSSIAN:
                return "русский";
            default:
                return name();
        }
    }

    public String getDefaultDisplayTextInAscii() {
        switch (this) {
            case ENGLISH:
                return ENGLISH.name();
            case HINDI:
                return "हिंदी";
            default:
                return name();
        }
    }

    /**
     * TAMIL resolves to "tamil" plus KeyboardAssets.configurationJson inside
     * ThemePaths.getCustomFontPath(); the next method does the same under the sticker-font path.
     */
    public File getDownloadConfigurationFile() {
        return new File(ThemePaths.getCustomFontPath(), "/" + name().toLowerCase() + KeyboardAssets.configurationJson);
    }

    public File getDownloadConfigurationTextStkFile() {
        return new File(ThemePaths.getCustomStkFontPath(), "/" + name().toLowerCase() + KeyboardAssets.configurationJson);
    }

    public String getLangName() {
        return name().toLowerCase();
    }

    /**
     * ENGLISH and all sticker categories yield "English"; the other nine languages each yield
     * their own code.
     */
    public String getLanguageGoogleInputToolsCode() {

        switch (this) {
            case ENGLISH:
                return "English";
            case HINDI:
                return "hi-t-i0-und";
            case GUJARATI:
                return "gu-t-i0-und";
            case MALAYALAM:
                return "ml-t-i0-und";
            case TAMIL:
                return "ta-t-i0-und";
            case TELUGU:
                return "te-t-i0-und";
            case KANNADA:
                return "kn-t-i0-und";
            case BENGALI:
                return "bn-t-i0-und";
            case ARABIC:
                return "ar-t-i0-und";
            case RUSSIAN:
                return "ru-t-i0-und";
            default:
                return "English";
        }
    }

    /**
     * Uses the overridden toString, so HINDI maps to a folder named HINDI; the legacy and unicode
     * folders nest inside it.
     */
    public File getLocalFontsDirectory() {
        return new File(AppFileSystem.getLocalFontsDir(), this.toString().toUpperCase());
    }

    public File getLocalFontsLegacyDirectory() {
        return new File(getLocalFontsDirectory(), "LEGACY");
    }

    public File getLocalFontsUnicodeDirectory() {
        return new File(getLocalFontsDirectory(), "UNICODE");
    }

    public String getPlusEnglishCallingName(Context context) {

        switch (this) {
            case ENGLISH:
                return "English";
            case HINDI:
                return "हिंदी";
            case GUJARATI:
                return "ગુજરાતી";
            case MALAYALAM:
                return "മലയാളം";
            case TAMIL:
                return "தமிழ்";
            case TELUGU:
                return "తెలుగు";
            case KANNADA:
                return "ಕನ್ನಡ";
            case BENGALI:
                return "বাঙালি";
            case ARABIC:
                return "عربى";
            case RUSSIAN:
                return "русский";
            default:
                return "English";
        }
    }

    /**
     * For HINDI this gives "custom_sticker/transliteration/hindi/words.json".
     */
    public String getWordsCacheFilePath() {
        return "custom_sticker/transliteration/" + this.toString().toLowerCase() + "/words.json";
    }

    /**
     * The constants are already all capitals, so this returns name() unchanged; the folder paths
     * above rely on this text.
     */
    @Override
    public String toString() {
        return name().toUpperCase();
    }
}
