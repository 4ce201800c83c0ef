/*
 * Keeps a most-recent-first list of sent stickers as a JSON array string under one preference key.
 * getCategories parses the whole array on each call. addRecentSticker rebuilds it with the new
 * sticker first, then the older ones in order, minus the same url and capped at MAX_RECENT, and
 * writes it back.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers sent most recently from the keyboard, newest first and at most MAX_RECENT, kept
 * in preferences as JSON.
 */
public class StickerPicker {
    public static final int MAX_RECENT = 24;
    private static final String KEY = "recent_stickers";

    public final SharedPreferences prefs;

    public StickerPicker(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public List<StickerCategory> getCategories() {
        final List<StickerCategory> recents = new ArrayList<>();
        try {
            // Absent data parses as an empty array.
            final JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                final JSONObject item = array.getJSONObject(i);
                final String url = item.getString("url");
                // The icon is the part of the url before '*'. "prev.webp*full.webp" gives
                // "prev.webp", and a url with no '*' is used whole.
                recents.add(new StickerCategory(url, item.getString("id"), url.split("\\*")[0],
                        item.optString("label")));
            }
        } catch (JSONException e) {
            // Unreadable data is removed from preferences. The entries parsed before the error are
            // still returned.
            prefs.edit().remove(KEY).apply();
        }
        return recents;
    }

    /** Puts the sticker first; sending it again moves it there instead of adding it twice. */
    public void addRecentSticker(String url, int stickerId, String label) {
        final JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("url", url).put("id", String.valueOf(stickerId)).put("label", label));
            for (StickerCategory recent : getCategories()) {
                // Skips the sticker's old copy and stops adding at the cap. With 24 stored
                // entries, a new url keeps itself plus 23 older ones; a resent url keeps itself
                // plus the other 23.
                if (array.length() < MAX_RECENT && !recent.title.equals(url)) {
                    array.put(new JSONObject().put("url", recent.title).put("id", recent.id).put("label", recent.label));
                }
            }
        } catch (JSONException ignored) {
        }
        // apply writes asynchronously, but a later getCategories on the same preferences object
        // already sees the new value.
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
