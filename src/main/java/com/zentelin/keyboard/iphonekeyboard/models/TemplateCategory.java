/*
 * Describes one downloadable template category and its files on disk, linked to a clip-art
 * category and a background-frame category. fromJson builds it from server JSON, including the
 * first entry of each linked category list and any tagged images. download saves the archive as
 * temp.zip in the category directory, and extractArchive unpacks it there, keeping icon.png and
 * configuration.json under their own names. loadTemplates then turns each top-level key of
 * configuration.json into an EditorTemplate. getTotalSize adds in the size of whichever linked
 * category is not yet on disk.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.FbbApi;

import bitmapfetch.BitmapFetcher;
import app.util.CommonUtils;
import fileicon.FileIconLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategory {

    public ArrayList<EditorTemplate> templates;

    public long categoryId, sizeInBytes;
    public int itemCount, orderIndex;

    public String title;
    public String thumbnailUrl, archiveUrl;

    public ClipArtCategory clipArtCategory;
    public BackgroundFrameCategory backgroundCategory;

    public ArrayList<TaggedImage> taggedImages;
    public boolean instantTemplate;

    /**
     * URLs are prefixed with FbbApi.PORT_80_BASE_URL. The thumbnail path is always prefixed, while
     * the archive path is prefixed only when it starts with "/".
     */
    public TemplateCategory(long id, String title, boolean instantTemplate, int itemCount, int orderIndex, String thumbnailUrl,
                             String archiveUrl, long sizeInBytes, ClipArtCategory clipArtCategory,
                             BackgroundFrameCategory backgroundCategory, ArrayList<TaggedImage> taggedImages) {
        this.categoryId = id;
        this.title = title;
        this.instantTemplate = instantTemplate;
        this.itemCount = itemCount;
        this.orderIndex = orderIndex;
        this.thumbnailUrl = FbbApi.PORT_80_BASE_URL + thumbnailUrl;
        if (archiveUrl.startsWith("/"))
            this.archiveUrl = FbbApi.PORT_80_BASE_URL + archiveUrl;
        else
            this.archiveUrl = archiveUrl;
        this.sizeInBytes = sizeInBytes;

        this.clipArtCategory = clipArtCategory;
        this.backgroundCategory = backgroundCategory;
        this.taggedImages = taggedImages;
    }

    public static TemplateCategory fromJson(JSONObject obj) throws JSONException {


        // Only the first element of each linked-category array is used. An empty or missing array
        // makes getJSONArray or getJSONObject(0) throw JSONException.
        ClipArtCategory clipArtCategory = ClipArtCategory.fromJson(obj.getJSONArray("clipArtCategories")
                .getJSONObject(0));
        BackgroundFrameCategory backgroundFrameCategory = BackgroundFrameCategory.fromJson(obj.getJSONArray("backgroundFrameCategories")
                .getJSONObject(0));


        ArrayList<TaggedImage> taggedImages = new ArrayList<>();
        // A missing or null taggedImages field gives an empty list. An element that fails to parse
        // is skipped, so one bad entry does not reject the whole category.
        if (obj.has("taggedImages") && !obj.isNull("taggedImages")) {
            JSONArray taggedImagesArray = obj.getJSONArray("taggedImages");
            for (int i = 0; i < taggedImagesArray.length(); i++) {
                try {
                    taggedImages.add(TaggedImage.fromJson(taggedImagesArray.getJSONObject(i)));
                } catch (JSONException e) {
                    continue;
                }
            }

        }


        return new TemplateCategory(obj.getLong("id"),
                obj.getString("displayName"),
                obj.optBoolean("isInstantTemplate", false),
                obj.getInt("numberOfItems"),
                obj.getInt("orderByIndex"),
                obj.getString("thumbnailImageUrl"),
                obj.getString("archiveToDownloadUrl"),
                obj.getLong("sizeInBytes"),
                clipArtCategory,
                backgroundFrameCategory,
                taggedImages
        );
    }

    public static void log(String text) {
        CommonUtils.logEvent("TemplateCategory", text);
    }

    public File getZipFile() {
        return new File(getDirectory().getAbsolutePath(), "temp.zip");
    }

    /**
     * Works like the clip-art download: the directory is created first so temp.zip has a parent,
     * and extraction runs inside the success callback before the caller's onSuccess or onError
     * fires.
     */
    public FbbApi.DownloadTask download(final TemplateDownloadCallback callback) {
        getDirectory().mkdirs();
        return FbbApi.downloadFile(new FbbApi.DownloadCallback() {
            @Override
            public int getExpectedLength() {
                return (int) sizeInBytes;
            }

            @Override
            public void onStart() {
                log("onBeforeStart");
            }

            @Override
            public String getUrl() {
                log("getDownloadUrl" + getArchiveUrl());
                return getArchiveUrl();
            }

            @Override
            public String getDestinationPath() {
                log("getFilePathToSave");
                return getZipFile().getAbsolutePath();
            }

            @Override
            public void onProgress(int progress) {
                log("onDownloadProgress : " + progress);
                callback.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                log("onDownloadSuccessful : ");
                if (extractArchive())
                    callback.onSuccess();
                else
                    callback.onError("Could not extract archive");
            }

            @Override
            public void onError(String error) {
                log("onDownloadFailed : " + error);
                callback.onError(error);
            }

            @Override
            public void onComplete(String stringResponse) {
                log("onDownloadAlways : " + stringResponse);
            }
        });

    }

    /**
     * A null bitmap writes nothing, and an icon file that cannot be opened is ignored silently.
     */
    public void saveIcon(Bitmap iconBitmap) {
        FileOutputStream out = null;
        try {
            getDirectory().mkdirs();
            out = iconBitmap == null ? null : new FileOutputStream(getIconFile().getAbsolutePath());
            if (out != null)
                iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns false on any IOException and leaves temp.zip in place. Only a complete pass deletes
     * it.
     */
    public boolean extractArchive() {
        try {

            final File folder = getDirectory();
            log("extractTemplatesFromZip : " + getZipFile().getAbsolutePath());

            InputStream inputStream = new FileInputStream(
                    getZipFile());
            ZipInputStream zipInputStream = new ZipInputStream(
                    new BufferedInputStream(inputStream));
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            int count;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String filename = zipEntry.getName();
                log("extracting Item : " + folder.getAbsolutePath() + File.separator + filename);

                // Names containing "icon.png" or "configuration.json" (case-sensitive substring)
                // are written unchanged so getIconFile and getConfigFile can locate them. All
                // other names go through FileIconLoader.cacheFileName.
                if (!filename.contains("icon.png") && !filename.contains("configuration.json")) {
                    filename = FileIconLoader.cacheFileName(filename);
                    log("extracting Item by changing name : " + folder.getAbsolutePath() + File.separator + filename);
                } else {
                    log(" ,,,,, not changing name : " + folder.getAbsolutePath() + File.separator + filename);
                }

                File outputFile = new File(folder.getAbsolutePath() + File.separator + filename);
                // An entry whose canonical path lands outside the category directory is skipped.
                if (!isInsideDirectory(folder, outputFile)) {
                    log("skipping Item outside folder : " + filename);
                    zipInputStream.closeEntry();
                    continue;
                }

                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

                while ((count = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, count);
                }

                fileOutputStream.close();
                zipInputStream.closeEntry();
            }

            zipInputStream.close();

            getZipFile().delete();
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    /**
     * Equality is by category id only. Any other argument, including null, throws a
     * RuntimeException instead of returning false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TemplateCategory) {
            return ((TemplateCategory) obj).getCategoryId() == this.categoryId;
        }
        log("TemplateCategory equals, this should not happen");
        throw new RuntimeException("TemplateCategory equals, this should not happen : " + this + ",, " + obj);

    }

    public BackgroundFrameCategory getBackgroundCategory() {
        return backgroundCategory;
    }

    public ClipArtCategory getClipArtCategory() {
        return clipArtCategory;
    }

    public File getConfigFile() {
        return new File(getDirectory().getAbsolutePath(), "configuration.json");
    }

    public String getTitle() {
        return title;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getItemCount() {
        return itemCount;
    }


    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public ArrayList<TaggedImage> getTaggedImages() {
        return taggedImages;
    }

    /**
     * Loads the templates even when the category is not downloaded. It matches the id exactly
     * against each template's file name and returns null when none match.
     */
    public EditorTemplate findTemplate(String id) {
        if (templates == null)
            loadTemplates();

        for (EditorTemplate template : templates) {
            if (template.getFilename().equals(id)) {
                return template;
            }
        }
        return null;
    }

    /**
     * When the category is not downloaded, an empty list is cached here. Later calls return that
     * same empty list until loadTemplates is called explicitly, even after a download completes.
     */
    public ArrayList<EditorTemplate> getTemplates() {
        if (templates == null) {
            templates = new ArrayList<>();
            if (isDownloaded())
                loadTemplates();
        }

        return templates;
    }

    public void loadThumbnailAsync(final Context context, final FileIconLoader.FileIconLoadingListener callback) {
        new ExecutorAsyncTask<String, String, Bitmap>() {

            @Override
            public void onCompleted(boolean backgroundExecuted) {
                cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... params) {
                return getThumbnail(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    if (bitmap != null) {
                        callback.onFileIconLoadingComplete(bitmap);
                    } else {
                        callback.onFileIconLoadingError();
                    }
                }
            }
        }.executeOnDefault();
    }

    public File getIconFile() {
        return new File(getDirectory().getAbsolutePath(), "icon.png");
    }

    /**
     * Prefers the on-disk icon.png at the 156 size. Otherwise it fetches from thumbnailUrl and
     * saves the result as icon.png. It returns null when the fetch yields nothing or throws
     * IOException.
     */
    public Bitmap getThumbnail(Context context) {
        if (getIconFile().exists()) {
            return FileIconLoader.loadFileIconSized(context, getIconFile(), true, FileIconLoader.IconSize.SIZE_156);
        } else {
            try {
                Bitmap bitmap = BitmapFetcher.fetchBitmap(thumbnailUrl);
                if (bitmap == null)
                    return bitmap;
                else
                    saveIcon(bitmap);
                return bitmap;
            } catch (IOException e) {
                return null;
            }
        }

    }

    @Override
    public String toString() {
        return categoryId + " --- " + title + " --  -- " + archiveUrl + " ,, " + itemCount + " ,, " + sizeInBytes;
    }

    /**
     * The directory is the title with spaces replaced by underscores, under the templates
     * directory.
     */
    public File getDirectory() {
        return new File(AppFileSystem.getTemplatesDir().getAbsolutePath(), this.title.replace(" ", "_"));
    }

    /**
     * Counts every directory entry, including icon.png and configuration.json, against itemCount.
     */
    public boolean isDownloaded() {
        return getDirectory().exists() && getDirectory().list().length >= itemCount;
    }

    public boolean isInstantTemplate() {
        return instantTemplate;
    }

    /**
     * Rebuilds the list in place, so references from getTemplates see the new contents. Any
     * failure, such as a missing configuration file or invalid JSON, is swallowed and leaves the
     * list with whatever was added before the error.
     */
    public void loadTemplates() {
        if (this.templates == null)
            this.templates = new ArrayList<>();
        else
            this.templates.clear();
        try {
            JSONObject object = new JSONObject(CommonUtils.readFileAsString(getConfigFile()));
            // JSONObject.names() returns null for an empty object, and the exception that follows
            // is caught, which leaves the list empty.
            JSONArray arrayNames = object.names();
            for (int i = 0; i < arrayNames.length(); i++) {
                String key = arrayNames.getString(i);
                templates.add(new EditorTemplate(key, object.getJSONObject(key), this));
            }
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * Adds a linked category's size only when it is not already on disk. For example, a
     * 2,000,000-byte template with an undownloaded 500,000-byte background and downloaded clip
     * arts gives 2,500,000.
     */
    public long getTotalSize() {
        long total = sizeInBytes;
        if (!backgroundCategory.isDownloaded())
            total = total + backgroundCategory.getSize();
        if (!clipArtCategory.isDownloaded())
            total = total + clipArtCategory.getSizeInBytes();
        return total;
    }

    public interface TemplateDownloadCallback {
        void onProgress(int percent);

        void onSuccess();

        void onError(String error);
    }

}
