/*
 * Builds the app's storage tree under a root path taken from ThemePaths, creates it on first run,
 * seeds it from bundled zip assets, and reads and writes bitmaps in app-specific external folders.
 * setupPaths must run first, because it fills the static path fields that most directory getters
 * and the extract methods read. initialize calls setupPaths and then checks a preference flag and
 * the storage permission. On a first run, createRequiredDirectories makes the folders and unpacks
 * the asset archives on a background task, reporting progress through FileSystemCallback. The
 * bitmap load and save helpers swallow every failure and report it as null or false.
 */
package com.dortalor.boilerplate.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.data.managers.EditorExportStore;
import fileicon.FileIconLoader;
import storage.ThemePaths;
import app.util.CommonUtils;

public class AppFileSystem {

  /**
   * Every path field below stays null until setupPaths runs, and new File(null) throws
   * NullPointerException, so calling a getter before setup fails.
   */
  public static String draftWorksDir;
  public static String editorAssetsDir;
  public static String fontsDir;
  public static String clipArtsDir;
  public static String localFontsDir;
  public static String myWorksDir;
  public static String legacyMyWorksDir;
  public static String rootDir;
  public static String storageRootDir;
  public static String savedMemeImagesDir;
  public static String taggedImagesDir;
  public static String templatesDir;
  public static String fabookPageInfosDir;
  public static String backgroundFramesDir;
  public static String watermarksDir;
  public static String erpUpdatesDir;
  public static String cacheDir;
  public static String logFile;
  /**
   * Preference key set to true once the folders have been created; the background extraction
   * resets it to false if unpacking throws.
   */
  public static final String INITIALIZED_KEY = "FILE_SYSTEM_INITIALIZED";

  /**
   * Returns null when the JPEG named after the image's base name is absent, cannot be decoded, or
   * loading throws any Exception or Error, including OutOfMemoryError.
   */
  public static Bitmap loadWorkBitmap(Context context, ExportedEditorImage eei) {
    Bitmap bitmap = null;
    try {
      String filePath = getExportedImagesDir(context).getAbsolutePath() + File.separator + getImageFileName(eei);
      File imageFile = new File(filePath);
      if (imageFile.exists()) {
        bitmap = BitmapFactory.decodeFile(filePath);
      }
    } catch (Exception e) {
    } catch (Error e) {
    }
    return bitmap;
  }

  /**
   * Looks the bitmap up under the key built by getCacheFileName, so it finds what
   * saveBitmapToCache wrote for the same asset file; any failure yields null.
   */
  public static Bitmap loadCachedBitmap(Context context, File assetFile) {
    Bitmap bitmap = null;
    try {
      String filePath = getExternalCacheFilesDir(context).getAbsolutePath() + File.separator + getCacheFileName(assetFile);
      File cachedImageFile = new File(filePath);
      if (cachedImageFile.exists()) {
        bitmap = BitmapFactory.decodeFile(filePath);
      }
    } catch (Exception e) {
    } catch (Error e) {
    }
    return bitmap;
  }

  public static File getWatermarksDir() {
    return new File(watermarksDir);
  }

  /**
   * setupPaths runs before anything else so that the getters used below resolve to real paths.
   */
  public static void initialize(Context context, final FileSystemCallback callback) {
    setupPaths(context);

    // Once the flag is set, this branch reports onInitResult(false, true) and returns without
    // creating folders or extracting assets.
    if (CommonUtils.getBooleanPref(context, INITIALIZED_KEY, false)) {
      if (MyKeyboardApplication.arePermissionsAlreadyGranted(context)) {
        if (getLegacyMyWorksDir().exists()) {
          log("rename gifFile status : " +
              getLegacyMyWorksDir().renameTo(getMyWorksDir()));
        }
        callback.onInitResult(false, false);
      }
      callback.onInitResult(false, true);
      return;

    }

    try {
      // Without the permission the flag stays false, so the next call retries the first-run path.
      if (MyKeyboardApplication.arePermissionsAlreadyGranted(context)) {
        createRequiredDirectories(context, callback);
        CommonUtils.putBooleanPref(context, INITIALIZED_KEY, true);
      } else {
        log("Permissions are not yet granted, so no setting FILE_SYSTEM_INITIALIZED to true");
        callback.onInitResult(false, false);
      }
    } catch (Exception e) {
      NetworkErrors.reportNonNetworkError(context, e, "FileSystem initialize ");
    }
  }

  /**
   * Each path is derived by string joining, so changing rootDir moves the whole tree; for example
   * a root of /x gives fontsDir /x/Editor_Assets/Fonts.
   */
  public static void setupPaths(Context context) {
    new ThemePaths(context);
    try {
      rootDir = ThemePaths.getStkCustomPath();

      if (!DeviceStorageType.getDefaultStorageType(context).getRootFileObject().exists()) {
        new File(rootDir).exists();
      }
    } catch (Exception e) {
      rootDir = ThemePaths.getStkCustomPath();
    }

    myWorksDir = rootDir + File.separator + "My_Works";
    legacyMyWorksDir = rootDir + File.separator + "My_Works";
    storageRootDir = rootDir;
    draftWorksDir = rootDir + File.separator + ".DRAFT_WORKS";
    editorAssetsDir = rootDir + File.separator + "Editor_Assets";
    fontsDir = editorAssetsDir + File.separator + "Fonts";
    localFontsDir = editorAssetsDir + File.separator + "Local_Fonts";
    templatesDir = editorAssetsDir + File.separator + "Templates";
    clipArtsDir = editorAssetsDir + File.separator + "Clip_Arts";
    taggedImagesDir = editorAssetsDir + File.separator + "Tagged_Images";
    savedMemeImagesDir = rootDir + File.separator + "Saved_Meme_Images";
    fabookPageInfosDir = editorAssetsDir + File.separator + "Fabook_Page_Infos";
    backgroundFramesDir = editorAssetsDir + File.separator + "Background_Frames";
    watermarksDir = editorAssetsDir + File.separator + "Watermarks";
    erpUpdatesDir = editorAssetsDir + File.separator + "Erp_Updates";
    cacheDir = rootDir + File.separator + ".CACHE";
    logFile = rootDir + File.separator + "log.dat";

  }

  /**
   * Routes messages through CommonUtils under the FbbFileSystem tag.
   */
  public static void log(String message) {
    CommonUtils.logEvent("FbbFileSystem", message);
  }

  /**
   * Writes JPEG at quality 60 to the same name that loadWorkBitmap reads; try-with-resources
   * closes the stream even when compress throws, and any Exception or Error returns false.
   */
  public static boolean saveWorkBitmap(Context context, ExportedEditorImage eei, Bitmap workBitmap) {
    try {
      try (FileOutputStream out = new FileOutputStream(getExportedImagesDir(context).getAbsolutePath() + File.separator + getImageFileName(eei))) {
        workBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
      }
      return true;
    } catch (Exception e) {
      return false;
    } catch (Error e) {
      return false;
    }
  }

  public static boolean saveBitmapToCache(Context context, File assetFile, Bitmap bitmap) {
    try {
      FileOutputStream out = new FileOutputStream(getExternalCacheFilesDir(context).getAbsolutePath() + File.separator + getCacheFileName(assetFile));
      String ext = CommonUtils.getFileExtension(assetFile);
      // PNG is used only for a png or apk extension, compared case-insensitively; for example
      // "logo.PNG" is written as PNG and "clip.mp4" as JPEG.
      Bitmap.CompressFormat format = !"png".equalsIgnoreCase(ext) && !"apk".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
      bitmap.compress(format, 50, out);
      out.close();
      return true;
    } catch (Exception e) {
      return false;
    } catch (Error e) {
      return false;
    }
  }

  /**
   * Mirrors a file or directory tree, creating missing folders and copying files in 1024-byte
   * chunks; an existing destination file is truncated and overwritten because FileOutputStream
   * opens it for writing.
   */
  public static void copyRecursively(File src, File des) throws IOException {
    if (src.isDirectory()) {
      if (!des.exists()) {
        if (!des.mkdirs()) {
          throw new IOException("Cannot create dir " + des.getAbsolutePath());
        }
      }

      String[] files = src.list();
      for (int i = 0; i < files.length; ++i) {
        copyRecursively(new File(src, files[i]), new File(des, files[i]));
      }
    } else {
      // The parent is created here so a single file can be copied into a path whose folders do not
      // exist yet.
      File parentFile = des.getParentFile();
      if ((parentFile != null) && (!parentFile.exists())) {
        if (!parentFile.mkdirs()) {
          throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
        }
      }

      InputStream in = new FileInputStream(src);
      OutputStream out = new FileOutputStream(des);

      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
    }
  }

  /**
   * Returns true both when the root already exists and when creation starts; the asset extraction
   * then finishes later on a background thread.
   */
  @SuppressLint("StaticFieldLeak")
  public static boolean createRequiredDirectories(final Context context, final FileSystemCallback callback) {
    File rootDir = AppFileSystem.getRootDir();
    log("createRequiredDirectories called (" + rootDir.getAbsolutePath() + ") | "
        + rootDir.exists());
    // An existing root counts as already set up, so no folders are made and no assets are
    // extracted here.
    if (rootDir.exists()) {
      if (AppFileSystem.getLegacyMyWorksDir().exists()) {
        getLegacyMyWorksDir().renameTo(getMyWorksDir());
      }
      callback.onInitResult(false, true);
      return true;
    }
    try {
      // rootDir.mkdir() runs as part of building this log string, so removing the log would stop
      // the root being created; exists() is evaluated before mkdir, so the message shows the state
      // before creation.
      log("createRequiredDirectories ROOT_DIRECTORY  (" + AppFileSystem.rootDir + " == " + rootDir.exists() + ") :  - " + rootDir.mkdir());

      AppFileSystem.getMyWorksDir().mkdirs();
      AppFileSystem.getStorageRootDir().mkdirs();
      AppFileSystem.getWatermarksDir().mkdirs();
      AppFileSystem.getEditorAssetsDir().mkdirs();
      AppFileSystem.getFontsDir().mkdirs();
      // The patterns folder comes from ThemePaths.getPatternPath, not from rootDir.
      AppFileSystem.getPatternsDir().mkdirs();
      AppFileSystem.getBackgroundFramesDir().mkdirs();
      AppFileSystem.getClipArtsDir().mkdirs();
      AppFileSystem.getTemplatesDir().mkdirs();
      AppFileSystem.getErpUpdatesDir().mkdirs();
      CommonUtils.putBooleanPref(context, INITIALIZED_KEY, true);
      // Extraction runs off the calling thread; getExecutor returns null, so executeOnDefault
      // picks the platform thread pool.
      new ExecutorAsyncTask() {
        @Override protected Object doInBackground(Object[] params) {
          try {
            AppFileSystem.extractStickerPacksFromAssets(context);
            AppFileSystem.extractMyWorksFromAssets(context);
            EditorExportStore.getInstance(context).getExportedImages();
          } catch (Exception e) {
            NetworkErrors.reportNonNetworkError(context, e, "During initialize Fbb Extracting from assets ");
            // Clearing the flag keeps a later initialize from taking the already-initialized
            // branch.
            CommonUtils.putBooleanPref(context, INITIALIZED_KEY, false);
          }
          return null;
        }

        // onPreExecute runs before the background work starts, so onFinished fires before
        // extraction rather than after it.
        @Override protected void onPreExecute() {
          callback.onFinished();
        }

        // Reports isFirstTimeCall true; this is the only place in the class that passes true for
        // that argument.
        @Override protected void onPostExecute(Object o) {
          callback.onInitResult(true, true);
        }

        @Override public void onCompleted(boolean task) {

        }

        @Override public Executor getExecutor() {

          return null;
        }

      }.executeOnDefault();

      return true;
    } catch (Exception e) {
      NetworkErrors.reportNonNetworkError(null, e, "FbbFileSystem createRequiredDirectories ");
      return false;
    }
  }

  /**
   * With deleteSelf false, the contents are removed but the top folder is kept, because each child
   * is always deleted with true.
   */
  public static void deleteRecursively(File file, boolean deleteSelf) {
    if (file.isDirectory()) {
      for (File child : file.listFiles()) {
        deleteRecursively(child, true);
      }
    }
    if (deleteSelf) {
      file.delete();
    }
  }

  /**
   * Each entry is written flat into the patterns folder. icon.png keeps its name; other names go through
   * FileIconLoader.cacheFileName. The preference flag is set only when the whole archive is read
   * without an IOException.
   */
  public static boolean extractBackgroundPatterns(final Context context, final File file) {

    getPatternsDir().mkdirs();

    try {
      ZipInputStream zin = new ZipInputStream(new FileInputStream(file));

      byte[] buffer = new byte[1024];
      int count;
      ZipEntry ze;
      while ((ze = zin.getNextEntry()) != null) {

        String filename;
        String name = ze.getName();
        // The name match is case-insensitive, so "ICON.png" also keeps its original name.
        if (name.equalsIgnoreCase("icon.png")) {
          filename = name;
        } else filename = FileIconLoader.cacheFileName(name);
        // Entries are written flat into one folder, so two entries that map to the same name
        // overwrite each other, with the later entry winning.
        FileOutputStream fout = new FileOutputStream(
            getPatternsDir() + File.separator + filename);

        while ((count = zin.read(buffer)) != -1) {
          fout.write(buffer, 0, count);
        }
        fout.close();

        zin.closeEntry();
        file.delete();
      }
      zin.close();
      CommonUtils.putBooleanPref(context, "IS_BACKGROUND_PATTERNS_EXTRACTED_FOR_PATTERNS_MANAGER", true);
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Unpacks stickers/initial_my_works.zip from the APK assets into myWorksDir and returns false on
   * the first IOException.
   */
  public static boolean extractMyWorksFromAssets(Context context) {
    getMyWorksDir().mkdirs();
    String assetFileName = "stickers" + File.separator + "initial_my_works.zip";
    try {
      log("extractMyWorksFromAssets : " + assetFileName);
      ZipInputStream fileInputStream = new ZipInputStream(new BufferedInputStream(context.getAssets().open(assetFileName)));
      byte[] buffer = new byte[1024];
      int count;
      ZipEntry ze;
      while ((ze = fileInputStream.getNextEntry()) != null) {
        String name = ze.getName();
        log("extracting Item : " + myWorksDir + File.separator + name);
        // Directory entries are created here; a file entry whose folder was not created by an
        // earlier entry makes FileOutputStream throw, which ends the extraction with false.
        if (ze.isDirectory()) {
          new File(myWorksDir + File.separator + name).mkdirs();
          continue;
        }
        FileOutputStream fout = new FileOutputStream(myWorksDir + File.separator + name);
        while ((count = fileInputStream.read(buffer)) != -1) {
          fout.write(buffer, 0, count);
        }
        fout.close();
        fileInputStream.closeEntry();
      }
      fileInputStream.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Works the same way as extractMyWorksFromAssets but unpacks initial_stickers.zip into
   * storageRootDir, which is the same folder as rootDir.
   */
  public static boolean extractStickerPacksFromAssets(Context context) {
    getStorageRootDir().mkdirs();
    String assetFileName = "stickers" + File.separator + "initial_stickers.zip";
    try {
      log("extractStickerPacksFromAssets : " + assetFileName);
      ZipInputStream fileInputStream = new ZipInputStream(new BufferedInputStream(context.getAssets().open(assetFileName)));
      byte[] buffer = new byte[1024];
      int count;
      ZipEntry ze;
      while ((ze = fileInputStream.getNextEntry()) != null) {
        String name = ze.getName();
        log("extracting Item : " + storageRootDir + File.separator + name);
        if (ze.isDirectory()) {
          new File(storageRootDir + File.separator + name).mkdirs();
          continue;
        }
        FileOutputStream fout = new FileOutputStream(storageRootDir + File.separator + name);
        while ((count = fileInputStream.read(buffer)) != -1) {
          fout.write(buffer, 0, count);
        }
        fout.close();
        fileInputStream.closeEntry();
      }
      fileInputStream.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static File getBackgroundFramesDir() {
    return new File(backgroundFramesDir);
  }

  public static File getPatternsDir() {

    return new File(ThemePaths.getPatternPath());
  }

  /**
   * Prefers the exportedEditorImages folder inside the app's external files directory and falls
   * back to the .CACHE folder under rootDir when external storage is unavailable.
   */
  public static File getExportedImagesDir(Context context) {
    File exportedDir;
    File externalCache = context.getExternalFilesDir(null);
    if (externalCache != null && externalCache.exists()) {
      exportedDir = new File(externalCache.getAbsolutePath(), "exportedEditorImages");
      exportedDir.mkdirs();
    } else {
      exportedDir = new File(cacheDir);
      if (!exportedDir.exists()) {
        exportedDir.mkdirs();
      }
    }
    return exportedDir;
  }

  /**
   * Uses the same .CACHE fallback as getExportedImagesDir, so without external storage, exported
   * images and cached bitmaps share one folder.
   */
  public static File getExternalCacheFilesDir(Context context) {
    File externalCache = context.getExternalCacheDir();
    File externalCacheFilesDir;
    if (externalCache != null && externalCache.exists()) {
      externalCacheFilesDir = new File(externalCache.getAbsolutePath() + File.separator + "files");
      externalCacheFilesDir.mkdirs();
    } else {
      externalCacheFilesDir = new File(cacheDir);
      if (!externalCacheFilesDir.exists()) {
        externalCacheFilesDir.mkdirs();
      }
    }
    return externalCacheFilesDir;
  }

  /**
   * For example, a base name of "work12" gives "work12.jpg".
   */
  public static String getImageFileName(ExportedEditorImage eei) {
    return eei.getFileBaseName() + ".jpg";
  }

  /**
   * Builds a flat cache key from the extension, the bare name, the parent folder name and, except
   * for mp3, the file length, so an asset replaced by a file of a different size gets a new key.
   */
  public static String getCacheFileName(File assetFile) {
    File assetFileParent = assetFile.getParentFile();
    String assetFileExtension = CommonUtils.getFileExtension(assetFile);
    String assetFileNameWithoutExtension = CommonUtils.removeExtension(assetFile.getName());
    // For example, /a/b/song.mp3 gives "mp3_song_b.jpg".
    if (assetFileExtension.equalsIgnoreCase("mp3")) {
      if (assetFileParent != null) {
        return assetFileExtension + '_' + assetFileNameWithoutExtension + "_" + assetFileParent.getName() + ".jpg";
      } else {
        return assetFileExtension + '_' + assetFileNameWithoutExtension + "_nullParent.jpg";
      }
    }

    // For example, a 2048-byte /a/b/pic.png gives "png_pic_2048_b.jpg".
    if (assetFileParent != null) {
      return assetFileExtension + '_' + assetFileNameWithoutExtension + "_" + assetFile.length() + "_" + assetFileParent.getName() + ".jpg";
    } else {
      return assetFileExtension + '_' + assetFileNameWithoutExtension + "_" + assetFile.length() + "_nullParent.jpg";
    }
  }

  public static File getClipArtsDir() {
    return new File(clipArtsDir);
  }

  public static File getFontsDir() {
    return new File(fontsDir);
  }

  public static File getDraftWorksDir() {
    return new File(draftWorksDir);
  }

  public static File getEditorAssetsDir() {
    return new File(editorAssetsDir);
  }

  public static File getErpUpdatesDir() {
    return new File(erpUpdatesDir);
  }

  public static File getMyWorksDir() {
    return new File(myWorksDir);
  }

  public static File getLegacyMyWorksDir() {

    return new File(legacyMyWorksDir);
  }

  public static File getLocalFontsDir() {
    return new File(localFontsDir);
  }

  public static File getCacheDir() {
    return new File(cacheDir);
  }

  public static File getRootDir() {
    return new File(rootDir);
  }

  public static File getSavedMemeImagesDir() {
    return new File(savedMemeImagesDir);
  }

  // Root of a readable secondary storage, or null if none is found
  public static String getSecondaryStorageDir() {
    String sdcard = null;
    // SECONDARY_STORAGE may list several colon-separated paths; the first one that is a directory
    // wins, so with "/mnt/a:/mnt/b" and only /mnt/b present, the result is "/mnt/b".
    final String dir = System.getenv("SECONDARY_STORAGE");
    if (!TextUtils.isEmpty(dir)) {
      String[] paths = dir.split(":");
      for (String path : paths) {
        File file = new File(path);
        if (file.isDirectory()) {
          sdcard = file.getAbsolutePath();
          break;
        }
      }
    }
    // Both fixed paths are checked in order, so /storage/sdcard1/ wins when both exist.
    if (sdcard == null) {
      if (new File("/storage/extSdCard/").exists()) {
        sdcard = "/storage/extSdCard/";
      }
      if (new File("/storage/sdcard1/").exists()) {
        sdcard = "/storage/sdcard1/";
      }
    }
    // A candidate that cannot be read is dropped, giving null.
    if (sdcard != null) {
      File file = new File(sdcard);
      if (file.canRead()) {
        sdcard = file.getAbsolutePath();
      } else {
        sdcard = null;
      }
    }
    return sdcard;
  }

  public static File getStorageRootDir() {
    return new File(storageRootDir);
  }

  public static File getTaggedImagesDir() {
    return new File(taggedImagesDir);
  }

  public static File getTemplatesDir() {
    return new File(templatesDir);
  }

  /**
   * Receives initialization progress: onFinished fires as background extraction begins, and
   * onInitResult reports whether this was a first-time setup and whether it succeeded.
   */
  public interface FileSystemCallback {
    void onFinished();

    void onInitResult(boolean isFirstTimeCall, boolean isResultSuccess);
  }
}
