/*
 * Holds one font's settings in public fields that the constructor sets and the getters read.
 * getTypeface loads the font file on first use and caches the result in the typeface field, so
 * later calls return that same object. toJsonObject writes only id, name and language;
 * CustomFontManager.findFontById can look a font up again by that id.
 */
package transliteration;

import android.content.Context;
import android.graphics.Typeface;

import com.dortalor.imageeditor.utils.CustomFontLanguage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A font of one language or sticker glyph category: a font file (none for the built-in default)
 * with its display name, whether it draws Unicode text or only its legacy (ASCII) encoding,
 * whether it shows capitals only, the text size it looks best at, and for glyph fonts the
 * characters it draws.
 */
public class CustomFont {

    /**
     * Used as the text size for the built-in font, for local font files and for pack fonts without
     * a textSize entry.
     */
    public static final int DEFAULT_TEXT_SIZE = 30;

    public String id;
    public String name;
    public String filePath;
    public CustomFontLanguage language;
    public boolean unicodeSupported;
    public boolean allCaps;
    public int defaultTextSize;
    public String characters;
    public Typeface typeface;

    public CustomFont(String id, String name, String filePath, CustomFontLanguage language, boolean unicodeSupported,
                      boolean allCaps, int defaultTextSize, String characters) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.language = language;
        this.unicodeSupported = unicodeSupported;
        this.allCaps = allCaps;
        this.defaultTextSize = defaultTextSize;
        this.characters = characters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CustomFontLanguage getLanguage() {
        return language;
    }

    public boolean isUnicodeSupported() {
        return unicodeSupported;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    /** The user's own font file from the Local_Fonts folders. */
    public boolean isLocal() {
        // This relies on CustomFontManager.addLocalFonts giving local fonts ids that start with
        // local_ followed by u_ or a_.
        return id.startsWith("local_");
    }

    public int getDefaultTextSize() {
        return defaultTextSize;
    }

    public char[] getCharacters() {
        // Null characters, as on every non-glyph font, give an empty array instead of null, so
        // callers can loop without a check. Each call returns a new array.
        return characters == null ? new char[0] : characters.toCharArray();
    }

    /** The font file's typeface, loaded once; the system default when there is no readable file. */
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            // DEFAULT is set before the file is tried. A null path, a missing file or a file that
            // createFromFile rejects with a RuntimeException therefore still leaves a non-null
            // typeface, and the load is not attempted again.
            typeface = Typeface.DEFAULT;
            if (filePath != null && new File(filePath).exists()) {
                try {
                    typeface = Typeface.createFromFile(filePath);
                } catch (RuntimeException ignored) {
                }
            }
        }
        return typeface;
    }

    /** What a saved layer keeps to find the font again. */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", name);
        // Throws NullPointerException when language is null. The file path, flags and text size
        // are not written.
        object.put("language", language.name());
        return object;
    }

    @Override
    public String toString() {
        // Gives the language's string form, a slash and the id, such as a language followed by
        // /local_u_MyFont.ttf.
        return language + "/" + id;
    }
}
