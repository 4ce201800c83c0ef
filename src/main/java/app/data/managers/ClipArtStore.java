/*
 * Holds clip-art categories parsed once, at construction, from a bundled JSON asset, and serves
 * them as a list or by category id through a lazily created shared instance. Loading also copies
 * the asset text into shared preferences, overwriting any earlier value there. getLatestClipArts
 * answers its listener from memory when not forced and the last-checked time stored in preferences
 * falls within the past day.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dortalor.boilerplate.utils.Logger;
import com.zentelin.keyboard.iphonekeyboard.models.ClipArtCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.CommonUtils;

public class ClipArtStore implements Logger {

    public static boolean checkedFromServer;
    public static ClipArtStore instance;

    public Context context;

    public ArrayList<ClipArtCategory> clipArts;

    /**
     * Holding the application context instead of an Activity keeps the static instance from
     * holding a screen; the list is filled before the constructor returns.
     */
    public ClipArtStore(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;

        this.clipArts = new ArrayList<>();
        this.clipArts.addAll(loadCachedClipArts());
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static ClipArtStore getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new ClipArtStore(context);
        return instance;
    }

    /**
     * A malformed entry is skipped on JSONException, so the remaining categories still load in
     * their original order.
     */
    public final ArrayList<ClipArtCategory> toClipArtList(JSONArray jsonClipArts) {
        ArrayList<ClipArtCategory> clipArts = new ArrayList<>();
        for(int i = 0; i< jsonClipArts.length(); i++) {
            try {
                clipArts.add(ClipArtCategory.fromJson(jsonClipArts.getJSONObject(i)));
            } catch (JSONException e){
                continue;
            }
        }
        return clipArts;
    }

    public ArrayList<ClipArtCategory> getClipArts() {
        return clipArts;
    }

    /**
     * Matches on getCategoryId and returns the first hit, or null if no category has that id.
     */
    public ClipArtCategory findById(long id) {
        ClipArtCategory selectedCategory = null;
        for (ClipArtCategory clipArt : clipArts) {
            if (clipArt.getCategoryId() == id) {
                return clipArt;
            }
        }

        return selectedCategory;
    }

    public interface ClipArtListener {
        void onClipArtsLoaded(ArrayList<ClipArtCategory> clipArts);
        void onClipArtsFailed(String message);
    }

    public final ArrayList<ClipArtCategory> loadCachedClipArts() {
        // Always reads the bundled asset rather than the preference, so each new instance starts
        // from the asset contents.
        String clipArtsJson = CommonUtils.readAssetAsString(this.context,
                "custom_sticker/editor" + File.separator + "clipArts" + File.separator + "configuration.json");

        CommonUtils.putStringPref(this.context, ClipArtKeys.CATEGORIES_JSON_KEY, clipArtsJson);

        try {
            // Empty or missing text, or text that is not a JSON array, gives an empty list.
            if(!TextUtils.isEmpty(clipArtsJson)) {
                JSONArray jsonCategories = new JSONArray(clipArtsJson);
                return toClipArtList(jsonCategories);
            }
        } catch (JSONException e) {
        }

        return new ArrayList<>();
    }

    public void getLatestClipArts(boolean force, ClipArtListener listener) {

        // In this branch the listener receives the live list, not a copy.
        if (!force && isCheckedRecently()) {
            log("getLatestClipArtDataFromServer: Checked already true");
            listener.onClipArtsLoaded(clipArts);
            return;
        }
    }

    public boolean isCheckedRecently() {
        long lastCheckedAt = CommonUtils.getLongPref(context, ClipArtKeys.LAST_CHECKED_AT_KEY, 0);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which fits in an int. An unset timestamp
        // reads as 0 and never counts as recent.
        if (lastCheckedAt != 0 && (new Date().getTime() - lastCheckedAt) <= (1000 * 60 * 60 * 24)) {
            return true; // checked recently
        }
        return false;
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

    public static class ClipArtKeys {
        public static final String CATEGORIES_JSON_KEY = "CLIP_ART_CATEGORIES_JSON_SHARED_PREFS";
        public static final String LAST_CHECKED_AT_KEY = "LATEST_CLIP_ARTS_VERSION_LAST_CHECKED_AT";
    }

}
