/*
 * Keeps one font list per CustomFontLanguage in the static repositories map; a manager is made on
 * the first getRepository call and rebuilt by reload. reload fills the list in a fixed order: the
 * system font for languages, then the pack's configuration fonts, then local Unicode files, then
 * local legacy files. Index 0 is therefore the default font whenever one exists. The selection and
 * the recents live in the default SharedPreferences as font ids under per-language keys. They are
 * resolved against the current list on every read, so ids of fonts that are gone are skipped
 * instead of failing.
 */
package transliteration;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dortalor.imageeditor.utils.CustomFontLanguage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fonts of one language or glyph category: those of its downloaded font pack (the pack's
 * configuration.json lists "fonts" with id, name, file, isUnicode, isUppercase, textSize and, for
 * glyph fonts, characters) and the user's own font files in its Local_Fonts UNICODE and LEGACY
 * folders. A language always has the system font as its first font; a glyph category has fonts
 * only once its pack is downloaded. The selected font and the recently selected ones are kept in
 * preferences per language.
 */
public class CustomFontManager {

    /**
     * saveSelectedFont trims the stored recent ids to this count, dropping the oldest.
     */
    public static final int MAX_RECENT_FONTS = 10;
    /**
     * Shared by all callers and keyed by language. getRepository fills it while holding the class
     * lock.
     */
    public static final HashMap<CustomFontLanguage, CustomFontManager> repositories = new HashMap<>();

    public Context context;
    public CustomFontLanguage language;
    public ArrayList<CustomFont> fonts = new ArrayList<>();

    public CustomFontManager(Context context, CustomFontLanguage language) {
        // The application context is kept, so a manager held in the static map does not hold on to
        // an Activity.
        this.context = context.getApplicationContext();
        this.language = language;
        // The list is filled during construction, so getRepository always hands out a manager that
        // has already been loaded.
        reload();
    }

    /**
     * Synchronized on the class, so two threads asking for the same language at once share one
     * instance instead of building two.
     */
    public static synchronized CustomFontManager getRepository(Context context, CustomFontLanguage language) {
        CustomFontManager repository = repositories.get(language);
        if (repository == null) {
            repository = new CustomFontManager(context, language);
            repositories.put(language, repository);
        }
        return repository;
    }

    public boolean isGlyphCategory() {
        // A language value missing from getValuesAsList counts as a glyph category. Such a manager
        // gets no system font and reads the sticker configuration file instead.
        return !CustomFontLanguage.getValuesAsList().contains(language);
    }

    /** Reads the font pack and the local font folders again, after a download or unzip. */
    public synchronized void reload() {
        // Clearing first means a second reload, for example after a download, replaces the list
        // instead of appending duplicates.
        fonts.clear();
        if (!isGlyphCategory()) {
            fonts.add(new CustomFont("default", language.getDefaultDisplayText(), null, language, true, false,
                    CustomFont.DEFAULT_TEXT_SIZE, null));
        }
        File configFile = isGlyphCategory() ? language.getDownloadConfigurationTextStkFile()
                : language.getDownloadConfigurationFile();
        if (configFile.exists()) {
            try {
                String json = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
                JSONArray list = new JSONObject(json).getJSONArray("fonts");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Missing optional keys fall back: name to the id, isUnicode to true,
                    // isUppercase to false, textSize to 30 and characters to null. The keys id and
                    // file are required, and getString throws without them. The file is resolved
                    // next to the configuration file, so file a.ttf beside dir/configuration.json
                    // becomes dir/a.ttf.
                    fonts.add(new CustomFont(item.getString("id"), item.optString("name", item.getString("id")),
                            new File(configFile.getParentFile(), item.getString("file")).getPath(), language,
                            item.optBoolean("isUnicode", true), item.optBoolean("isUppercase", false),
                            item.optInt("textSize", CustomFont.DEFAULT_TEXT_SIZE), item.optString("characters", null)));
                }
            } catch (Exception e) {
                // A read or parse failure is only logged. Fonts added from earlier entries stay in
                // the list, and the local fonts below are still added.
                e.printStackTrace();
            }
        }
        // Local fonts are appended after the pack fonts, Unicode folder first, so they cannot take
        // index 0 from the system font.
        addLocalFonts(language.getLocalFontsUnicodeDirectory(), true);
        addLocalFonts(language.getLocalFontsLegacyDirectory(), false);
    }

    public void addLocalFonts(File directory, boolean unicode) {
        // listFiles gives null when the folder does not exist or cannot be read; that is treated
        // as having no local fonts.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The extension check ignores case, so FONT.TTF counts, while the id and the name keep
            // the file's own spelling.
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(".ttf") || fileName.endsWith(".otf")) {
                // The u_ or a_ part depends on the folder, so the same file name in both folders
                // gives two distinct ids. The name drops the extension: MyFont.ttf becomes MyFont.
                fonts.add(new CustomFont("local_" + (unicode ? "u_" : "a_") + file.getName(),
                        file.getName().substring(0, file.getName().lastIndexOf('.')), file.getPath(), language,
                        unicode, false, CustomFont.DEFAULT_TEXT_SIZE, null));
            }
        }
    }

    public synchronized ArrayList<CustomFont> getAllFonts() {
        // Returns a copy, so a caller can iterate over it while reload rebuilds the list on
        // another thread.
        return new ArrayList<>(fonts);
    }

    /** The first font; null for a glyph category whose pack is not downloaded. */
    public synchronized CustomFont getDefaultFont() {
        return fonts.isEmpty() ? null : fonts.get(0);
    }

    public synchronized CustomFont findFontById(String id) {
        for (CustomFont font : fonts) {
            // Returns the first match, so when ids repeat the earlier entry wins. A null id
            // matches nothing.
            if (font.getId().equals(id)) {
                return font;
            }
        }
        return null;
    }

    /** The font selected last, or the default font. */
    public CustomFont getFont() {
        // When nothing was saved, or the saved id is no longer in the list after a reload, the
        // lookup gives null and the first font is used.
        CustomFont font = findFontById(getPreferences().getString(selectedKey(), ""));
        return font != null ? font : getDefaultFont();
    }

    /** Selects the font and puts it first among the recent fonts. */
    public void saveSelectedFont(CustomFont font) {
        ArrayList<String> ids = getRecentIds();
        // Removing before inserting keeps each id once: selecting B with recents [A, B, C] gives
        // [B, A, C].
        ids.remove(font.getId());
        ids.add(0, font.getId());
        // Trims from the end, so with ten ids stored an eleventh distinct selection drops the
        // oldest.
        while (ids.size() > MAX_RECENT_FONTS) {
            ids.remove(ids.size() - 1);
        }
        // Both keys are written in one apply. The preferences' in-memory values change at once, so
        // getFont sees the new selection immediately.
        getPreferences().edit().putString(selectedKey(), font.getId())
                .putString(recentKey(), new JSONArray(ids).toString()).apply();
    }

    /** The recently selected fonts that still exist, most recent first. */
    public ArrayList<CustomFont> getRecentFonts() {
        ArrayList<CustomFont> recent = new ArrayList<>();
        // Ids whose font has since gone, such as a deleted local file, are skipped here but stay
        // stored until later selections push them out.
        for (String id : getRecentIds()) {
            CustomFont font = findFontById(id);
            if (font != null) {
                recent.add(font);
            }
        }
        return recent;
    }

    public ArrayList<String> getRecentIds() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            // A missing key parses as an empty array. Stored text that is not a JSON array makes
            // the constructor throw, and the list comes back empty.
            JSONArray array = new JSONArray(getPreferences().getString(recentKey(), "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        return ids;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String selectedKey() {
        // The language's getLangName is part of both keys, so each language keeps its own
        // selection and recents in the shared default preferences.
        return "selected_font_" + language.getLangName();
    }

    public String recentKey() {
        return "recent_fonts_" + language.getLangName();
    }
}
