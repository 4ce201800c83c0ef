/*
 * Keeps tagged-image categories, persons and keywords read from string preferences, and trims an
 * on-disk thumbnail directory at most once per 12 hours. The constructor loads the three lists in
 * turn. Categories and persons come from JSON arrays parsed element by element, with duplicates
 * dropped through contains. Keywords come from a comma-separated string. Each load clears its list
 * first, so a missing or unparsable preference leaves that list empty. The single instance is
 * created lazily without synchronization and holds the application context.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.models.ImageCategory;
import com.zentelin.keyboard.iphonekeyboard.models.TaggedPerson;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.CommonUtils;

public class TaggedImagesManager implements Logger {

    public static TaggedImagesManager instance;
    public Context context;

    public ArrayList<ImageCategory> categories;
    public ArrayList<TaggedPerson> persons;
    public ArrayList<String> keywords;

    public TaggedImagesManager(Context mContext) {
        // The application context replaces an Activity because the static instance outlives it.
        if (mContext instanceof Activity) {
            mContext = mContext.getApplicationContext();
        }
        this.context = mContext;
        loadCategories();
        loadPersons();
        loadKeywords();
    }

    public static TaggedImagesManager getInstance(Context context) {
        // Later calls ignore their context and return the first instance.
        if (instance != null) {
            return instance;
        }
        instance = new TaggedImagesManager(context);
        return instance;
    }

    public final ArrayList<ImageCategory> parseCategories(JSONArray array) {
        ArrayList<ImageCategory> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                ImageCategory category = ImageCategory.fromJson(array.getJSONObject(i));
                // Duplicates are judged by ImageCategory.equals, and the first occurrence wins;
                // elements that throw JSONException are skipped.
                if (!categories.contains(category)) {
                    categories.add(category);
                }
            }catch (JSONException e){
            }
        }
        return categories;
    }

    public final ArrayList<TaggedPerson> parsePersons(JSONArray array) {
        ArrayList<TaggedPerson> persons = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                TaggedPerson person = TaggedPerson.fromJson(array.getJSONObject(i));
                // Same rule for persons: the first equal TaggedPerson is kept and later ones are
                // dropped.
                if (!persons.contains(person)) {
                    persons.add(person);
                }
            }catch (JSONException e){
            }
        }
        return persons;
    }

    public ArrayList<TaggedPerson> getPersons() {
        return persons;
    }

    public void loadCategories(){
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.clear();
        String jsonArray = CommonUtils.getStringPref(context, TaggedImagePrefKeys.CATEGORIES_PREFS_KEY, null);
        // A null or empty stored string skips parsing entirely, and invalid JSON is swallowed
        // below; in both cases categories stays empty.
        if (!TextUtils.isEmpty(jsonArray)) {
            try {
                JSONArray array = new JSONArray(jsonArray);
                categories.addAll(parseCategories(array));
            } catch (JSONException e) { }
        }
    }

    public void loadKeywords(){
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        keywords.clear();
        String csvString = CommonUtils.getStringPref(context, TaggedImagePrefKeys.KEYWORDS_PREFS_KEY, null);
        if (!TextUtils.isEmpty(csvString)) {
            // split keeps inner empty strings but drops trailing ones and does not trim: "a,,b"
            // gives a, "" and b, and "a, a" gives "a" and " a". Duplicates are then removed by
            // String equality.
            String[] csvKeywords = csvString.split(",");
            for (String k : csvKeywords) {
                if (!keywords.contains(k)) {
                    keywords.add(k);
                }
            }
        }
    }

    public void loadPersons(){
        if (persons == null) {
            persons = new ArrayList<>();
        }
        persons.clear();
        String jsonArray = CommonUtils.getStringPref(context, TaggedImagePrefKeys.PERSONS_PREFS_KEY, null);
        if (!TextUtils.isEmpty(jsonArray)) {
            try {
                JSONArray array = new JSONArray(jsonArray);
                persons.addAll(parsePersons(array));
            } catch (JSONException e) { }
        }
    }

    public boolean wasTrimmedRecently() {
        long time = CommonUtils.getLongPref(context, TaggedImagePrefKeys.THUMBNAIL_TRIM_KEY, 0L);
        // A stored value of 0, which is also the default passed here, counts as no trim recorded.
        if (time == 0) {
            return false;
        }
        // 12 * 3600 * 1000L is 43,200,000 ms. A trim exactly 43,200,000 ms ago still counts as
        // recent, and one ms later it does not. A stored time in the future gives a negative
        // difference, which also counts as recent.
        return new Date().getTime() - time <= 12 * 3600 * 1000l;
    }

    public void trimThumbnailDiskCache() {
        // Any exception is swallowed. If it happens before the timestamp is saved, the next call
        // tries again.
        try {
            if (wasTrimmedRecently()) {
                log("isDiskCacheTrimmingCheckedAlready: Checked already true");
                return;
            }
            long time = new Date().getTime() - (12 * 3600 * 1000l);
            File thumbnailDir = AppFileSystem.getTaggedImagesDir();
            File[] children = thumbnailDir.listFiles();
            // delete if more than a certain number of files are there
            if (children != null && children.length > 10) {
                for (File f : children) {
                    if (f.lastModified() < time) {
                        log("This file should be deleted : " + f.getName() + " : " + f.lastModified());
                        f.delete();
                    }
                }
            }
            // Saved even when nothing was deleted, so calls within the next 12 hours return early.
            CommonUtils.putLongPref(context, TaggedImagePrefKeys.THUMBNAIL_TRIM_KEY, new Date().getTime());
        }catch (Exception e){
        }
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

    public static class TaggedImagePrefKeys {
        public static final String THUMBNAIL_TRIM_KEY = "TAGGED_IMAGES_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT";
        public static final String CATEGORIES_PREFS_KEY = "TAGGED_IMAGE_CATEGORIES_JSON_SHARED_PREFS";
        public static final String PERSONS_PREFS_KEY = "TAGGED_IMAGE_PERSONS_JSON_SHARED_PREFS";
        public static final String KEYWORDS_PREFS_KEY = "TAGGED_IMAGE_KEYWORDS_CSV_SHARED_PREFS";
    }

}
