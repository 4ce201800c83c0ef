/*
 * Describes a tagged image with its category, person, keywords and two image records, and manages
 * local copies of it. The original and thumbnail URLs are built from the API base URL and paths in
 * those records; the downloaded original is cached as a file in the tagged-images directory, and
 * saveToDisk derives a JPEG thumbnail file in the app cache from it. Loading, synchronous or
 * through a background task, prefers the thumbnail file, then the original file, then a network
 * fetch, and metadata is stored in preferences under a key taken from the thumbnail file name.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.CommonUtils;
import com.zentelin.keyboard.iphonekeyboard.R;
import bitmapfetch.BitmapFetcher;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.FbbApi;
import com.dortalor.boilerplate.utils.Orientation;
import com.dortalor.boilerplate.utils.Size2;
import fileicon.FileIconLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class TaggedImage {
    public String originalUrl;
    public String thumbnailUrl;
    public JSONObject thumbnailImageJson;
    public JSONObject originalImageJson;
    public Orientation orientation;
    public Size2 size;
    public long id;

    public String uniqueId;
    public ImageCategory category;
    public TaggedPerson person;
    public String keywords;

    /**
     * A JSONException in either image record is swallowed; if the original record is bad, the
     * thumbnail fields are never set, so URL, size and orientation fields may stay null.
     */
    public TaggedImage(long id, String uniqueId,  ImageCategory category, TaggedPerson person, String keywords, JSONObject originalImage, JSONObject thumbnailImage) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.keywords = keywords;
        this.category = category;
        this.person = person;
        try {
            this.setOriginalImage(originalImage);
            this.setThumbnailImage(thumbnailImage);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Every key is required, and getJSONObject and getString throw if any is missing; the nested
     * category and person are parsed by their own fromJson.
     */
    public static TaggedImage fromJson(JSONObject jsonObject) throws JSONException {
        return new TaggedImage(
                jsonObject.getLong("id"),
                jsonObject.getString("uniqueId"),
                ImageCategory.fromJson(jsonObject.getJSONObject("category")),
                TaggedPerson.fromJson(jsonObject.getJSONObject("person")),
                jsonObject.getString("keywords"),
                jsonObject.getJSONObject("originalImage"),
                jsonObject.getJSONObject("thumbnailImage")
        );
    }

    public static void log(String message) {
        CommonUtils.logEvent("TaggedImage", message);
    }

    /**
     * The record's url is appended to the API base, and its orientation and dimensions are read
     * from the same object; the record itself is kept so toJson can write it back.
     */
    public final void setOriginalImage(JSONObject originalImage) throws JSONException {
        this.originalUrl = FbbApi.PORT_80_BASE_URL + originalImage.getString("url");
        this.originalImageJson = originalImage;
        this.orientation = Orientation.from(originalImage.getString("orientation"));
        this.size = Size2.fromJson(originalImage);
    }

    public final void setThumbnailImage(JSONObject thumbnailImage) throws JSONException {
        this.thumbnailUrl = FbbApi.PORT_80_BASE_URL + thumbnailImage.getString("url");
        this.thumbnailImageJson = thumbnailImage;
    }

    /**
     * Removes only the thumbnail file; the cached original is left in place.
     */
    public void deleteFile(){
        File file = getThumbnailFile();
        if( file.exists() ){
            file.delete();
        }
    }

    /**
     * Stores the toJson form under "TI_" plus the thumbnail file name, the same key
     * hasSavedMetadata checks; a serialization error is silently skipped.
     */
    public void saveMetadata(Context context){
        try {
            CommonUtils.putJsonPref(context, "TI_"+getThumbnailFile().getName(), toJson());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Creates the thumbnail file only when it is missing, and needs the original to be cached
     * first, otherwise it logs and returns null. The bitmap comes from loadOriginalSync, which in
     * that state reads the original file at the 768 size, and is written as JPEG at quality 100
     * before the metadata and EXIF tags are added. An EXIF failure is only logged and the file is
     * still returned; when the file already exists it is returned untouched.
     */
    public File saveToDisk(Context context){
        File finalFile = getThumbnailFile();
        try {
            if (!finalFile.exists()) {
                if( !getOriginalFile().exists() ){
                    throw new Exception("Failed to download Original Image");
                }

                Bitmap sourceImageBitmap = loadOriginalSync(context);
                AppFileSystem.getCacheDir().mkdirs();
                sourceImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(finalFile.getAbsolutePath()));

                saveMetadata(context);

                try {
                    Date now = new Date();
                    DateFormat dateformat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    ExifInterface exif = new ExifInterface(finalFile.getAbsolutePath());
                    exif.setAttribute(ExifInterface.TAG_MAKE, context.getString(R.string.dict_provider_name) + " For Android ( 5.0) ");
                    exif.setAttribute(ExifInterface.TAG_DATETIME, dateformat.format(now));
                    exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateformat.format(now));
                    exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateformat.format(now));
                    // The EXIF unique id is the uniqueId with an mtmi_ prefix, and width and
                    // length come from the written bitmap rather than the record's size.
                    exif.setAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID, "mtmi_"+uniqueId);
                    exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + sourceImageBitmap.getHeight());
                    exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + sourceImageBitmap.getWidth());
                    // Only portrait images get an orientation tag from here; other orientations
                    // get none.
                    if (getOrientation() == Orientation.PORTRAIT) {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
                    }
                    exif.saveAttributes();
                } catch (Exception e) {
                    log("Error saving exif attributes " + e);
                }

            }
            return finalFile;
        }catch (Exception ex){
            log("Error in saveToDiskAsPublic : " + ex);
        }
        return null;
    }

    /**
     * Mirrors fromJson key for key, so the output can be parsed back; a null category or person
     * throws NullPointerException here.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("uniqueId", this.uniqueId);
        json.put("category", this.category.toJson());
        json.put("person", this.person.toJson());
        json.put("keywords",this.keywords);
        json.put("originalImage",this.originalImageJson);
        json.put("thumbnailImage", this.thumbnailImageJson);
        return json;
    }

    /**
     * Saves the downloaded original as PNG at quality 100; if the file can't be opened the bitmap
     * is dropped without notice.
     */
    public void saveOriginal(Bitmap bitmap) {
        try {
            this.getCacheDir().mkdirs();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(getOriginalFile().getAbsolutePath()));
        } catch (FileNotFoundException ignored) { }
    }

    /**
     * Prefers the cached original and falls back to the thumbnail file path, which may not exist
     * either.
     */
    public File getBestFile(){
        File file = getOriginalFile();
        if( !file.exists() ){
            file = getThumbnailFile();
        }
        return file;
    }

    public ImageCategory getCategory(){
        return this.category;
    }

    /**
     * Returns the original record's size value, or 0 when the record or key is missing, null, or
     * not a number.
     */
    public long getOriginalSize() {
        if( originalImageJson != null && originalImageJson.has("size") && !originalImageJson.isNull("size") ){
            try {
                return originalImageJson.getLong("size");
            } catch (JSONException ignored) { }
        }
        return 0;
    }


    /**
     * A TaggedImage matches by id and a String matches the uniqueId, so comparing with a plain
     * string can be true; anything else falls back to identity.
     */
    @Override
    public boolean equals(Object other) {
        if( other instanceof  TaggedImage){
            return ((TaggedImage) other).getId() == this.id;
        }else if (other instanceof String) {
            return this.uniqueId.equals(other);
        }
        return super.equals(other);
    }

    public long getId() {
        return id;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public Size2 getSize() {
        return size;
    }

    public String getKeywords() {
        return keywords;
    }

    /**
     * Runs loadOriginalSync on Android's shared thread pool and calls the listener only if the
     * task was not cancelled, with the error callback when no bitmap was produced.
     */
    public void loadOriginalAsync(final Context context, FileIconLoader.FileIconLoadingListener fileIconLoadingListener) {
        new ExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public void onCompleted(boolean success) {
                cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... params) {
                return loadOriginalSync(context);
            }

            @Override
            public void onPostExecute(final Bitmap result) {
                if (!isCancelled()) {
                    if (result != null) {
                        fileIconLoadingListener.onFileIconLoadingComplete(result);
                    } else {
                        fileIconLoadingListener.onFileIconLoadingError();
                    }
                }
            }
        }.executeOnDefault(new String[0]);
    }

    public File getOriginalFile() {
        // Kept in the tagged-images directory under a name derived from uniqueId by
        // FileIconLoader.cacheFileName.
        File file = new File(getCacheDir(), FileIconLoader.cacheFileName(getUniqueId() + ".jpg"));
        return file;
    }

    public JSONObject getOriginalImageJson() {
        return originalImageJson;
    }

    /**
     * An existing thumbnail file wins over the original, both read at the 768 size; with neither
     * on disk the original URL is fetched and, when a bitmap comes back, cached through
     * saveOriginal. A failed fetch returns null.
     */
    public Bitmap loadOriginalSync(Context context){
        if( getThumbnailFile().exists() ){
            log("Getting getThumbnailSync for " + getThumbnailFile().getAbsolutePath());
            return FileIconLoader.loadFileIconSized(context, getThumbnailFile(), true, FileIconLoader.IconSize.SIZE_768);
        }else if( getOriginalFile().exists() ){
            log("Getting getOriginalImageSync for " + getOriginalFile().getAbsolutePath());
            return FileIconLoader.loadFileIconSized(context, getOriginalFile(), true, FileIconLoader.IconSize.SIZE_768);
        }else{
            try {
                Bitmap bitmap = BitmapFetcher.fetchBitmap(getOriginalUrl());
                if( bitmap != null ){
                    saveOriginal(bitmap);
                }
                return bitmap;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public TaggedPerson getPerson() {
        return person;
    }

    public File getThumbnailFile() {
        // Named from the id in hexadecimal plus a fixed suffix, so id 255 gives a name starting
        // "ff-"; two images with the same id share this file.
        return new File(AppFileSystem.getCacheDir() , Long.toHexString(id) + "-Troll_Meme_Images_android.jpg");
    }

    public void loadThumbnailAsync(final Context context, FileIconLoader.FileIconLoadingListener fileIconLoadingListener) {
        new ExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public void onCompleted(boolean success) {
                cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... params) {
                return loadThumbnailSync(context);
            }

            @Override
            public void onPostExecute(final Bitmap result) {
                if (!isCancelled()) {
                    if (result != null) {
                        fileIconLoadingListener.onFileIconLoadingComplete(result);
                    } else {
                        fileIconLoadingListener.onFileIconLoadingError();
                    }
                }
            }
        }.executeOnDefault(new String[0]);
    }

    public JSONObject getThumbnailImageJson() {
        return thumbnailImageJson;
    }

    /**
     * Same order as loadOriginalSync but at the 156 size, and a bitmap fetched from the thumbnail
     * URL is not saved to disk.
     */
    public Bitmap loadThumbnailSync(Context context){
        if( getThumbnailFile().exists() ){
            log("Getting getThumbnailSync for " + getThumbnailFile().getAbsolutePath());
            return FileIconLoader.loadFileIconSized(context, getThumbnailFile(), true, FileIconLoader.IconSize.SIZE_156);
        }else if( getOriginalFile().exists() ){
            log("Getting getThumbnailSync for " + getOriginalFile().getAbsolutePath());
            return FileIconLoader.loadFileIconSized(context, getOriginalFile(), true, FileIconLoader.IconSize.SIZE_156);
        }
        try {
            return BitmapFetcher.fetchBitmap(getThumbnailUrl());
        } catch (IOException e) {
            return null;
        }
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String toString() {
        return id + " ,, " + uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public File getCacheDir() {
        return AppFileSystem.getTaggedImagesDir();
    }

    public boolean hasOriginalFile(){
        return getOriginalFile().exists();
    }

    /**
     * True when a non-empty string is stored under the key saveMetadata writes.
     */
    public boolean hasSavedMetadata(Context context){
        String key = "TI_"+getThumbnailFile().getName();
        return !TextUtils.isEmpty(CommonUtils.getStringPref(context, key, null));
    }

    public boolean hasThumbnailFile(){
        return getThumbnailFile().exists();
    }

}
