/*
 * Persists the most recent ERP update as raw JSON in shared preferences, with its id stored
 * separately as the version number. Once saved, the parsed update is also kept in memory on the
 * shared instance. The thumbnail directory is trimmed of files older than 12 hours, at most once
 * per 12 hours, and only when it holds more than 10 entries. All of this is reached through a
 * lazily created instance that holds the application context.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;

import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.Logger;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneErpUpdate;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

import app.util.CommonUtils;

/**
 *  Stores the latest ERP update and its version, and trims the ERP update thumbnail disk cache.
 */
public class ErpUpdateStore implements Logger {

    public static ErpUpdateStore instance;

    public IPhoneErpUpdate erpUpdate = null;
    public Context context;

    /**
     * Converting to the application context keeps the static instance from holding an Activity.
     */
    public ErpUpdateStore(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static ErpUpdateStore getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new ErpUpdateStore(context);
        return instance;
    }

    public long getSavedVersion() {
        // Returns 1 until saveVersion or saveErpUpdate has stored a value.
        return CommonUtils.getLongPref(context, ERP_UPDATES_VERSION_SHARED_PREFS_KEY, 1);
    }

    public boolean isThumbnailCacheCheckedRecently() {
        long lastRemovedAt = CommonUtils.getLongPref(context, ERP_UPDATE_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT, 0);
        // Twelve hours is 43,200,000 ms; an unset timestamp reads 0 and counts as stale.
        if (lastRemovedAt != 0 && (new Date().getTime() - lastRemovedAt) <= (1000 * 60 * 60 * 12)) {
            return true; // checked recently
        }
        return false;
    }

    /**
     * The cutoff is now minus 43,200,000 ms, so a file modified 13 hours ago is deleted and one
     * modified 11 hours ago is kept. The timestamp is written whether or not any files were
     * removed, so a directory with 10 or fewer entries is not rechecked for 12 hours. Any
     * exception ends the method silently.
     */
    public void trimThumbnailDiskCache() {
        long minFileAllowed = (1000 * 60 * 60 * 12); // 12 hours old files in millis
        int minimumLenght = 10;
        try {

            if (isThumbnailCacheCheckedRecently()) {
                log("isDiskCacheTrimmingCheckedAlready: Checked already true");
                return;
            }

            long minFileLastModifiedAt = new Date().getTime() - minFileAllowed;
            File[] files = AppFileSystem.getErpUpdatesDir().listFiles();
            if(files != null && files.length > minimumLenght) {
                for (File file : files) {
                    if (file.lastModified() < minFileLastModifiedAt) {
                        log("This file should be deleted : " + file.getName() + " : " + file.lastModified());
                        file.delete();
                    }
                }
            }

            // Remember when the cache was last trimmed
            CommonUtils.putLongPref(context, ERP_UPDATE_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT, new Date().getTime());

        } catch (Exception e) {

            // failures while trimming are ignored
            return;
        }
    }

    public static final String ERP_UPDATES_VERSION_SHARED_PREFS_KEY = "ERP_UPDATES_VERSION_SHARED_PREFS_KEY";

    private static final String LATEST_ERP_UPDATE_DATA_SHARED_PREFS_KEY = "LATEST_ERP_UPDATE_DATA_SHARED_PREFS_KEY";
    private static final String ERP_UPDATE_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT = "ERP_UPDATE_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT";

    public boolean saveErpUpdate(IPhoneErpUpdate erpUpdate, JSONObject updatejson) {

        // The raw JSON goes under its own key and the version comes from erpUpdate.getId(). The
        // in-memory field is set last, and the method returns true whenever nothing throws.
        CommonUtils.putStringPref(context, LATEST_ERP_UPDATE_DATA_SHARED_PREFS_KEY, updatejson.toString());
        saveVersion(erpUpdate.getId());

        this.erpUpdate = erpUpdate;
        return true;
    }

    public void saveVersion(long versionCode) {
        CommonUtils.putLongPref(context, ERP_UPDATES_VERSION_SHARED_PREFS_KEY, versionCode);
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
