/*
 * Identifies a frame by file name plus category. getFile resolves it to a path on disk, and
 * toJsonObject stores the two keys from which it is found again.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import com.zentelin.keyboard.iphonekeyboard.models.BackgroundFrameCategory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A background frame file identified by its name inside a category directory.
 */
public class BackgroundFrame {

    public String filename;
    public BackgroundFrameCategory category;

    public BackgroundFrame(String filename, BackgroundFrameCategory category) {
        this.filename = filename;
        this.category = category;
    }

    public File getFile() {
        // The path is rebuilt on every call from the category's current directory.
        return new File(category.getDirectory(), filename);
    }

    /** The file name and category id, from which BackgroundFrameLayer finds the frame again. */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("filename", filename);
        // Only the category id is stored, not its directory, so reading the frame back depends on
        // finding the category by this id.
        json.put("backgroundFrameCategoryId", category.getId());
        return json;
    }
}
