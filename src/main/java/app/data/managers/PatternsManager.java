/*
 * Loads pattern categories from a bundled JSON asset into a lazily created, process-wide instance.
 * The constructor keeps the application context and calls reload, which reads the asset, saves its
 * raw text to a string preference, and parses each array element into a PatternCategory. Id
 * lookups scan the loaded list in order. getInstance is unsynchronized, so concurrent first calls
 * may each build an instance.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.models.PatternCategory;
import com.dortalor.boilerplate.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.CommonUtils;

public class PatternsManager implements Logger {

    public static final String EXTRACTED_FLAG_KEY = "IS_BACKGROUND_PATTERNS_EXTRACTED_FOR_PATTERNS_MANAGER";
    public static PatternsManager instance;
    public ArrayList<PatternCategory> patterns;
    public Context context;

    public PatternsManager(Context mContext) {
        // An Activity is swapped for its application context because the static instance outlives
        // any single Activity.
        if (mContext instanceof Activity) {
            mContext = mContext.getApplicationContext();
        }
        this.context = mContext;
        patterns = new ArrayList<>();
        reload();
    }

    public static PatternsManager getInstance(Context context) {
        // After the first call, the context argument is ignored.
        if (instance != null) {
            return instance;
        }
        instance = new PatternsManager(context);
        return instance;
    }

    public final ArrayList<PatternCategory> parsePatterns(JSONArray array) {
        ArrayList<PatternCategory> pattern = new ArrayList<>();
        // Elements that throw JSONException are skipped, and the rest keep their array order.
        for (int i = 0; i < array.length(); i++) {
            try {
                PatternCategory cat = PatternCategory.fromJson(array.getJSONObject(i));
                pattern.add(cat);
            }catch (JSONException e){
            }
        }
        return pattern;
    }

    public ArrayList<PatternCategory> getPatterns() {
        return patterns;
    }

    public PatternCategory getPatternById(long id) {
        // Returns the first category whose id matches, or null if none does.
        for (PatternCategory p : patterns) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    public void reload() {
        if (patterns == null) {
            patterns = new ArrayList<>();
        }
        // Clearing first means a parse failure leaves the list empty rather than stale.
        patterns.clear();

        String patternsJson = CommonUtils.readAssetAsString(this.context, "custom_sticker/editor" + File.separator + "patterns" + File.separator + "configuration.json");
        // The text is stored before parsing, so it is saved even when it is not valid JSON.
        CommonUtils.putStringPref(this.context, PatternPrefKeys.PREFS_KEY, patternsJson);
        try {
            JSONArray array = new JSONArray(patternsJson);
            patterns.addAll(parsePatterns(array));
        } catch (JSONException e) { }
    }

    @Override
    public void log(String msg) {
        CommonUtils.logEvent(getClass().getSimpleName(), msg);
    }

    @Override
    public void logWarning(String errorMsg) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), errorMsg);
    }

    @Override
    public void logError(String msg) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), msg);
    }

    public static class PatternPrefKeys {
        public static final String PREFS_KEY = "PATTERNS_DATA_JSON_SHARED_PREFS";
    }

}
