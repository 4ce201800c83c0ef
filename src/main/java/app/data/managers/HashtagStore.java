/*
 * Loads hashtags from a comma-separated string in shared preferences, falling back to a bundled
 * string array when that yields none. They are kept sorted case-insensitively in one list on a
 * lazily created shared instance. parseHashtags turns any comma-separated string into Hashtag
 * objects without the filtering that loadHashtags applies.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.Hashtag;
import com.dortalor.boilerplate.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.util.CommonUtils;

public class HashtagStore implements Logger {

    public static final String HASHTAGS_KEY = "HASHTAGS_DATA_SHARED_PREFS_KEY";
    public static HashtagStore instance;
    public Context context;
    public ArrayList<Hashtag> hashtags;

    /**
     * Holding the application context keeps the static instance from holding an Activity; the list
     * is loaded before the constructor returns.
     */
    public HashtagStore(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;

        hashtags = new ArrayList<>();
        loadHashtags();
    }

    /**
     * Each comma-separated piece goes to Hashtag.fromString as is, with no length check and no
     * duplicate removal. Null or empty input gives an empty list.
     */
    public static ArrayList<Hashtag> parseHashtags(String sticker_hashtags) {
        ArrayList<Hashtag> hashtags = new ArrayList<>();

        if(!TextUtils.isEmpty(sticker_hashtags)) {
            String[] sticker_hashtag_split = sticker_hashtags.split(",");
            for (String sticker_hashtag_text : sticker_hashtag_split) {
                Hashtag sticker_hashtag = Hashtag.fromString(sticker_hashtag_text);
                hashtags.add(sticker_hashtag);
            }
        }
        return hashtags;
    }

    public static HashtagStore getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new HashtagStore(context);
        return instance;
    }

    /**
     * Clears the list first, so repeated calls rebuild it rather than append. Stored pieces
     * shorter than 2 characters are skipped, and a piece is added only if the list does not
     * already contain an equal Hashtag. With the stored text "a,#fun,#Art", "a" is skipped and
     * sorting gives #Art, #fun.
     */
    public final void loadHashtags() {

        hashtags.clear();
        String str = CommonUtils.getStringPref(context, HASHTAGS_KEY, null);

        if (str != null) {
            String[] result = str.split(",");

            for (String h : result) {

                if(h.length() < 2) {
                    continue;
                }

                Hashtag hashtag = new Hashtag(h);

                if (!hashtags.contains(hashtag)) {
                    hashtags.add(hashtag);
                }
            }
        }

        // Load and intialize default hashtags
        if(hashtags.size() == 0) {
            // The defaults are used when nothing is stored or every stored piece was too short,
            // and they are added without length or duplicate checks.
            String[] hTags = context.getResources().getStringArray(R.array.hashtags);

            for(String h : hTags) {
                Hashtag hashtag = new Hashtag(h);
                hashtags.add(hashtag);
            }
        }

        // Sort hashtags alphabetically, ignoring case
        Collections.sort(hashtags, new HashtagComparator());
    }

    public class HashtagComparator implements Comparator<Hashtag> {

        @Override
        public int compare(Hashtag pc1, Hashtag pc2) {

            // compareToIgnoreCase puts "apple" before "Banana", where a plain compareTo would put
            // the upper-case letter first.
            int compare = pc1.getText().compareToIgnoreCase(pc2.getText());

            return compare;
        }
    }

    @Override
    public void log(String message) {
        CommonUtils.logEvent(getClass().getSimpleName(), message);
    }

    @Override
    public void logError(String errorMessage) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), errorMessage);
    }

    @Override
    public void logWarning(String warningMessage) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), warningMessage);
    }
}
