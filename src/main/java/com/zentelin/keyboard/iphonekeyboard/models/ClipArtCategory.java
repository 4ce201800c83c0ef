/*
 * Describes one downloadable clip-art category and manages its files on disk. fromJson or the
 * constructor builds the category and resolves relative server paths against a base URL kept in
 * shared preferences. download fetches the archive to temp.zip inside the category directory, and
 * on success extractArchive unpacks it there and removes the zip. Clip arts are later listed from
 * the .mtmi files in that directory. The thumbnail comes from the extracted or cached icon.png
 * when present, and otherwise from thumbnailUrl, in which case it is written to icon.png for later
 * calls.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.FbbApi;

import bitmapfetch.BitmapFetcher;
import app.util.KeyboardAssets;
import app.util.CommonUtils;
import fileicon.FileIconLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipArtCategory {

    /**
     * Null until getItems, findItemByName or loadItems first fills it from the files in
     * getDirectory().
     */
    public ArrayList<ClipArt> items;

    public String title;
    public String thumbnailUrl, archiveUrl;
    public long categoryId;
    public long sizeInBytes;
    public int itemCount;
    public int orderIndex;
    public SharedPreferences preferences;

    /**
     * Both URLs are built from the stored base URL plus "Editor". For a stored base B and a
     * thumbnail path "/t.png", thumbnailUrl becomes B + "Editor/t.png". When nothing is stored,
     * the empty default leaves just "Editor" as the prefix.
     */
    public ClipArtCategory(long id, String title, int itemCount, int orderIndex, String thumbnailUrl, String archiveUrl, long sizeInBytes) {
        this.categoryId = id;
        this.title = title;
        this.itemCount = itemCount;
        this.orderIndex = orderIndex;
        preferences = PreferenceManager.getDefaultSharedPreferences(MyKeyboardApplication.getContext());
        String temp = preferences.getString(KeyboardAssets.baseUrl, "") + "Editor";

        this.thumbnailUrl = temp + thumbnailUrl;
        // Only an archive path starting with "/" is treated as relative. Any other value, such as
        // a full URL, is kept as given, while the thumbnail path is always prefixed.
        if (archiveUrl.startsWith("/"))
            this.archiveUrl = temp + archiveUrl;
        else
            this.archiveUrl = archiveUrl;
        this.sizeInBytes = sizeInBytes;
    }

    /**
     * Every key is read with a getX call, so a missing or mistyped field throws JSONException
     * rather than producing a partial category.
     */
    public static ClipArtCategory fromJson(JSONObject obj) throws JSONException {
        return new ClipArtCategory(
                obj.getLong("id"),
                obj.getString("displayName"),
                obj.getInt("numberOfItems"),
                obj.getInt("orderByIndex"),
                obj.getString("thumbnailImageUrl"),
                obj.getString("archiveToDownloadUrl"),
                obj.getLong("sizeInBytes")
        );
    }

    public static void log(String text) {
        CommonUtils.logEvent("ClipArtCategory", text);
    }

    /**
     * The directory is created before the download starts so that the destination path from
     * getZipFile() has an existing parent. Callers learn about progress, success and failure only
     * through the ClipArtDownloadCallback.
     */
    public FbbApi.DownloadTask download(final ClipArtDownloadCallback callback) {
        getDirectory().mkdirs();
        return FbbApi.downloadFile(new FbbApi.DownloadCallback() {
            @Override
            public int getExpectedLength() {
                return (int) ClipArtCategory.this.getSizeInBytes();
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
                // Extraction runs synchronously inside the download success callback, so the
                // caller's onSuccess fires only after the files are unpacked. An extraction
                // failure is reported through onError instead.
                if (ClipArtCategory.this.extractArchive())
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
     * A null bitmap writes nothing. A file that cannot be opened is ignored silently, so callers
     * cannot tell whether icon.png was written.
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
     * Unpacks temp.zip flat into the category directory and returns false on any IOException. In
     * that case the zip is left in place, and only a full pass deletes it.
     */
    public boolean extractArchive() {
        try {
            File folder = getDirectory();
            log("extractClipArtsFromAssets : " + getZipFile().getAbsolutePath());

            InputStream inputStream = new FileInputStream(getZipFile());
            ZipInputStream zipInputStream = new ZipInputStream(
                    new BufferedInputStream(inputStream));
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            int count;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String filename = zipEntry.getName();

                log("extracting Item : " + folder.getAbsolutePath() + File.separator + filename);

                // An entry named icon.png (any case) keeps its name so getIconFile() can find it.
                // Every other entry name goes through FileIconLoader.cacheFileName before it is
                // written.
                if (!filename.equalsIgnoreCase("icon.png"))
                    filename = FileIconLoader.cacheFileName(filename);

                File outputFile = new File(folder.getAbsolutePath() + File.separator + filename);
                // An entry whose resolved path falls outside the category directory is skipped
                // rather than written.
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

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator stops a sibling directory from matching by prefix: for directory /d/Cats, the file
     * /d/Cats2/a does not start with "/d/Cats/".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClipArtCategory) {
            return ((ClipArtCategory) obj).getCategoryId() == this.categoryId;
        }
        log("ClipArtCategory equals, this should not happen");
        throw new RuntimeException("ClipArtCategory equals, this should not happen : " + this + ",, " + obj);

    }

    /**
     * Matches the exact file name, case-sensitively, and returns null when no item has that name.
     * The list is loaded first if it has not been filled yet.
     */
    public ClipArt findItemByName(String name) {
        if (items == null)
            loadItems();
        for (ClipArt clipArt : items) {
            if (clipArt.getFile().getName().equals(name)) {
                return clipArt;
            }
        }
        return null;
    }

    /**
     * The list is created before loadItems runs, so later calls return the same cached list
     * without rescanning the directory.
     */
    public ArrayList<ClipArt> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            loadItems();
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public File getZipFile() {
        return new File(getDirectory().getAbsolutePath(), "temp.zip");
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

    /**
     * getThumbnail runs on the shared AsyncTask thread pool. The listener hears nothing if the
     * task is cancelled, and otherwise gets either the bitmap or an error when the result is null.
     */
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
     * Reads icon.png from disk at the 156 size when it exists. Otherwise it fetches the bitmap
     * from thumbnailUrl and saves it through saveIcon, so the next call reads the file instead. It
     * returns null on a failed fetch or an IOException.
     */
    public Bitmap getThumbnail(Context context) {
        if (getIconFile().exists()) {
            log("Getting getThumbnailSync for " + getIconFile().getAbsolutePath());
            return FileIconLoader.loadFileIconSized(context, getIconFile(), true, FileIconLoader.IconSize.SIZE_156);
        } else {
            try {
                Bitmap bitmap = BitmapFetcher.fetchBitmap(thumbnailUrl);
                log("getThumbnailSync : " + thumbnailUrl + " , " + bitmap);
                if (bitmap == null)
                    return bitmap;
                else
                    saveIcon(bitmap);
                return bitmap;
            } catch (IOException e) {

            }
            return null;
        }

    }

    public File getDirectory() {
        // The folder name is the title with spaces turned into underscores, so a title "Love
        // Hearts" maps to a "Love_Hearts" folder under the clip-arts directory.
        return new File(AppFileSystem.getClipArtsDir().getAbsolutePath(), this.title.replace(" ", "_"));
    }

    public boolean isDownloaded() {

        // Counts every entry in the directory against itemCount, not only .mtmi files, so icon.png
        // and a leftover temp.zip are included in the count.
        return getDirectory().exists() && getDirectory().list().length >= itemCount;
    }

    /**
     * Appends one ClipArt per matching file to the existing list without clearing it first.
     */
    public void loadItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        String[] list = getDirectory().list(new MtmiFilenameFilter());
        for (String fileName : list) {
            items.add(new ClipArt(fileName, this));
        }
    }

    @Override
    public String toString() {
        return categoryId + " --- " + title + " --  -- " + archiveUrl + " ,, " + itemCount + " ,, " + sizeInBytes;
    }

    public interface ClipArtDownloadCallback {
        void onProgress(int percent);

        void onSuccess();

        void onError(String error);
    }

    /**
     * Accepts any name that contains ".mtmi" anywhere, not only as a suffix.
     */
    public class MtmiFilenameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name != null && name.contains(".mtmi");
        }
    }

}
