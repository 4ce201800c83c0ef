/*
 * Decodes the image at a given path, re-encodes it as a quality-100 JPEG and saves it as a
 * wallpaper, then reports success or failure to a SaveCallback. The background step is
 * doInBackground, which calls saveBitmap; onPostExecute then passes the result to the listener. On
 * Android Q and later the image goes to MediaStore under DCIM plus AppUtils.wallpaperDir. Below Q
 * it is written to the directory named by the "saveWallpapers" preference, and the media scanner
 * is then notified. The SharedPreferences are held in a static field that the constructor sets, so
 * a task must be constructed before getSaveDirectory is used.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class SaveWallpaperTask extends AsyncTask<String, Integer, Boolean> {

    public final Context context;
    public SaveCallback listener;
    public boolean started;
    /**
     * Static and overwritten by every constructor call, so all instances and getSaveDirectory use
     * the preferences passed to the most recently created task.
     */
    public static SharedPreferences preferences;

    public interface SaveCallback {
        void onProgress(Integer progress);
        void onFinished(boolean success);
    }

    public SaveWallpaperTask(Context context, SaveCallback callback, SharedPreferences preferences) {
        this.context = context;
        listener = callback;
        SaveWallpaperTask.preferences = preferences;
        started = false;
    }

    /**
     * Creates missing parent directories and the target file, then copies the whole source through
     * file channels. Both channels are closed in the finally block even when the copy throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if (!dst.exists())
            dst.createNewFile();

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public static File getSaveDirectory(Context context) {

        // With no "saveWallpapers" value the path is null, and new File(null) throws a
        // NullPointerException.
        String saveDirectoryPath = preferences.getString("saveWallpapers", null);

        return new File(saveDirectoryPath);
    }

    /**
     * Adds the file to MediaStore and broadcasts a scan request for it. If either step throws, it
     * falls back to scanning the save directory, and a second failure is ignored.
     */
    public final void notifyMediaScanner(final File imageFile) {
        try {
            // Add to MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Trigger scan
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            scanIntent.setData(contentUri);
            context.sendBroadcast(scanIntent);
        } catch (Exception e) {
            try {
                MediaScannerConnection.scanFile(context, new String[]{getSaveDirectory(context).getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

            } catch (Exception e1) {
            }

        }
    }

    @Override
    public Boolean doInBackground(String... filePath) {
        // Decoding first means an unreadable or non-image file returns false without creating any
        // output.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath[0], new BitmapFactory.Options());
        if (bitmap == null) {
            return false;
        }
        File src = new File(filePath[0]);
        String filenameFromPath = src.getName();
        try {
            // An IOException from writing becomes false; runtime exceptions are not caught here.
            return saveBitmap(bitmap, filenameFromPath);
        } catch (IOException e) {
        }
        return false;
    }

    public void reportFailure(Void result) {
        listener.onFinished(false);
    }

    @Override
    public void onPostExecute(Boolean result) {
        // AsyncTask runs this on the main thread, so the callback can update the UI directly.
        listener.onFinished(result);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    public final boolean saveBitmap(Bitmap bitmap, @NonNull String filename)
            throws IOException {
        // The extension is cut at the last dot; for example, "beach.png" becomes "beach", which is
        // saved as "beach.jpg" below Q. A name with no dot makes lastIndexOf return -1, and
        // substring then throws.
        String sfilename = filename.substring(0, filename.lastIndexOf("."));
        OutputStream fos = null;
        File savedFile = null;
        // Only the pre-Q branch sets savedFile, so only files written directly to disk are passed
        // to notifyMediaScanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, sfilename);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + AppUtils.wallpaperDir);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
        } else {
            String imagesDir = getSaveDirectory(context).getAbsolutePath();
            File image = new File(imagesDir);
            if (!image.exists()) {
                // mkdir creates only the last directory level, so the parent path must already
                // exist.
                image.mkdir();
            }
            image = new File(imagesDir, sfilename + ".jpg");
            savedFile = image;
            fos = new FileOutputStream(image);
        }
        // Quality 100 keeps the most detail JPEG allows. The boolean from compress is the task's
        // result, even though the stream is flushed and closed after it.
        boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        if (savedFile != null) {
            notifyMediaScanner(savedFile);
        }
        return success;
    }


}
