/*
 * Writes one id string to the default SharedPreferences; getSelectedIndex later finds that id's
 * position in a list of QuickTextKey by comparing string forms.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.other.QuickTextKey;

import java.util.List;

/**
 * Remembers which emoji tab was open, by the id of its quick text key.
 */
public class BigmojiHelper {
    private static final String KEY = "quick_text_selected_id";
    public final SharedPreferences prefs;

    public BigmojiHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setSelectedId(CharSequence id) {
        // String.valueOf stores a null id as the text "null".
        prefs.edit().putString(KEY, String.valueOf(id)).apply();
    }

    /** The position of the remembered key in keys, 0 when it is not there. */
    public int getSelectedIndex(List<QuickTextKey> keys) {
        final String id = prefs.getString(KEY, null);
        for (int i = 0; i < keys.size(); i++) {
            // Both sides are compared as strings, so the id's CharSequence type doesn't matter.
            // With nothing stored, id is null and no key equals it. If ids repeat, the first
            // position is returned.
            if (String.valueOf(keys.get(i).getId()).equals(id)) {
                return i;
            }
        }
        return 0;
    }
}
