/*
 * Describes a downloadable category of background frames, built from a server JSON object, and
 * manages its files in a folder of its own under the app's background-frames directory. download
 * saves the archive as temp.zip in that folder, and on success extractFrames unpacks it there and
 * deletes the zip; isDownloaded, loadItems and findItem then read the folder to find the .mtmi
 * frames. The thumbnail comes from icon.png in the same folder when that file exists, otherwise it
 * is fetched from thumbnailUrl and saved there; loadIcon runs this lookup on a background thread.
 * Every file path is built from name, so two categories whose names match after spaces are
 * replaced share one folder.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.util.CommonUtils;
import com.zentelin.keyboard.iphonekeyboard.other.BackgroundFrame;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.FbbApi;
import fileicon.FileIconLoader;
import bitmapfetch.BitmapFetcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundFrameCategory {
    public long id;
    public String name;
    public int numberOfItems;
    public String archiveUrl;
    public String thumbnailUrl;
    public int orderIndex;
    public long size;

    public ArrayList<BackgroundFrame> items;

    public static void log(String what) {
        CommonUtils.logEvent("BackgroundFrameCategory", what);
    }

    public BackgroundFrameCategory(long id, String name, int numberOfItems, int orderIndex, String thumbnailUrl, String archiveUrl, long size) {
        this.id = id;
        this.name = name;
        this.numberOfItems = numberOfItems;
        this.orderIndex = orderIndex;
        this.thumbnailUrl = FbbApi.PORT_80_BASE_URL + thumbnailUrl;
        if (archiveUrl.startsWith("/")) {
            this.archiveUrl = FbbApi.PORT_80_BASE_URL + archiveUrl;
        } else {
            this.archiveUrl = archiveUrl;
        }
        this.size = size;
    }

    /**
     * Maps the server keys onto constructor arguments; getLong, getString and getInt throw
     * JSONException when a key is missing or has the wrong type.
     */
    public static BackgroundFrameCategory fromJson(JSONObject json) throws JSONException {
        return new BackgroundFrameCategory(
                json.getLong("id"),
                json.getString("displayName"),
                json.getInt("numberOfItems"),
                json.getInt("orderByIndex"),
                json.getString("thumbnailImageUrl"),
                json.getString("archiveToDownloadUrl"),
                json.getLong("sizeInBytes"));
    }

    /**
     * Receives the progress, failure and success callbacks that download forwards from the FbbApi
     * callback.
     */
    public interface DownloadListener {

        void onSuccess();

        void onFailed(String errorMessage);

        void onProgress(int progress);
    }

    /**
     * The folder is created first so the PNG has somewhere to go. A null bitmap writes nothing, a
     * FileNotFoundException is swallowed, and errors while closing are ignored, so the caller is
     * never told whether the save worked.
     */
    public void saveThumbnail(Bitmap bitmap) {
        try {
            getDirectory().mkdirs();
            FileOutputStream fos = null;
            try {
                if (bitmap != null) {
                    fos = new FileOutputStream(getIconFile().getAbsolutePath());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * The folder is created before the download starts so that getDestinationPath points into an
     * existing directory; the returned task comes straight from FbbApi.downloadFile.
     */
    public FbbApi.DownloadTask download(final DownloadListener listener) {
        getDirectory().mkdirs();
        return FbbApi.downloadFile(new FbbApi.DownloadCallback() {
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
            public int getExpectedLength() {
                // The cast keeps only the low 32 bits, so a size above Integer.MAX_VALUE turns
                // into a different, possibly negative, value.
                return (int) size;
            }

            @Override
            public void onProgress(int percent) {
                log("onDownloadProgress : " + percent);
                listener.onProgress(percent);
            }

            @Override
            public void onError(String error) {
                log("onDownloadFailed : " + error);
                listener.onFailed(error);
            }

            @Override
            public void onComplete(String error) {
                log("onDownloadAlways : " + error);
            }

            // Extraction runs before listener.onSuccess, so the frames are on disk when the
            // listener reacts; the boolean that extractFrames returns is not checked, and
            // onSuccess is called either way.
            @Override
            public void onSuccess() {
                log("onDownloadSuccessful : ");
                extractFrames();
                listener.onSuccess();
            }

        });
    }

    /**
     * Streams each zip entry into the category folder in 1 KB chunks. It returns true only after
     * every entry has been read and temp.zip deleted; any IOException ends the loop, keeps the
     * zip, and returns false.
     */
    public boolean extractFrames() {
        try {
            File dest = getDirectory();
            log("extractBackgroundFramesFromAssets : " + getZipFile().getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(getZipFile())));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                log("extracting Item : " + dest.getAbsolutePath() + File.separator + filename);

                // Every name except icon.png, in any letter case, is renamed through
                // FileIconLoader.cacheFileName; icon.png keeps its name so that getIconFile finds
                // it.
                if (!filename.equalsIgnoreCase("icon.png")) {
                    filename = FileIconLoader.cacheFileName(filename);
                }

                File outFile = new File(dest.getAbsolutePath() + File.separator + filename);
                // An entry whose canonical path resolves outside dest, such as "../x.mtmi", is
                // skipped and nothing is written for it.
                if (!isInsideDirectory(dest, outFile)) {
                    zis.closeEntry();
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(outFile);
                while ((count = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                zis.closeEntry();
            }
            zis.close();
            getZipFile().delete();
            return true;
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * The separator is appended so that a sibling folder with a longer name does not match. For
     * dir /a/b and file /a/bc/x, "/a/bc/x" starts with "/a/b" but not with "/a/b/", so the file is
     * rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    // get icon file
    public File getIconFile() {
        return new File(getDirectory().getAbsolutePath(), "icon.png");
    }

    /**
     * Blocks the calling thread and goes to the network when icon.png is missing, which is why
     * loadIcon calls it from a background task. It returns null when the fetch gives no bitmap or
     * throws IOException; only a non-null fetched bitmap is saved to icon.png.
     */
    public Bitmap getThumbnailSync(Context context) {
        if(getIconFile().exists()){
            log("Getting getThumbnailSync for " + getIconFile().getAbsolutePath());
            return FileIconLoader.loadFileIconSized(context, getIconFile(), true, FileIconLoader.IconSize.SIZE_156);
        }else {
        try {
            Bitmap bitmap = BitmapFetcher.fetchBitmap(this.thumbnailUrl );
            log("getThumbnailSync : " + this.thumbnailUrl + " , " + bitmap);
            if (bitmap == null) {
                return bitmap;
            }
            saveThumbnail(bitmap);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    } }

    /**
     * Runs getThumbnailSync on AsyncTask.THREAD_POOL_EXECUTOR and reports back in onPostExecute.
     * If the task was cancelled, neither listener method is called; a null bitmap goes to
     * onFileIconLoadingError.
     */
    public void loadIcon(final Context context, final FileIconLoader.FileIconLoadingListener listener) {
        final ExecutorAsyncTask<String, String, Bitmap> task = new ExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public void onCompleted(boolean cancelled) {
                this.cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... voids) {
                return getThumbnailSync(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if(!isCancelled()) {
                    if (bitmap != null) {
                        listener.onFileIconLoadingComplete(bitmap);
                    } else {
                        listener.onFileIconLoadingError();
                    }
                }
            }
        };
        task.executeOnDefault(new String[0]);
    }

    public File getZipFile() {
        return new File(getDirectory().getAbsolutePath(), "temp.zip");
    }

    // get directory
    public File getDirectory() {
        // The folder name is the category name with spaces turned into underscores, so "Summer
        // Beach" becomes "Summer_Beach".
        return new File(AppFileSystem.getBackgroundFramesDir().getAbsolutePath(), name.replace(" ", "_"));
    }

    // check downloaded status
    public boolean isDownloaded() {
        // Counts every entry in the folder, icon.png and any leftover temp.zip included, against
        // numberOfItems. For example, 9 frames plus icon.png gives 10, which passes when
        // numberOfItems is 10.
        return getDirectory().exists() && getDirectory().list().length >= numberOfItems;
    }

    // load items
    public void loadItems() {
        // Appends to the existing list without clearing it, so a second call adds every frame
        // again. When the folder is missing, list returns null and the list stays empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        String[] mtmis = getDirectory().list(new MtmiFilenameFilter());
        if (mtmis == null) {
            return;
        }
        for (String item : mtmis) {
            items.add(new BackgroundFrame(item, this));
        }
    }

    /**
     * The folder is read only on the first call, when items is still null; later calls return the
     * cached list.
     */
    public ArrayList<BackgroundFrame> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            loadItems();
        }
        return items;
    }

    // find item
    public BackgroundFrame findItem(String name) {
        // loadItems always leaves items non-null, so the loop below always has a list to walk. The
        // match is on the exact file name, such as "3.mtmi".
        if (items == null) {
            loadItems();
        }
        for (BackgroundFrame item : items) {
            if (item.getFile().getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return id + " --- " + name + " --  -- " + archiveUrl + " ,, " + numberOfItems + " ,, " + size;
    }

    public long getId() {
        return id;
    }

    public String getName2() {
        return name;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public long getSize() {
        return size;
    }

    /**
     * Two categories are equal whenever their ids match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BackgroundFrameCategory) {
            BackgroundFrameCategory c = (BackgroundFrameCategory) obj;
            return c.id == id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of id together, the same way Long.hashCode does, so
        // categories that are equal by id also hash the same.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Accepts any name that contains ".mtmi" anywhere, not only as a suffix, so "a.mtmi.bak" is
     * accepted too.
     */
    public class MtmiFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File file, String s) {
            return s != null && s.contains(".mtmi");
        }
    }
}
