/*
 * Keeps one in-memory list of background frame categories. At construction it is filled from the
 * JSON cached in shared preferences or, when none is cached, from a bundled asset. getLatestFrames
 * decides whether to contact the server: inside the check interval it reports the current list at
 * once, otherwise fetchFromServer posts the stored version and device id. A successful fetch
 * caches any non-empty category array, replaces the list in place, and records the check time and
 * version. The list, the cached JSON and the timestamp are shared state, and resetCheckTime clears
 * the timestamp so the next non-forced call fetches again.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dortalor.boilerplate.utils.FbbApi;
import com.dortalor.boilerplate.utils.Logger;
import com.dortalor.boilerplate.utils.UserRegistrationManager;
import com.zentelin.keyboard.iphonekeyboard.models.BackgroundFrameCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class BackgroundFrameStore implements Logger {

    public static boolean checkedFromServer;
    public static BackgroundFrameStore instance;

    public Context context;

    public ArrayList<BackgroundFrameCategory> frames;

    /**
     * Converting an Activity to its application context keeps the static instance from holding a
     * screen. The list is filled from cache before the constructor returns, so it is usable before
     * any server call.
     */
    public BackgroundFrameStore(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;

        this.frames = new ArrayList<>();
        this.frames.addAll(loadCachedFrames());
    }

    /**
     * Created lazily on the first call; later calls return the same object and ignore the context
     * they pass.
     */
    public static BackgroundFrameStore getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new BackgroundFrameStore(context);
        return instance;
    }

    /**
     * Entries that throw JSONException while being read or converted are skipped, so a bad item
     * drops only itself. For a 5-element array with one malformed object, the result holds 4
     * categories in their original order.
     */
    public final ArrayList<BackgroundFrameCategory> toFrameList(JSONArray jsonFrames) {
        ArrayList<BackgroundFrameCategory> frames = new ArrayList<>();
        for(int i = 0; i< jsonFrames.length(); i++) {
            try {
                frames.add(BackgroundFrameCategory.fromJson(jsonFrames.getJSONObject(i)));
            } catch (JSONException e){
                continue;
            }
        }
        return frames;
    }

    /**
     * Posts the request and returns its task. The listener hears the outcome only through onError
     * or onObjectResult, while onResponse just logs the raw text.
     */
    public FbbApi.PostApiTask fetchFromServer(final BackgroundFrameListener listener) {
        FbbApi.PostApiTask stickerGetLatestStickerSetsRequest = FbbApi.postApi(new FbbApi.PostObjectCallback() {

            @Override
            public FbbApi.ApiEndpoints getEndpoint() {
                return FbbApi.ApiEndpoints.GET_ALL_BACKGROUND_FRAMES_DATA;
            }

            @Override
            public void onError(String error) {
                listener.onFramesFailed(error);
            }

            @Override
            public void onResponse(String result) {
                log("onApiRequestAlways :"+result);
            }

            @Override
            public void onObjectResult(JSONObject jsonObject) {
                try {
                    ArrayList<BackgroundFrameCategory> newFrames;
                    JSONArray jsonFrames = jsonObject.getJSONArray("backgroundFrameCategories");
                    // A non-empty array replaces both the cached JSON and the list; clearing and
                    // refilling the same list object means references obtained from getFrames see
                    // the new data. An empty array leaves the cache and the list untouched and
                    // reports a copy of the current frames.
                    if(jsonFrames.length() > 0) {
                        CommonUtils.putStringPref(context, BackgroundFrameKeys.CATEGORIES_JSON_KEY, jsonFrames.toString());
                        newFrames = parseCategories(BackgroundFrameStore.this, jsonFrames);
                        frames.clear();
                        frames.addAll(newFrames);
                    } else {
                        newFrames = new ArrayList<>();
                        newFrames.addAll(frames);
                    }
                    // This and the saves below run only if "backgroundFrameCategories" was read.
                    // On a JSONException onFramesFailed runs instead.
                    checkedFromServer = true;

                    CommonUtils.putLongPref(context, BackgroundFrameKeys.LAST_CHECKED_AT_KEY, new Date().getTime());
                    // The server's version, or 1 when the field is absent, is stored and sent back
                    // as currentVersion by getParams on the next fetch.
                    CommonUtils.putLongPref(context, BackgroundFrameKeys.CATEGORIES_VERSION_KEY,
                            jsonObject.optLong("version", 1));
                    listener.onFramesLoaded(newFrames);

                } catch (JSONException e) {
                    listener.onFramesFailed(e.getMessage());
                }
            }

            @Override
            public JSONObject getParams() throws JSONException {
                JSONObject params = new JSONObject();
                params.put("deviceUniqueId", UserRegistrationManager.getInstance(context).getDeviceUniqueId());
                // Defaults to 1 until a fetch has stored a version.
                params.put("currentVersion", CommonUtils.getLongPref(context, BackgroundFrameKeys.CATEGORIES_VERSION_KEY,1));
                return params;
            }

        });
        return stickerGetLatestStickerSetsRequest;
    }

    public ArrayList<BackgroundFrameCategory> getFrames() {
        return frames;
    }

    /**
     * Linear scan returning the first category whose id matches, or null when none does.
     */
    public BackgroundFrameCategory findById(long id) {
        BackgroundFrameCategory selectedCategory = null;
        for (BackgroundFrameCategory frame : frames) {
            if (frame.getId() == id) {
                return frame;
            }
        }

        return selectedCategory;
    }

    public interface BackgroundFrameListener {
        void onFramesLoaded(ArrayList<BackgroundFrameCategory> frames);
        void onFramesFailed(String message);
    }

    public static ArrayList<BackgroundFrameCategory> parseCategories(BackgroundFrameStore backgroundFrameStore, JSONArray jsonFrames) {
        return backgroundFrameStore.toFrameList(jsonFrames);
    }

    public final ArrayList<BackgroundFrameCategory> loadCachedFrames() {
        // Prefers the JSON saved by an earlier fetch. Only when nothing non-empty is stored is the
        // bundled asset read and written back to preferences, so later instances read the
        // preference instead.
        String frames_json = CommonUtils.getStringPref(this.context, BackgroundFrameKeys.CATEGORIES_JSON_KEY, null);

        if (TextUtils.isEmpty(frames_json)) {
            frames_json = CommonUtils.readAssetAsString(this.context, "custom_sticker/editor" +
                    File.separator + "backgroundFrames" + File.separator + "configuration.json");

            CommonUtils.putStringPref(this.context, BackgroundFrameKeys.CATEGORIES_JSON_KEY, frames_json);
        }
        try {
            JSONArray jsonCategories = new JSONArray(frames_json);
            // Unparseable JSON yields an empty list rather than an exception.
            return toFrameList(jsonCategories);
        } catch (JSONException e) {
        }

        return new ArrayList<>();
    }

    public void getLatestFrames(boolean force, BackgroundFrameListener listener) {

        // The early return answers the listener synchronously with the live list; with force set,
        // the interval is ignored and a fetch always starts.
        if (!force && isCheckedRecently()) {
            log("getLatestBackgroundFrameDataFromServer: Checked already true");
            listener.onFramesLoaded(frames);
            return;
        }

        fetchFromServer(listener);
    }
    public boolean isCheckedRecently() {
        long lastCheckedAt = CommonUtils.getLongPref(context, BackgroundFrameKeys.LAST_CHECKED_AT_KEY, 0);
        // A stored 0, the default when unset or after resetCheckTime, always counts as stale. With
        // an interval of 25,920,000,000 ms, a check made 299 days ago is still recent and one made
        // 301 days ago is not.
        if (lastCheckedAt != 0 && (new Date().getTime() - lastCheckedAt) <= BackgroundFrameKeys.CHECK_INTERVAL_MS) {
            return true; // checked recently
        }
        return false;
    }

    public void resetCheckTime() {
        CommonUtils.removePref(context, BackgroundFrameKeys.LAST_CHECKED_AT_KEY);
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

    public static class BackgroundFrameKeys {
        public static final String CATEGORIES_JSON_KEY = "BACKGROUND_FRAME_CATEGORIES_JSON_SHARED_PREFS";
        public static final String LAST_CHECKED_AT_KEY = "LATEST_BACKGROUND_FRAMES_VERSION_LAST_CHECKED_AT";
        /**
         * The int day length of 86,400,000 ms is multiplied by the long 300l, so the product,
         * 25,920,000,000 ms or 300 days, is computed in long arithmetic.
         */
        public static final long CHECK_INTERVAL_MS = (1000 * 60 * 60 * 24) * 300l;
        public static final String CATEGORIES_VERSION_KEY = "BACKGROUND_FRAME_CATEGORIES_CURRENT_VERSION_CODE_SHARED_PREFS";
    }

}
