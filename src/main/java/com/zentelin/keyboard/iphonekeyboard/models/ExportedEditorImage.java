/*
 * Describes one saved editor image, built either directly or from a database row by fromCursor,
 * and works out where its files live under the AppFileSystem directories. saveAsPng writes the
 * full bitmap to getStorageFile. compressAsync loads a sized thumbnail through FileIconLoader on a
 * pooled executor, shrinks it into a WebP at getWebpFile with compressToFile, and reports through
 * ExportCallback. compressToFile returns null for success and a message string for failure, and
 * onPostExecute maps these to onSuccess or onFailure. Equality depends only on imageId.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.other.Hashtag;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.Orientation;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.imageeditor.utils.CustomFontLanguage;
import fileicon.FileIconLoader;
import fileicon.FileIconLoader.IconSize;
import app.data.managers.HashtagStore;
import app.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class ExportedEditorImage {
    /**
     * Receives the outcome of compressAsync: onSuccess when compressToFile returned null or an
     * empty string, otherwise onFailure with that result prefixed by "Failed : ".
     */
    public interface ExportCallback {
        void onFailure(String error);

        void onSuccess();
    }

    /**
     * Held as a long, but the constructor takes an int, and getShortImageId casts back to int for
     * the thumbnail and WebP paths.
     */
    public long imageId;
    public String fileBaseName;
    public String caption;
    public CustomFontLanguage language;
    public Size2 dimensions;
    /**
     * Set once in the constructor from dimensions, so assigning dimensions later leaves it
     * unchanged.
     */
    public Orientation orientation;
    public int pageIndex;
    public boolean flagged;
    /**
     * Built at construction by HashtagStore.parseHashtags from the raw tags string.
     */
    public ArrayList<Hashtag> tags;

    public ExportedEditorImage(int imageId, String fileBaseName, String caption, CustomFontLanguage language, Size2 imageSize2, int pageIndex, boolean flagged, String tags) {
        this.imageId = imageId;
        this.fileBaseName = fileBaseName;
        this.caption = caption;
        this.language = language;
        this.pageIndex = pageIndex;
        this.flagged = flagged;
        this.tags = HashtagStore.parseHashtags(tags);
        this.dimensions = imageSize2;
        // Only a strictly wider image is LANDSCAPE: 1920x1080 gives LANDSCAPE, while a square
        // 1080x1080 or a tall 1080x1920 gives PORTRAIT.
        this.orientation = imageSize2.width > imageSize2.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Reads columns by fixed position: 0 id, 1 base name, 2 caption, 3 language, 4 size text for
     * Size2.parse, 5 page index, 6 flagged (only the value 1 counts as true), 7 raw tags string.
     */
    public static ExportedEditorImage fromCursor(Cursor cursor) throws JSONException {
        CustomFontLanguage customFontLanguage = CustomFontLanguage.ENGLISH;
        try {
            cursor.getString(3);
        } catch (Exception e) {
        }
        // A null or empty language column keeps the ENGLISH default; any other value is resolved
        // by CustomFontLanguage.from.
        if (!TextUtils.isEmpty(cursor.getString(3))) {
            customFontLanguage = CustomFontLanguage.from(cursor.getString(3));
        }
        return new ExportedEditorImage(cursor.getInt(0), cursor.getString(1), cursor.getString(2), customFontLanguage, Size2.parse(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6) == 1, cursor.getString(7));
    }

    public static void logDebug(String str) {
        CommonUtils.logEvent("ExportedEditorImage", str);
    }

    /**
     * Paths are set up before getDirectory is resolved, and the directory is created before the
     * stream opens so the file has a parent. If opening still fails, the FileNotFoundException is
     * caught and nothing is written. The quality value 100 has no effect on lossless PNG output.
     */
    public void saveAsPng(Bitmap bitmap, Context context, String str) {
        AppFileSystem.setupPaths(context);
        try {
            getDirectory().mkdirs();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(getStorageFile().getAbsolutePath()));
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * The anonymous task holds context, the callback and this instance until it finishes, which is
     * what the StaticFieldLeak lint check flags; the annotation silences that check.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void compressAsync(final Context context, final ExportCallback exportCallback) {
        new ExecutorAsyncTask<String, String, String>() {
            @Override
            public void onCompleted(boolean z) {
            }

            @Override
            public Executor getExecutor() {
                return ExecutorAsyncTask.ThreadPools.primaryExecutor;
            }

            @Override
            public String doInBackground(String... strArr) {
                try {
                    // SIZE_512_ALT does not match the SIZE_512 branch in getThumbnail, so the
                    // bitmap comes from loadStickerIconSized and is not saved as a work bitmap.
                    return compressToFile(getThumbnail(context, IconSize.SIZE_512_ALT), getWebpFile());
                } catch (Exception e) {
                    // Exceptions and Errors such as OutOfMemoryError become their toString text,
                    // so they reach onFailure instead of ending the task.
                    return e.toString();
                } catch (Error e2) {
                    return e2.toString();
                }
            }

            @Override
            public void onPostExecute(String str) {
                // A null result from compressToFile counts as success because TextUtils.isEmpty
                // treats null as empty.
                if (TextUtils.isEmpty(str)) {
                    exportCallback.onSuccess();
                } else {
                    exportCallback.onFailure("Failed : " + str);
                }
            }
        }.executeOnDefault(new String[0]);
    }

    // Writes the bitmap as WebP, re-encoding with lower quality while the file exceeds 100 KB.
    public static String compressToFile(Bitmap bitmap, File file) throws FileNotFoundException {
        // This starting quality for the loop is kept only when the first pass overshoots 100 KB by
        // 25600 bytes or less.
        int i = 55;
        // A null bitmap returns the message before any stream is opened, so the target file is
        // left as it was.
        if (bitmap == null) {
            return "Failed to init bitmap";
        }
        // Opening a FileOutputStream on the file truncates it, so each pass replaces the previous
        // encoding instead of appending to it.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        logDebug("Compressing Native : 95");
        try {
            fileOutputStream.write(encodeWebp(bitmap, 95));
        } catch (Exception | Error e) {
        }
        try {
            fileOutputStream.close();
        } catch (Exception e2) {
        }
        long j = 102400;
        // This is the number of bytes over the 102400-byte limit after the quality-95 pass. Zero
        // or less means the file already fits and the loop is skipped.
        long length = file.length() - 102400;
        logDebug("compressed native extraFileSize  : " + length);
        // A larger overshoot gives a higher first-loop quality: an excess of 77600 bytes picks 65,
        // 30000 picks 70, and 10000 keeps 55.
        if (length > 0) {
            if (length > 51200) {
                i = 65;
            } else if (length > 25600) {
                i = 70;
            }
        }
        // Each pass rewrites the file at quality i, measures the new excess, then multiplies i by
        // 0.8 and truncates. Starting from 65 the qualities run 65, 52, 41, 32, 25, 20. The
        // measured size always belongs to the quality used before that reduction.
        while (length > 0) {
            FileOutputStream fileOutputStream2 = new FileOutputStream(file);
            logDebug("Compressing loop : (extraFileSize : " + length + ") " + i);
            try {
                fileOutputStream2.write(encodeWebp(bitmap, i));
            } catch (Exception | Error e3) {
            }
            length = file.length() - j;
            i = (int) (((double) i) * 0.8d);
            try {
                fileOutputStream2.close();
            } catch (Exception e4) {
            }
        }
        // Once the loop ends the file is at most 100 KB. A file under 1024 bytes returns an error
        // string, and anything larger returns null for success.
        if (file.length() >= 1024) {
            return null;
        }
        return "Converted file size is too small " + CommonUtils.formatFileSize(file.length());
    }

    /**
     * The whole bitmap is encoded into memory first, so the caller writes one complete byte array.
     * The WEBP quality runs from 0 to 100.
     */
    public static byte[] encodeWebp(Bitmap bitmap, int i) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, i, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not an ExportedEditorImage, null included, is logged and throws
        // RuntimeException instead of returning false.
        if (!(obj instanceof ExportedEditorImage)) {
            logDebug("ExportedEditorImage equals, this should not happen");
            throw new RuntimeException("ExportedEditorImage equals, this should not happen : " + this + ",, " + obj);
        }
        // Caption, tags and file name are ignored here; only imageId is compared.
        return ((ExportedEditorImage) obj).getImageId() == getImageId();
    }

    public File getCacheFile() {
        // Named by the full long imageId, with no extension, inside AppFileSystem.getMyWorksDir().
        return new File(AppFileSystem.getMyWorksDir(), "" + getImageId());
    }

    public String getFileNameWithExtension() {
        StringBuilder sb;
        String str;
        // The checks run in the order png, gif, mp4, jpg, and the first match decides the
        // extension. isPng returns true, so eigif_7 becomes eigif_7.png.
        if (isPng()) {
            sb = new StringBuilder();
            sb.append(fileBaseName);
            str = ".png";
        } else if (isGif()) {
            sb = new StringBuilder();
            sb.append(fileBaseName);
            str = ".gif";
        } else if (isMp4()) {
            sb = new StringBuilder();
            sb.append(fileBaseName);
            str = ".mp4";
        } else {
            sb = new StringBuilder();
            sb.append(fileBaseName);
            str = ".jpg";
        }
        sb.append(str);
        return sb.toString();
    }

    public long getImageId() {
        return this.imageId;
    }

    public File getStorageFile() {
        return new File(AppFileSystem.getMyWorksDir().getAbsolutePath(), getFileNameWithExtension());
    }

    public File getThumbnailFile() {
        // Named by the id rounded down to a thousand, so ids 12000 through 12999 share this entry.
        // getWebpFile uses this path as its folder.
        return new File(AppFileSystem.getStorageRootDir(), "" + getRoundedImageId());
    }

    public int getRoundedImageId() {
        // Integer division truncates toward zero: 12345 gives 12000, and -1500 gives -1000.
        return (getShortImageId() / 1000) * 1000;
    }

    public int getShortImageId() {
        // The narrowing cast keeps the low 32 bits of imageId, so an id set through the int
        // constructor comes back unchanged.
        return (int) this.imageId;
    }


    public Bitmap getThumbnail(Context context, Size2 iconSize) {
        Bitmap bitmap;
        // This is a reference comparison, so only the exact IconSize.SIZE_512 object takes the
        // cached path.
        if (iconSize == IconSize.SIZE_512) {
            // A saved work bitmap is returned first. Otherwise the sticker icon is loaded and,
            // when it is non-null, saved for the next call.
            Bitmap bitmap2 = AppFileSystem.loadWorkBitmap(context, this);
            if (bitmap2 != null) {
                return bitmap2;
            }
            bitmap = FileIconLoader.loadStickerIcon(context, this);
            if (bitmap != null) {
                AppFileSystem.saveWorkBitmap(context, this, bitmap);
            } else {
                logDebug("Bitmap is null for " + this + " - " + getStorageFile().getAbsolutePath() + " -- ");
            }
            return bitmap;
        }

            logDebug("Getting thumb for " + getStorageFile().getAbsolutePath());
        // Any other size loads a sized icon on every call and never reads or writes the saved work
        // bitmap.
        bitmap = FileIconLoader.loadStickerIconSized(context, this, iconSize);
        return bitmap;
    }


    public String getFileBaseName() {
        return fileBaseName;
    }

    public File getWebpFile() {
        // For imageId 12345 this is the storage root, then 12000, then 12345.webp.
        return new File(getThumbnailFile(), getShortImageId() + ".webp");
    }

    public File getDirectory() {
        return AppFileSystem.getMyWorksDir();
    }

    public boolean isGif() {
        // The prefix match is case-sensitive, and a null fileBaseName throws NullPointerException.
        return fileBaseName.startsWith("eigif");
    }

    public boolean isPng() {
        return true;
    }

    public boolean isMp4() {
        return fileBaseName.startsWith("eimp4");
    }

    @Override
    public String toString() {
        // The language text runs straight into true or false with no separator between them.
        return imageId + " --- " + fileBaseName + " -- " + caption + " ,, " + language + this.flagged + " -- " + tags + " ,, " + dimensions + " ,, " + orientation;
    }
}
