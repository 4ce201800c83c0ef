/*
 * Saves editor exports as rows in a local image database plus files, deletes them again, and
 * rebuilds the rows from the works directory when the database is empty. An export runs from the
 * editor to EditorExportCallback once the bitmap is ready, then to BitmapExportTask. That task
 * calls saveExportedBitmap in the background and reports the ExportedEditorImage or an error
 * message to the ExportResultListener. The same shared instance trims the external cache directory
 * at most every 12 hours and keeps the export scaling preferences. The database opened in the
 * constructor is used by every later call.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.Logger;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.imageeditor.editor.Editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import app.util.CommonUtils;
import database.ImageDatabase;
import fileicon.FileIconLoader;
import prefs.AppInitializer;

public class EditorExportStore implements Logger {

    public Context context;

    public static EditorExportStore instance;
    public ImageDatabase exportCache = null;

    /**
     * The database is opened here and stays open for the instance's lifetime. Converting an
     * Activity to the application context keeps the static instance from holding a screen.
     */
    public EditorExportStore(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;

        this.exportCache = new ImageDatabase(context);
        this.exportCache.open();
    }

    /**
     * Lazily built on the first call; later calls return it and ignore their context argument.
     */
    public static EditorExportStore getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new EditorExportStore(context);
        return instance;
    }

    public interface ExportListener {
        void onDeleteFailed();
        void onDeleted();
    }

    /**
     * deleteFilesOf runs in the task's background step; onPostExecute then calls onDeleted or
     * onDeleteFailed depending on its result.
     */
    public void deleteExportedImage(final ExportedEditorImage image, final ExportListener listener) {
        new ExecutorAsyncTask<File, Integer, Boolean>() {

            @Override
            public void onCompleted(boolean wasSuccessful) {

            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.SERIAL_EXECUTOR;
            }

            @Override
            public Boolean doInBackground(File... params) {
                return deleteFilesOf(image);
            }

            @Override
            public void onPostExecute(Boolean deleted) {
                if(deleted) {
                    listener.onDeleted();
                } else {
                    listener.onDeleteFailed();
                }
            }
        }.executeOnDefault(new File[0]);
    }

    /**
     * Removes the database row first, then the webp and storage files if present, then the cache
     * file or directory recursively. Each removal is attempted regardless of what the earlier
     * steps found.
     */
    public boolean deleteFilesOf(ExportedEditorImage image) {

        exportCache.delete(image);

        if (image.getWebpFile().exists()) {
            image.getWebpFile().delete();
        }

        if (image.getStorageFile().exists()) {
            image.getStorageFile().delete();
        }

        if (image.getCacheFile().exists()) {
            AppFileSystem.deleteRecursively(image.getCacheFile(), true);
        }
        return true;
    }

    /**
     * Rebuilds index rows from disk in two passes. The first maps each subfolder's uniqueId.dat
     * contents to the folder name parsed as an int. The second inserts every loose file whose base
     * name is a key in that map and whose image size can be read. Returns 0 when the directory
     * lists nothing. Folder names that carry uniqueId.dat must parse as integers, or
     * Integer.parseInt throws out of the method.
     */
    public final int reindexExportedImages() {
        log("getAllExportedEditorImages  size is zero");
        File[] files = AppFileSystem.getMyWorksDir().listFiles();

        if(files == null || files.length == 0) {
            log("No files found to insert");
            return 0;
        }

        int inserted = 0;

        Map<String, Integer> knownIdMap = new HashMap<>();
        ArrayList<File> unknownFolders = new ArrayList<>();

        for(File file : files) {
            if(file != null && file.isDirectory()) {
                File uniqueIdFile = new File(file, "uniqueId.dat");
                if(uniqueIdFile.exists()) {
                    log("adding to knownIdMap : " + CommonUtils.readFileAsString(uniqueIdFile) + " | " + file.getName());
                    knownIdMap.put(CommonUtils.readFileAsString(uniqueIdFile), Integer.parseInt(file.getName()));
                } else {
                    // Unknown folder found
                    unknownFolders.add(file);
                }
            }
        }

        for(File file : files) {

            if(file != null && !file.isDirectory()) {

                String filename = CommonUtils.getFileNameWithoutExtension(file);

                // readImageSize returns null for a file it cannot measure, and such a file is then
                // not inserted.
                Size2 bitmapSize = FileIconLoader.readImageSize(file);

                // A file name with no entry in the map has no folder id, so it is skipped.
                if (!knownIdMap.containsKey(filename)) {
                    continue;
                }
                int itemId = knownIdMap.get(filename);

                if (bitmapSize == null) {
                    log("Size is null, so not adding to database");
                } else {

                    // round down to the whole thousand
                    itemId = 1000 * (itemId/1000);

                    log("For inserting ( " + knownIdMap.get(filename) + " ) : " + filename + " | " + bitmapSize + " | " + itemId);
                    try {
                        // With folder id 2537, the row gets 2000 as the rounded id and the
                        // unrounded 2537 as the last argument. An exception from the insert is
                        // swallowed.
                        exportCache.insertIndexedImage(filename, bitmapSize, itemId, knownIdMap.get(filename));
                    } catch (Exception e) {
                    }
                    inserted++;
                }
            }
        }

        return inserted;
    }

    public interface ExportResultListener {
        void onExported(ExportedEditorImage exported);
        void onError(String message);
    }

    /**
     * Runs saveExportedBitmap off the main thread through the owning callback's store and editor,
     * then reports the outcome in onPostExecute.
     */
    private static class BitmapExportTask extends ExecutorAsyncTask<File, Integer, Object> {

        private final EditorExportCallback callback;
        private final Bitmap bitmap;

        private BitmapExportTask(EditorExportCallback callback, Bitmap bitmap) {
            this.callback = callback;
            this.bitmap = bitmap;
        }

        @Override
        public void onCompleted(boolean wasSuccessful) {

        }

        @Override
        public Executor getExecutor() {
            return AsyncTask.SERIAL_EXECUTOR;
        }

        @Override
        public Object doInBackground(File... params) {
            return callback.store.saveExportedBitmap(callback.editor, bitmap);
        }

        @Override
        public void onPostExecute(Object result) {
            if (result == null) {
                callback.listener.onError("Error exporting image");
            } else {
                // either an ExportedEditorImage object, or a String (message)
                if(result instanceof ExportedEditorImage) {
                    callback.listener.onExported((ExportedEditorImage)result);
                } else {
                    // A String result is the message saveExportedBitmap returns when it receives a
                    // null bitmap.
                    callback.listener.onError(result.toString());
                }
            }
        }
    }

    /**
     * Bridges the editor's bitmap-ready callback to BitmapExportTask, carrying the store, editor
     * and listener that the task needs.
     */
    private static class EditorExportCallback implements FileIconLoader.FileIconLoadingListener {

        private final EditorExportStore store;
        private final Editor editor;
        private final ExportResultListener listener;

        private EditorExportCallback(EditorExportStore store, Editor editor, ExportResultListener listener) {
            this.store = store;
            this.editor = editor;
            this.listener = listener;
        }

        @Override
        public void onFileIconLoadingComplete(Bitmap bitmap) {
            new BitmapExportTask(this, bitmap).executeOnDefault(new File[0]);
        }

        @Override
        public void onFileIconLoadingError() {
            listener.onError("Error exporting image, bitmap is null");
        }
    }

    public void exportEditor(final Editor editor, final ExportResultListener listener) {

        // Returns at once. The result arrives later on the listener, or onError is called when the
        // editor reports a loading error.
        editor.exportAsBitmapWithScale(new EditorExportCallback(this, editor, listener));
    }

    public Object unusedExport(final File bitmapFile, final Bitmap bitmap, final boolean shouldExportAfterFrameDeleted, Size2 imageSize) {
        return null;

    }

    /**
     * Builds the name s_<packId>_<itemId>, using the editor's item id to edit when it is positive
     * and otherwise the pack's item id; for pack 7 editing item 42, the name is s_7_42. Returns a
     * message String when bitmap is null, otherwise the inserted image after it is written as PNG.
     */
    public Object saveExportedBitmap(final Editor editor, final Bitmap bitmap) {

        final int packID = editor.getParentStickerPackId();

        long itemIdForPack = AppInitializer.getItemIdForPack(packID);
        // The pack and item ids go into shared static state before the null check, so they change
        // even when the export ends in an error.
        AppInitializer.currentItemId = itemIdForPack;
        AppInitializer.currentPackId = packID;
        long itemId = editor.getStickerItemIdToEdit() > 0 ? editor.getStickerItemIdToEdit() : itemIdForPack;
        String filename = "s_" + packID + "_" + itemId;


        if(bitmap == null) {
            return "Error exporting editor as image";
        }

        ExportedEditorImage exportedImage;
        try {
            exportedImage = exportCache.insertImage(filename, Size2.fromBitmap(bitmap), packID, itemId);
        } catch (Exception e) {
            log("E Image with " + filename + " already found : deleting ");
            exportedImage = findExportedImage(itemId);
            deleteFilesOf(exportedImage);

            // Try again
            exportedImage = exportCache.insertImage(filename, Size2.fromBitmap(bitmap), packID, itemId);
        }

        exportedImage.saveAsPng(bitmap,context,filename);

        return exportedImage;
    }

    /**
     * Rebuilds the index from disk only when the database holds no images, and queries again only
     * if that inserted something, so an empty directory still returns the empty list.
     */
    public ArrayList<ExportedEditorImage> getExportedImages() {
        ArrayList<ExportedEditorImage> imgs = exportCache.getAllImages();
        if(imgs.size() == 0) {
            int inserts = reindexExportedImages();
            if(inserts > 0) {
                imgs = exportCache.getAllImages();
            }
        }
        return imgs;
    }

    public ExportedEditorImage findExportedImage(long itemId) {
        return exportCache.getByItemId(itemId);
    }

    /**
     * Exported Image Disk Cache methods
     */

    public static class ExportKeys {
        public static final String EXPORTED_THUMBNAILS_CACHE_KEY = "EXPORTED_EDITOR_IMAGES_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT";
    }

    public boolean isThumbnailCacheCheckedRecently() {
        long lastRemovedAt = CommonUtils.getLongPref(context, ExportKeys.EXPORTED_THUMBNAILS_CACHE_KEY, 0);
        // 1000 * 60 * 60 * 12 is 43,200,000 ms, 12 hours. An unset timestamp reads 0 and counts as
        // stale.
        if (lastRemovedAt != 0 && (new Date().getTime() - lastRemovedAt) <= (1000 * 60 * 60 * 12)) {
            return true; // checked recently
        }
        return false;
    }

    /**
     * Returns early within 12 hours of the last recorded trim. Otherwise, only when the cache
     * directory holds more than 10 entries, it deletes those last modified over 12 hours ago; with
     * now at T, any file modified before T − 43,200,000 ms goes. The timestamp is saved even when
     * nothing was deleted, and any exception ends the method without rethrowing.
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
            File[] files = AppFileSystem.getExternalCacheFilesDir(context).listFiles();
            if(files != null && files.length > minimumLenght) {
                for (File file : files) {
                    if (file.lastModified() < minFileLastModifiedAt) {
                        log("This file should be deleted : " + file.getName() + " : " + file.lastModified());
                        file.delete();
                    }
                }
            }

            // Remember when the cache was last trimmed
            CommonUtils.putLongPref(context, ExportKeys.EXPORTED_THUMBNAILS_CACHE_KEY, new Date().getTime());

        } catch (Exception e) {

            // failures while trimming are ignored
            return;
        }
    }

    // Saves the last used export scaling
    public void saveLastUsedScaling(long scale) {
        CommonUtils.putLongPref(context, LAST_USED_SCALING_KEY, scale);
    }

    public static String LAST_USED_SCALING_KEY = "LAST_USED_SCALING_IN_EDITOR";
    public static String USE_SCALING_KEY = "USE_SCALING_IN_EDITOR";

    public void setUseScaling(boolean useScaling) {
        // Only a switch from on to off resets the last scaling to 1; turning it off again while
        // already off leaves the saved scale alone. The old value is read before the new one is
        // written, so this check must come first.
        if(!useScaling && isUseScaling()) {
            // reset the last used scaling to 1 when disabling scaling
            saveLastUsedScaling(1);
        }
        CommonUtils.putBooleanPref(context, USE_SCALING_KEY, useScaling);
    }

    public boolean isUseScaling() {
        // Defaults to true when never set.
        return CommonUtils.getBooleanPref(context, USE_SCALING_KEY, true);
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
