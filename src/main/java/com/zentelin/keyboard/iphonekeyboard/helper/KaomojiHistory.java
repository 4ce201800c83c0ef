package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.content.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Recently used kaomoji, oldest first and newest last, capped at MAX_SIZE. The list is stored in
 * preferences as one string, each item followed by a line break (a comma in lists stored before).
 */
public class KaomojiHistory  {
    public static final String PREFERENCE_NAME = "KaomojiHistoryRecords";
    private static final String KEY = "Kaomoji_history_key";
    public static final int MAX_SIZE = 30;
    public final SharedPreferences preferences;
    public final List<String> history= new ArrayList<>(MAX_SIZE);

    public KaomojiHistory(SharedPreferences pref) {
        this.preferences = pref;
        String history_str = pref.getString(KEY,null);
        if(!TextUtils.isEmpty(history_str)){
            splitHistory(history_str,history);
        }
    }

    /**
     * A kaomoji may hold commas, so items end in a line break; a stored string without one is an
     * older comma-joined list. String.split drops trailing empty strings, so the separator after
     * the last item adds no empty entry.
     */
    public static void splitHistory(final String historyString, List<String> toStack) {
        final  String stems[] = historyString.split(historyString.contains("\n") ? "\n" : ",");
        toStack.addAll(Arrays.asList(stems));
    }

    public static String joinHistory(List<String> stem_strings) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < stem_strings.size(); i++) {
            joined.append(stem_strings.get(i));
            // Every item gets a trailing line break, so ["a","b"] is stored as "a\nb\n".
            joined.append("\n");
        }
        return joined.toString();
    }

    /**
     * Re-reads preferences and replaces the in-memory list. The returned view is read-only, but it
     * reflects later changes made by addHistory.
     */
    public List<String> getHistory() {
        history.clear();
        String history_str = preferences.getString(KEY,null);
        if(!TextUtils.isEmpty(history_str)){
            splitHistory(history_str,history);
        }
        return Collections.unmodifiableList(this.history);
    }

    /**
     * A repeated item moves to the end instead of appearing twice. When the list passes 30
     * entries, the oldest ones at index 0 are dropped.
     */
    public void addHistory(String item){
        history.remove(item);
        history.add(item);
        while (history.size() > MAX_SIZE) {
            history.remove(0);
        }
        String join_str = KaomojiHistory.joinHistory(history);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString(KEY,join_str);
        // apply() writes asynchronously, so the in-memory list is updated before the write reaches
        // disk.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(prefEditor);
    }
}
