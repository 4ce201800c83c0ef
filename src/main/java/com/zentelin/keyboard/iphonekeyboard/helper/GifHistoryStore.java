/*
 * Keeps up to 30 recent GIF queries in SharedPreferences as one comma-joined string under
 * gif_history_key, oldest first and newest last. The constructor and getHistory load that string
 * into the shared in-memory list, and addToHistory edits that list and writes it back.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.content.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class GifHistoryStore {
    private static final int HISTORY_LENGTH = 30;

    public static final String TAG = "GifHistoryRecords";
    public final List<String> history;
    public final SharedPreferences preferences;

    public GifHistoryStore(SharedPreferences preferences) {
        this.history = new ArrayList<>(HISTORY_LENGTH);

        this.preferences = preferences;

        String str = preferences.getString("gif_history_key", null);
        if (!TextUtils.isEmpty(str)){
            parseHistory(str, this.history);
        }
    }

    public static void parseHistory(String recentRecordString, List<String> recentRecordList) {
        // split drops trailing empty strings, so the trailing comma from joinHistory does not
        // produce an empty entry. A query that itself contains a comma is read back as two
        // entries.
        recentRecordList.addAll(Arrays.asList(recentRecordString.split(",")));
    }

    public static String joinHistory(List<String> recentRecordList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < recentRecordList.size(); i++) {
            builder.append(recentRecordList.get(i)).append(",");
        }
        return builder.toString();
    }


    public List<String> getHistory() {
        // Reloads from preferences on every call. The unmodifiable view wraps the live list, so a
        // later add or reload changes what an earlier caller sees.
        this.history.clear();

        String str = this.preferences.getString("gif_history_key", null);
        if (!TextUtils.isEmpty(str)) {
            parseHistory(str, this.history);
        }
        return Collections.unmodifiableList(this.history);
    }

    public void addToHistory(String query) {
        // Removing the query first moves a repeated query to the newest end instead of storing it
        // twice. With 30 entries, a new query makes 31 and the loop drops index 0, the oldest.
        this.history.remove(query);
        this.history.add(query);
        while (this.history.size() > HISTORY_LENGTH) {
            this.history.remove(0);
        }
        String str = joinHistory(this.history);
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString("gif_history_key", str);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }
}
