/*
 * Produces suggestion strip words and auto-corrections. It draws on a word list loaded per
 * language, the user's learned words and next-word pairs kept in the default preferences, and
 * contact name parts. setLocale fills the word list, and each getSuggestions or getAutoCorrection
 * call rebuilds the candidate set from the current settings. Order in that set decides which word
 * wins: dictionary words first, in file order. learn records committed words and the pairs that
 * feed next word predictions.
 */
package com.android.inputmethod.latin;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.util.DictionaryManager;
import app.util.StorageUtils;

/**
 * Words for the suggestion strip from the current language's dictionary (English built in, the
 * others as the language screen downloads them: one word a line), the user's own words and the
 * names of their contacts, as the prediction settings allow; and the auto-correction of a typed
 * word that no dictionary holds.
 */
public final class Suggest {
    /**
     * A string set of every word the user committed, stored as typed.
     */
    private static final String PREF_USER_WORDS = "user_history_words";
    /**
     * A string set of "previous next" entries, with the previous word lowercased, for example
     * "good morning".
     */
    private static final String PREF_NEXT_WORDS = "user_history_next_words";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Dictionary words in file order; that order is kept through candidates and decides ties.
     */
    private final List<String> mWords = new ArrayList<>();
    private final Set<String> mOffensive;
    /**
     * Null until the first setLocale, so the first call always reads a dictionary.
     */
    private String mLocale;

    public Suggest(final Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mOffensive = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.offensive_words)));
    }

    /** Reads the dictionary of the language once it changes. */
    public void setLocale(final Locale locale) {
        // For example "en_US"; the same string is passed to DictionaryManager.
        final String language = locale.toString();
        // An unchanged language keeps the loaded list and skips reading the file again.
        if (language.equals(mLocale)) {
            return;
        }
        mLocale = language;
        // The list is cleared before reading, so a failed read leaves it empty rather than holding
        // the old language.
        mWords.clear();
        final String name = DictionaryManager.getDictionaryName(mContext, language);
        // A language that needs a download is read from dir/name/name in the dictionary directory;
        // any other language uses the built-in English resource.
        try (InputStream in = DictionaryManager.isDictionaryNeeded(mContext, language)
                ? new FileInputStream(new File(StorageUtils.getDictDirectory(mContext), name + "/" + name))
                : mContext.getResources().openRawResource(R.raw.main_en)) {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines are dropped and the rest trimmed, so " cat " is stored as "cat".
                if (!line.trim().isEmpty()) {
                    mWords.add(line.trim());
                }
            }
        } catch (IOException e) {
            // no dictionary downloaded for this language yet: only the user's words
        }
    }

    private boolean isOn(final int key, final boolean defaultValue) {
        // The key is a string resource id, resolved to the preference key name on each call.
        return mPrefs.getBoolean(mContext.getString(key), defaultValue);
    }

    /** The words to choose from: the dictionary's, then the user's and their contacts' as the settings allow. */
    private Set<String> candidates() {
        // A LinkedHashSet keeps insertion order and drops duplicates, so a user word already in
        // the dictionary keeps its dictionary position.
        final Set<String> words = new LinkedHashSet<>(mWords);
        if (isOn(R.string.pref_key_personalized_predictions, true)) {
            // User words come from an unordered set, so among themselves their order is not
            // defined.
            words.addAll(mPrefs.getStringSet(PREF_USER_WORDS, new HashSet<String>()));
        }
        // Contact names are read only when the setting is on and the permission is granted; the
        // query runs again on every call.
        if (isOn(R.string.pref_key_contact_predictions, false) && mContext.checkSelfPermission(
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            try (Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    // Each display name adds its space-separated parts, so "Ann Lee" adds "Ann"
                    // and "Lee".
                    for (String part : TextUtils.split(String.valueOf(cursor.getString(0)), " ")) {
                        if (!part.isEmpty()) {
                            words.add(part);
                        }
                    }
                }
            }
        }
        // The default comes from a resource flag. Removal is an exact, case-sensitive match
        // against the resource list.
        if (isOn(R.string.pref_key_block_offensive, mContext.getResources().getBoolean(R.bool.config_block_potentially_offensive))) {
            words.removeAll(mOffensive);
        }
        return words;
    }

    /**
     * Up to three suggestions (one when the limit is on): words that start with the typed word,
     * then the corrections of it; with nothing typed, the words the user wrote after the previous
     * word when next word predictions are on. None when predictions are off.
     */
    public List<String> getSuggestions(final String typedWord, final String previousWord) {
        final List<String> result = new ArrayList<>();
        if (!isOn(R.string.pref_key_predictions, true)) {
            return result;
        }
        // The limit setting caps the strip at 1 word instead of 3.
        final int limit = isOn(R.string.pref_key_predictions_limit, false) ? 1 : 3;
        final Set<String> words = candidates();
        if (TextUtils.isEmpty(typedWord)) {
            if (!TextUtils.isEmpty(previousWord) && isOn(R.string.pref_key_next_word_predictions, true)) {
                // Pairs come from an unordered set, so when more than limit pairs match, which
                // next words appear is not defined.
                for (String pair : mPrefs.getStringSet(PREF_NEXT_WORDS, new HashSet<String>())) {
                    final String[] words2 = pair.split(" ");
                    // The previous word matches ignoring case. The next word must still be a
                    // candidate, so a blocked offensive word is never predicted.
                    if (words2[0].equalsIgnoreCase(previousWord) && words.contains(words2[1]) && result.size() < limit) {
                        result.add(words2[1]);
                    }
                }
            }
            return result;
        }
        final String typed = typedWord.toLowerCase(Locale.ROOT);
        // First pass, prefixes: typed "hel" can give "hello" and "help". The word equal to the
        // typed one is skipped, since it is already on screen.
        for (String word : words) {
            if (result.size() < limit && word.toLowerCase(Locale.ROOT).startsWith(typed)
                    && !word.equalsIgnoreCase(typedWord)) {
                result.add(withCaseOf(typedWord, word));
            }
        }
        // Second pass fills any slots left with words one edit away. The contains check stops a
        // word found by both passes from being listed twice.
        for (String word : words) {
            if (result.size() < limit && isOneEditAway(typed, word.toLowerCase(Locale.ROOT))
                    && !result.contains(withCaseOf(typedWord, word))) {
                result.add(withCaseOf(typedWord, word));
            }
        }
        return result;
    }

    /**
     * With auto-correct on, a typed word that no dictionary or user word holds becomes the first
     * word one edit away from it; null leaves the word as typed.
     */
    public String getAutoCorrection(final String typedWord) {
        // Off by default; one-letter words are never corrected.
        if (!isOn(R.string.pref_key_auto_correct, false) || typedWord.length() < 2) {
            return null;
        }
        final Set<String> words = candidates();
        final String typed = typedWord.toLowerCase(Locale.ROOT);
        // A typed word found anywhere among the candidates, ignoring case, is kept as typed.
        for (String word : words) {
            if (word.equalsIgnoreCase(typedWord)) {
                return null;
            }
        }
        // The first match in candidate order wins, so a dictionary word is preferred over a user
        // word or contact name.
        for (String word : words) {
            if (isOneEditAway(typed, word.toLowerCase(Locale.ROOT))) {
                return withCaseOf(typedWord, word);
            }
        }
        return null;
    }

    /** With personalized predictions on, keeps the word and which word came before it. */
    public void learn(final String previousWord, final String word) {
        if (!isOn(R.string.pref_key_personalized_predictions, true) || TextUtils.isEmpty(word)) {
            return;
        }
        // The sets are copied because the ones returned by getStringSet must not be modified in
        // place.
        final Set<String> words = new HashSet<>(mPrefs.getStringSet(PREF_USER_WORDS, new HashSet<String>()));
        final Set<String> pairs = new HashSet<>(mPrefs.getStringSet(PREF_NEXT_WORDS, new HashSet<String>()));
        words.add(word);
        if (!TextUtils.isEmpty(previousWord)) {
            // Only the previous word is lowercased, which matches the case-insensitive lookup in
            // getSuggestions.
            pairs.add(previousWord.toLowerCase(Locale.ROOT) + " " + word);
        }
        mPrefs.edit().putStringSet(PREF_USER_WORDS, words).putStringSet(PREF_NEXT_WORDS, pairs).apply();
    }

    /** The word capitalised as the typed word begins. */
    private static String withCaseOf(final String typedWord, final String word) {
        // Only the first letter is raised: typed "Hel" with "hello" gives "Hello". typedWord must
        // not be empty, as charAt(0) requires.
        return Character.isUpperCase(typedWord.charAt(0))
                ? word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1) : word;
    }

    /** One letter changed, added or left out. */
    private static boolean isOneEditAway(final String a, final String b) {
        // Lengths more than 1 apart, or equal strings, are never one edit apart.
        if (Math.abs(a.length() - b.length()) > 1 || a.equals(b)) {
            return false;
        }
        int i = 0;
        // i ends at the first differing position, or at the end of the shorter string.
        while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        if (a.length() == b.length()) {
            // Substitution: the rest after position i must match, for example "cat" and "cut" at
            // i=1 leave "t" and "t".
            return a.substring(i + 1).equals(b.substring(i + 1));
        }
        // Insertion or deletion: skip the extra letter in the longer string. For "helo" and
        // "hello", i=3, and "o" matches "o".
        return a.length() > b.length() ? a.substring(i + 1).equals(b.substring(i)) : a.substring(i).equals(b.substring(i + 1));
    }
}
