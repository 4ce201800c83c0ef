/*
 * Keeps a most-recent-first list of typed entries in one SharedPreferences string, with records
 * joined by newlines and each record a text and a drawable name joined by a tab. commitText reads
 * the list through getHistory, edits it and writes the whole string back.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji typed most recently, newest first and at most MAX_SIZE, kept in preferences. Each
 * record holds the typed text and the drawable name of an image emoji (" " for a text emoji).
 */
public class TextInputHelper {
    public static final int MAX_SIZE = 40;
    private static final String KEY = "quick_text_history";
    private static final String RECORD_SEPARATOR = "\n";
    private static final String FIELD_SEPARATOR = "\t";

    public final SharedPreferences preferences;

    public TextInputHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The records, each {text, drawable name}. */
    public List<String[]> getHistory() {
        final List<String[]> records = new ArrayList<>();
        final String stored = preferences.getString(KEY, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String record : stored.split(RECORD_SEPARATOR)) {
                // The -1 limit keeps an empty trailing name, so a record of text, a tab and
                // nothing else gives the text and an empty name. Records with another field count
                // or with empty text are skipped.
                final String[] fields = record.split(FIELD_SEPARATOR, -1);
                if (fields.length == 2 && !fields[0].isEmpty()) {
                    records.add(fields);
                }
            }
        }
        return records;
    }

    /** Records a typed emoji; a repeated one moves to the front. */
    public void commitText(String label, String text, String resName) {
        final List<String[]> records = getHistory();
        // Walking backwards keeps the unvisited indices in place as items are removed. Every
        // earlier record with the same text goes, whatever its name; label is not stored.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i)[0].equals(text)) {
                records.remove(i);
            }
        }
        records.add(0, new String[] {text, resName});
        final StringBuilder joined = new StringBuilder();
        // With 40 records already stored, the new entry makes 41, and the oldest one is not
        // written.
        for (int i = 0; i < records.size() && i < MAX_SIZE; i++) {
            if (i > 0) {
                joined.append(RECORD_SEPARATOR);
            }
            joined.append(records.get(i)[0]).append(FIELD_SEPARATOR).append(records.get(i)[1]);
        }
        preferences.edit().putString(KEY, joined.toString()).apply();
    }
}
