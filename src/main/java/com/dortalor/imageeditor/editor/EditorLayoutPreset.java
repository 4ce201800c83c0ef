/*
 * Enumerates canvas layout presets and maps each one to an editor setup: initEditor applies an
 * aspect-ratio string to the Editor, getOrientation reports portrait or landscape, toString gives
 * a display label and getPreviewImage loads a JPEG asset named after the constant. from turns a
 * stored constant name back into a preset, while getCategories and getItemsForCategory supply
 * lists for choosing one.
 */
package com.dortalor.imageeditor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortalor.boilerplate.utils.Orientation;

import java.util.ArrayList;

public enum EditorLayoutPreset {

    BASIC_IMAGE_SQUARE,
    BASIC_IMAGE_PORTRAIT,
    BASIC_IMAGE_LANDSCAPE,

    FACEBOOK_PROFILE_PICTURE,
    FACEBOOK_COVER_IMAGE,

    FACEBOOK_POST_SQUARE,
    FACEBOOK_POST_PORTRAIT,
    FACEBOOK_POST_LANDSCAPE;

    /**
     * Matches exact constant names only, e.g. "FACEBOOK_COVER_IMAGE" returns that constant;
     * anything else, including a different letter case, gives null, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static EditorLayoutPreset from(String str) {
        switch (str) {
            case "BASIC_IMAGE_SQUARE":
                return EditorLayoutPreset.BASIC_IMAGE_SQUARE;
            case "BASIC_IMAGE_PORTRAIT":
                return EditorLayoutPreset.BASIC_IMAGE_PORTRAIT;
            case "BASIC_IMAGE_LANDSCAPE":
                return EditorLayoutPreset.BASIC_IMAGE_LANDSCAPE;
            case "FACEBOOK_PROFILE_PICTURE":
                return EditorLayoutPreset.FACEBOOK_PROFILE_PICTURE;
            case "FACEBOOK_COVER_IMAGE":
                return EditorLayoutPreset.FACEBOOK_COVER_IMAGE;
            case "FACEBOOK_POST_SQUARE":
                return EditorLayoutPreset.FACEBOOK_POST_SQUARE;
            case "FACEBOOK_POST_PORTRAIT":
                return EditorLayoutPreset.FACEBOOK_POST_PORTRAIT;
            case "FACEBOOK_POST_LANDSCAPE":
                return EditorLayoutPreset.FACEBOOK_POST_LANDSCAPE;
        }
        return null;
    }

    /**
     * Builds a new list of three labels on each call, so callers may change it freely.
     */
    public static ArrayList<String> getCategories() {
        ArrayList<String> result = new ArrayList<>();
        result.add("Basic");
        result.add("Facebook");
        result.add("WhatsApp");
        return result;
    }

    /**
     * Builds the same seven presets in this fixed order whatever category is passed, since the
     * argument is not read; FACEBOOK_POST_SQUARE is not among them.
     */
    public static ArrayList<EditorLayoutPreset> getItemsForCategory(String category) {
        ArrayList<EditorLayoutPreset> presets = new ArrayList<>();
        presets.add(BASIC_IMAGE_PORTRAIT);
        presets.add(BASIC_IMAGE_LANDSCAPE);
        presets.add(BASIC_IMAGE_SQUARE);
        presets.add(FACEBOOK_PROFILE_PICTURE);
        presets.add(FACEBOOK_POST_PORTRAIT);
        presets.add(FACEBOOK_POST_LANDSCAPE);
        presets.add(FACEBOOK_COVER_IMAGE);

        return presets;
    }

    /**
     * Only the two portrait presets return PORTRAIT; every other constant breaks out of the switch
     * and gets LANDSCAPE, the square ones included.
     */
    public Orientation getOrientation() {
        switch (this) {
            case BASIC_IMAGE_SQUARE:
                break;
            case BASIC_IMAGE_PORTRAIT:
            case FACEBOOK_POST_PORTRAIT:
                return Orientation.PORTRAIT;
            case BASIC_IMAGE_LANDSCAPE:
            case FACEBOOK_PROFILE_PICTURE:
            case FACEBOOK_COVER_IMAGE:
            case FACEBOOK_POST_SQUARE:
            case FACEBOOK_POST_LANDSCAPE:
                break;
        }
        return Orientation.LANDSCAPE;
    }

    @Override
    public String toString() {
        switch (this) {
            case BASIC_IMAGE_SQUARE:
                return "Square";
            case BASIC_IMAGE_PORTRAIT:
                return "Portrait";
            case BASIC_IMAGE_LANDSCAPE:
                return "Landscape";
            case FACEBOOK_PROFILE_PICTURE:
                return "Profile Picture";
            case FACEBOOK_COVER_IMAGE:
                return "Cover Image";
            case FACEBOOK_POST_SQUARE:
                return "Post - Square";
            case FACEBOOK_POST_PORTRAIT:
                return "Post - Portrait";
            case FACEBOOK_POST_LANDSCAPE:
                return "Post - Landscape";
        }
        // Not reached for the declared constants, since each has a case above.
        return "";
    }

    /**
     * Opens the asset editor/layoutPresets/<constant name>.jpg, e.g.
     * editor/layoutPresets/BASIC_IMAGE_SQUARE.jpg; a missing asset or any other exception is
     * swallowed and null is returned, so callers must handle null.
     */
    public Bitmap getPreviewImage(Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getAssets().open("editor/layoutPresets/" + name() + ".jpg"));
        } catch (Exception e) {
        }
        return bitmap;
    }

    public void initEditor(Editor editor) {
        // Ratio strings are passed to the editor as written, e.g. "3:4" for the portrait presets;
        // FACEBOOK_POST_SQUARE sets nothing and keeps the editor's current ratio.
        switch (this) {
            case BASIC_IMAGE_SQUARE:
                editor.setSelectedAspectRatio("1:1");
                break;
            case BASIC_IMAGE_PORTRAIT:
                editor.setSelectedAspectRatio("3:4");
                break;
            case BASIC_IMAGE_LANDSCAPE:
                editor.setSelectedAspectRatio("4:3");
                break;
            case FACEBOOK_PROFILE_PICTURE:
                editor.setSelectedAspectRatio("1:1");
                break;
            case FACEBOOK_COVER_IMAGE:
                editor.setSelectedAspectRatio("4:3");
                break;
            case FACEBOOK_POST_SQUARE:
                break;
            case FACEBOOK_POST_PORTRAIT:
                editor.setSelectedAspectRatio("3:4");
                break;
            case FACEBOOK_POST_LANDSCAPE:
                editor.setSelectedAspectRatio("4:3");
                break;
        }
    }


}
