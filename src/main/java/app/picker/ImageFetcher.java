/*
 * Queries the media store for image rows, newest first, keeps only those whose file still exists,
 * and hands them to an ImageLoaderCallback, optionally grouped by bucket name. The work runs on
 * one lazily created single-thread executor, so loads queue in call order. release shuts the
 * executor down, and a later load creates a fresh one. The callback runs on that background
 * thread.
 */
package app.picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.picker.model.Folder;
import app.picker.model.PickedImage;
import loader.ImageLoaderCallback;

/**
 * Scans the device's images through MediaStore on a background thread, newest first.
 */
public class ImageFetcher {

    public Context context;
    public ExecutorService executor;

    public ImageFetcher(Context context) {
        // Keeping the application context means a long query holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * In folder mode the images are also grouped by their bucket, in order of first appearance.
     */
    public void loadImages(final boolean isFolderMode, final ImageLoaderCallback listener) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The column order fixes the cursor indexes used below: 0 is the id, 1 the display
                // name, 2 the file path and 3 the bucket name.
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                List<PickedImage> images = new ArrayList<>();
                LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
                try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        // Rows with no path, or whose file is gone, are skipped, so they appear
                        // neither in the list nor in any folder.
                        if (path == null || !new File(path).exists()) {
                            continue;
                        }
                        PickedImage image = new PickedImage(cursor.getLong(0), cursor.getString(1), path);
                        images.add(image);
                        if (isFolderMode) {
                            // A missing bucket name groups the image under the empty name. The
                            // LinkedHashMap keeps folders in the order of their newest image.
                            String bucket = cursor.getString(3) == null ? "" : cursor.getString(3);
                            Folder folder = folders.get(bucket);
                            if (folder == null) {
                                folder = new Folder(bucket);
                                folders.put(bucket, folder);
                            }
                            folder.getImages().add(image);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a query refused for lack of permission, reports
                    // through onFailed and skips onImagesLoaded.
                    listener.onFailed(e);
                    return;
                }
                // A null cursor reaches here with an empty list. Outside folder mode, the folder
                // list passed is null.
                listener.onImagesLoaded(images, isFolderMode ? new ArrayList<>(folders.values()) : null);
            }
        });
    }

    public void release() {
        if (executor != null) {
            // shutdownNow drops queued loads and interrupts the running one. Clearing the field
            // lets the next loadImages start a new executor.
            executor.shutdownNow();
            executor = null;
        }
    }
}
