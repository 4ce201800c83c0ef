/*
 * Identifies a pattern image by its file name inside ThemePaths.getPatternPath(). An item is built
 * from a category's JSON or looked up by file name across all categories from PatternsManager; an
 * unknown name gives a stand-alone item with id -1 and no category. The file accessors all resolve
 * the same path, so availability, decoding and icon loading depend only on whether the downloaded
 * file exists.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentelin.keyboard.iphonekeyboard.models.PatternCategory;

import java.io.File;

import app.data.managers.PatternsManager;
import fileicon.FileIconLoader;
import org.json.JSONException;
import org.json.JSONObject;
import storage.ThemePaths;

/**
 * A pattern image of the sticker editor, by its file name in the downloaded patterns folder. The
 * categories' JSON gives each pattern an "id" and a "filename".
 */
public class PatternItem {
    public final long id;
    public final String filename;
    public final PatternCategory category;

    public PatternItem(JSONObject json, PatternCategory category) throws JSONException {
        // getLong and getString throw JSONException when "id" or "filename" is missing or cannot
        // be converted.
        this(json.getLong("id"), json.getString("filename"), category);
    }

    public PatternItem(long id, String filename, PatternCategory category) {
        this.id = id;
        this.filename = filename;
        this.category = category;
    }

    /** The listed pattern with this file name; one outside the lists when none has it. */
    public static PatternItem fromFileName(Context context, String filename) {
        // A linear scan over every category and item, where the first item with an equal file name
        // wins.
        for (PatternCategory category : PatternsManager.getInstance(context).getPatterns()) {
            for (PatternItem item : category.getItems()) {
                if (item.filename.equals(filename)) {
                    return item;
                }
            }
        }
        // The id -1 and the null category mark an item found in no list, so getCategory can return
        // null.
        return new PatternItem(-1, filename, null);
    }

    /**
     * Another name for fromFileName.
     */
    public static PatternItem fromName(Context context, String filename) {
        return fromFileName(context, filename);
    }

    public long getId() {
        return id;
    }

    public PatternCategory getCategory() {
        return category;
    }

    public File getFile() {
        // A new File each call, built from the patterns folder and the file name.
        return new File(ThemePaths.getPatternPath(), filename);
    }

    public File getPattern() {
        return getFile();
    }

    /** Whether the patterns have been downloaded, so its file is there. */
    public boolean isAvailable() {
        return getFile().exists();
    }

    public Bitmap getBitmap(Context context) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must handle null.
        return BitmapFactory.decodeFile(getFile().getAbsolutePath());
    }

    public void loadIcon(Context context, FileIconLoader.FileIconLoadingListener listener) {
        // The icon loads through FileIconLoader, and its result arrives at the listener rather
        // than being returned.
        new FileIconLoader(context, getFile(), listener, true).executeOnDefault(new String[0]);
    }

    @Override
    public String toString() {
        // For example, id 12 with file "dots.png" gives "12 dots.png".
        return id + " " + filename;
    }
}
