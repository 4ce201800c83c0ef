/*
 * Produces small preview bitmaps for files: images come from MediaStore thumbnails or a sampled
 * decode, videos from MediaStore or ThumbnailUtils, mp3 files from embedded art, apk files from
 * the package icon, and anything else from a bundled asset chosen by extension. resolveIcon is the
 * central dispatcher, and the static load* helpers and the async task's doInBackground all funnel
 * into it. Three pieces of static state are shared: a two-level memory cache (group, then path or
 * extension, then bitmap), a list of mp3 paths known to lack art, and the IconSize values that
 * configureSizes rewrites. The default size is compared by reference, so configureSizes should run
 * before loaders capture getDefaultSize().
 */
package fileicon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.NetworkErrors;
import com.dortalor.boilerplate.utils.Size2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import app.util.CommonUtils;

public class FileIconLoader extends ExecutorAsyncTask<String, Integer, Bitmap> {

    /**
     * Extension that cacheFileName appends, and one that resolveIcon treats like an image
     * extension.
     */
    public static final String CACHE_EXTENSION = "mtmi";
    /**
     * Absolute paths whose embedded picture came back null. A listed path makes loadEmbeddedArt
     * return null before it touches the disk cache or the metadata retriever. Entries are only
     * ever added here.
     */
    public static List<String> NO_ART_PATHS = new ArrayList<>();
    /**
     * Outer key is a caller-chosen group and inner key is a file path, or an extension for asset
     * icons. Both maps keep insertion order, and findCachedBitmap relies on that order when it
     * searches across groups.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Bitmap>> bitmapCache = new LinkedHashMap<>();
    /**
     * The constructors overwrite this. Only the exact getDefaultSize() instance turns on memory
     * and disk caching in resolveIcon.
     */
    public Size2 size = getDefaultSize();
    public File file;
    public Context context;
    public FileIconLoadingListener listener;
    /**
     * When true, images are decoded from the file itself and videos go through ThumbnailUtils,
     * bypassing the MediaStore lookup.
     */
    public boolean forceThumbnail;

    /**
     * Uses the default-size instance, so results from this loader are cache-eligible.
     */
    public FileIconLoader(Context context, File file, FileIconLoadingListener listener) {
        this.file = file;
        this.context = context;
        this.listener = listener;
        this.forceThumbnail = false;
        this.size = getDefaultSize();
    }

    public FileIconLoader(Context context, File file, FileIconLoadingListener listener, boolean forceThumbnail) {
        this.file = file;
        this.context = context;
        this.listener = listener;
        this.forceThumbnail = forceThumbnail;
        size = getDefaultSize();
    }

    /**
     * A Size2 with the same dimensions as the default, but a different object, is not treated as
     * default, and its results are never cached.
     */
    public FileIconLoader(Context context, File file, FileIconLoadingListener listener, boolean forceThumbnail, Size2 size) {
        this.file = file;
        this.context = context;
        this.listener = listener;
        this.forceThumbnail = forceThumbnail;
        this.size = size;
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. An unreadable file still
     * yields a Size2, with whatever BitmapFactory left in outWidth and outHeight; null comes back
     * only when something throws.
     */
    public static Size2 readImageSize(File videoFile) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(videoFile.getAbsolutePath(), options);
            return new Size2(options.outWidth, options.outHeight);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The disk cache keyed by the file is checked first, so the package archive is parsed only on
     * a miss. If the archive cannot be parsed, getPackageArchiveInfo gives null and the next
     * dereference throws; resolveIcon catches that.
     */
    public static Bitmap loadApkIcon(Context context, File file, String AppFileSystemBitmapType) {

        Bitmap icIncoming = AppFileSystem.loadCachedBitmap(context, file);
        if (icIncoming != null) return icIncoming;

        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);

        // loadIcon resolves resources through these paths, so both must point at the archive file
        // for its icon to load.
        packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
        packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();

        Drawable d = packageInfo.applicationInfo.loadIcon(packageManager);
        if (d == null) {
            return null;
        }

        Bitmap bitmap = CommonUtils.drawableToBitmap(d, false);
        if (bitmap == null) return null;
        // extractThumbnail center-crops to the default size before the result is written to the
        // disk cache.
        Bitmap BitmapToReturn = ThumbnailUtils.extractThumbnail(bitmap, getDefaultSize().getWidth(), getDefaultSize().getHeight());
        AppFileSystem.saveBitmapToCache(context, file, BitmapToReturn);
        return BitmapToReturn;
    }

    /**
     * Looks up the image's MediaStore row by its DATA path and then asks MediaStore for its mini
     * thumbnail. Returns null when no row matches, and propagates query exceptions to the caller.
     */
    public static Bitmap loadImageThumbnail(ContentResolver cr, String path, Size2 size) throws Exception {

        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{path};

        // Query for the ID of the media matching the file path
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (c != null && c.moveToFirst()) {
            // We found the ID. Deliver the result.
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            // The cursor is closed once the id is read, before the thumbnail fetch, which may take
            // a while.
            c.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            if (size == null) {
                sampleSize = 2;
            } else {
                // A smaller requested size gives heavier sampling. For 256x256, min(512/256,
                // 384/256) is 1.5, giving a sample size of 2. For 120x120, the bound is 3.2,
                // giving 1, 2, then 4. For 512x512, the bound is 0.75, which keeps 1.
                while (sampleSize < Math.min(512f / size.getWidth(), 384f / size.getHeight())) {
                    sampleSize *= 2;
                }
            }
            options.inSampleSize = sampleSize; // 1 == original size, 2 == sample at 50%
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
        } else {
            if (c != null) c.close();
            return null;
        }
    }

    /**
     * Decodes twice: first bounds only, then pixels at a power-of-two sample size. The size must
     * have a positive width and height. An undecodable file makes the final decode return null.
     */
    public static Bitmap decodeSampledFile(File file, Size2 size, boolean argb8888) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Calculate inSampleSize
        int width = size.getWidth();
        int height = size.getHeight();

        int inSampleSize = 1;

        // Sampling rounds up, so the result can fall below the target. A 4000x3000 file at 256x256
        // has a bound of min(15.6, 11.7) = 11.7, so the sample size doubles to 16 and the decode
        // comes out about 250x187.
        while (inSampleSize < Math.min((float) options.outWidth / width, (float) options.outHeight / height)) {
            inSampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel instead of four but drops alpha. Sticker callers ask
        // for ARGB_8888.
        options.inPreferredConfig = argb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * No sampling is applied, so memory grows with the full image resolution.
     */
    public static Bitmap decodeFullFile(File file) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Checks run cheapest first: the negative list, then the disk cache, then the metadata
     * retriever. A decoded picture is sampled toward the default size and written to the disk
     * cache.
     */
    public static Bitmap loadEmbeddedArt(Context context, File file, String AppFileSystemBitmapType) throws Exception {

        if (NO_ART_PATHS.contains(file.getAbsolutePath())) {
            return null;
        }

        Bitmap icIncoming = AppFileSystem.loadCachedBitmap(context, file);
        if (icIncoming != null) return icIncoming;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        byte[] rawArt;
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            rawArt = mediaMetadataRetriever.getEmbeddedPicture();
        } finally {
            // release sits in finally, so native retriever resources are freed even when
            // setDataSource throws.
            mediaMetadataRetriever.release();
        }
        if (rawArt == null) {
            // Remembers the miss so later calls skip the retriever for this path.
            NO_ART_PATHS.add(file.getAbsolutePath());
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, options);

        // Calculate inSampleSize
        int width = getDefaultSize().getWidth();
        int height = getDefaultSize().getHeight();

        int inSampleSize = 1;

        // Uses the same doubling rule as decodeSampledFile, but always against the default size
        // rather than a requested one.
        while (inSampleSize < Math.min((float) options.outWidth / width, (float) options.outHeight / height)) {
            inSampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap val = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, options);
        // A null decode is returned without caching, so a later call will try the retriever again.
        if (val == null) return val;

        AppFileSystem.saveBitmapToCache(context, file, val);
        return val;
    }

    /**
     * Does the same MediaStore path-to-id lookup as loadImageThumbnail, but against the video
     * table, with a fixed sample size of 2.
     */
    public static Bitmap loadVideoThumbnail(ContentResolver cr, String path) throws Exception {

        String[] projection = {MediaStore.Video.Media._ID};

        // Match on the file path
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{path};

        // Query for the ID of the media matching the file path
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (c != null && c.moveToFirst()) {
            // We found the ID. Deliver the result.
            int id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
            c.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2; // 1 == original size, 2 == sample at 50%
            return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
        } else {
            if (c != null) c.close();
            return null;
        }
    }

    /**
     * Decodes a frame straight from the file. resolveIcon uses it when thumbnails are forced or
     * the file is hidden or under a no-media folder.
     */
    public static Bitmap createVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static boolean isKnownFile(File file) {
        return FileIconLoader.isKnownExtension(CommonUtils.getFileExtension(file));
    }

    /**
     * Lower-casing with an English locale keeps the comparison independent of the device locale.
     * This set differs from resolveIcon's cases: "mov" is known here but falls to the asset branch
     * there, and the cache extension is handled there but not listed here.
     */
    public static boolean isKnownExtension(String extension) {

        if (extension == null) return false;
        extension = extension.toLowerCase(CommonUtils.getEnglishLocale());
        switch (extension) {
            case "mp4":
            case "mkv":
            case "mpg":
            case "avi":
            case "gif":
            case "jpg":
            case "jpeg":
            case "png":
            case "mp3":
            case "3gp":
            case "mov":
            case "apk":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns whatever object SIZE_256 currently holds. After configureSizes replaces it, sizes
     * captured earlier no longer compare equal by reference.
     */
    public static Size2 getDefaultSize() {
        return IconSize.SIZE_256;
    }

    /**
     * Replaces six IconSize entries according to the app's performance tier, so the names stop
     * matching the dimensions. For example, on NORMAL, SIZE_256 becomes 120x120. A tier not listed
     * leaves the current values, and the other IconSize fields are never touched.
     */
    public static void configureSizes(Context context) {
        switch (MyKeyboardApplication.getCurrentPhonePerformanceType()) {

            case DOUBLE_EXCELLENT:
                IconSize.SIZE_256 = new Size2(256, 256);
                IconSize.SIZE_156 = new Size2(300, 300);
                IconSize.SIZE_384 = new Size2(512, 512);
                IconSize.SIZE_512 = new Size2(896, 896);
                IconSize.SIZE_768 = new Size2(1280, 1280);
                IconSize.SIZE_896 = new Size2(1408, 1408);
                break;

            case EXCELLENT:
                IconSize.SIZE_256 = new Size2(256, 256);
                IconSize.SIZE_156 = new Size2(300, 300);
                IconSize.SIZE_384 = new Size2(512, 512);
                IconSize.SIZE_512 = new Size2(896, 896);
                IconSize.SIZE_768 = new Size2(1280, 1280);
                IconSize.SIZE_896 = new Size2(1408, 1408);
                break;

            case VERY_GOOD:
                IconSize.SIZE_256 = new Size2(250, 250);
                IconSize.SIZE_156 = new Size2(250, 250);
                IconSize.SIZE_384 = new Size2(512, 512);
                IconSize.SIZE_512 = new Size2(768, 768);
                IconSize.SIZE_768 = new Size2(1024, 1024);
                IconSize.SIZE_896 = new Size2(1280, 1280);
                break;

            case GOOD:
                IconSize.SIZE_256 = new Size2(200, 200);
                IconSize.SIZE_156 = new Size2(200, 200);
                IconSize.SIZE_384 = new Size2(384, 384);
                IconSize.SIZE_512 = new Size2(512, 512);
                IconSize.SIZE_768 = new Size2(768, 768);
                IconSize.SIZE_896 = new Size2(896, 896);
                break;
            case NORMAL:
                IconSize.SIZE_256 = new Size2(120, 120);
                IconSize.SIZE_156 = new Size2(156, 156);
                IconSize.SIZE_384 = new Size2(300, 300);
                IconSize.SIZE_512 = new Size2(448, 448);
                IconSize.SIZE_768 = new Size2(576, 576);
                IconSize.SIZE_896 = new Size2(768, 768);
                break;
        }
    }

    public static void log(String... str) {
        CommonUtils.logEvent("FileIconLoader", str);
    }

    /**
     * Aspect-fits the bitmap inside the desired box and may scale up. A 1000x500 bitmap into
     * 256x256 gives scale min(0.256, 0.512) = 0.256, so the result is 256x128. Since the aspect
     * ratio is kept, extractThumbnail crops nothing of note.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, @Nullable Size2 desired) {
        int desiredW;
        int desiredH;
        if (desired == null) {
            desired = getDefaultSize();
        }
        desiredW = desired.getWidth();
        desiredH = desired.getHeight();

        double scaleX = (desired.getWidth() * 1d) / bitmap.getWidth();
        double scaleY = (desired.getHeight() * 1d) / bitmap.getHeight();

        log("New R : " + scaleX + "," + scaleY + " -- " + Math.min(scaleX, scaleY));
        double scale = Math.min(scaleX, scaleY);

        int newWidth = (new Double((bitmap.getWidth() * scale))).intValue();
        int newHeight = (new Double((bitmap.getHeight() * scale))).intValue();

        // A very thin image can truncate to zero. For example, a 1x5000 bitmap into 256x256 has
        // scale 0.0512, which makes the width 0. That case is reported and the original is
        // returned.
        if (newWidth == 0 || newHeight == 0) {
            NetworkErrors.reportNonNetworkError(null, new Exception("width and height must be > 0 in resizeBitmapToPreferredSize "), "Desired :- " + desiredW + " , " + desiredH + " ===  scale :- " + scaleX + "," + scaleY + " ===  New : - " + newWidth + "," + newHeight);
            log("Not resizing the thumbnail. returning original bitmap");
            return bitmap;
        }

        log("Resizing from : " + bitmap.getWidth() + "," + bitmap.getHeight() + " => " + newWidth + "," + newHeight + " - for " + desired);

        // do resize
        return ThumbnailUtils.extractThumbnail(bitmap, newWidth, newHeight);
    }

    /**
     * Creates a new filtered bitmap and leaves the source intact; the caller decides whether to
     * recycle the source.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Stretches to exactly 512x512, ignoring aspect ratio, with filtering off.
     */
    public static Bitmap scaleToThumbnail(Bitmap bm) {
        return Bitmap.createScaledBitmap(bm, 512, 512, false);
    }

    /**
     * A later put for the same path replaces the earlier bitmap without recycling it.
     */
    public static void putInCache(String group, String path, Bitmap bitmap) {
        LinkedHashMap<String, Bitmap> subCache = getOrCreateGroup(group);

        subCache.put(path, bitmap);
    }

    /**
     * Appends "." plus CACHE_EXTENSION to whatever CommonUtils.removeExtension returns for the
     * path.
     */
    public static String cacheFileName(String path) {
        return CommonUtils.removeExtension(path) + "." + CACHE_EXTENSION;
    }

    /**
     * Recycles and removes every bitmap in the group, so anything still holding one of them must
     * not draw it afterwards. The group's map itself stays registered, and a null group does
     * nothing.
     */
    public static void clearCache(String group) {
        if (group == null) return;
        LinkedHashMap<String, Bitmap> subCache = getOrCreateGroup(group);

        Set<String> keys = subCache.keySet();
        // Copying the keys first allows removal during the loop without a
        // ConcurrentModificationException.
        String[] stringArray = keys.toArray(new String[keys.size()]);
        for (String key : stringArray) {
            try {
                if (subCache.get(key) != null && !subCache.get(key).isRecycled())
                    subCache.get(key).recycle();
                subCache.remove(key);
            } catch (Error | Exception ignored) {
            }
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. A GC is then requested one second later.
        new Handler().postDelayed(new GcRunnable(), 1000);
    }

    /**
     * Only the three pure rotations map to degrees. Flips, transposes, normal and undefined values
     * all give 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Searches groups in insertion order, and the first group containing the path decides the
     * result. A recycled entry is dropped there and null is returned without checking later
     * groups.
     */
    public static Bitmap findCachedBitmap(String path) {
        for (LinkedHashMap<String, Bitmap> map : bitmapCache.values()) {
            if (map.containsKey(path)) {
                Bitmap bitmap = map.get(path);
                if (bitmap != null && bitmap.isRecycled()) {
                    map.remove(path);
                    return null;
                } else return bitmap;
            }
        }
        return null;
    }

    /**
     * Stale recycled entries are removed on lookup, which is how bitmaps recycled after EXIF
     * rotation leave the cache. A non-null group is created empty as a side effect of the lookup.
     */
    public static Bitmap getCachedBitmap(String group, String path) {
        if (group == null) return findCachedBitmap(path);
        LinkedHashMap<String, Bitmap> subCache = getOrCreateGroup(group);

        if (subCache.containsKey(path)) {
            Bitmap bitmap = subCache.get(path);
            if (bitmap != null && bitmap.isRecycled()) {
                subCache.remove(path);
                return null;
            } else return bitmap;
        } else {
            return null;
        }
    }

    /**
     * The switch matches exact lowercase strings and needs a non-null extension. The loadFileIcon
     * variants lowercase first; doInBackground passes the extension as returned, so an upper-case
     * one reaches the asset branch. Memory caching needs both the default-size instance and a
     * non-null group, while the video disk cache needs only the default size.
     */
    public static Bitmap resolveIcon(Context context, File file, boolean forceThumbnail, String group, Size2 size, String extension, boolean argb8888) {
        String path = file.getPath();
        boolean isDefaultSize = (size == getDefaultSize());
        switch (extension) {
            case "mtmi":
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
                if (isDefaultSize) {
                    // With a null group this reads from any group but never writes, because
                    // putInCache needs a group.
                    Bitmap val = getCachedBitmap(group, path);
                    if (val != null) return val;
                }
                Bitmap thumbnail;
                if (forceThumbnail) {
                    try {
                        thumbnail = decodeSampledFile(file, size, argb8888);
                    } catch (Exception e) {
                        // Decode failures are reported when forced; MediaStore failures below are
                        // silently treated as no thumbnail.
                        NetworkErrors.reportNonNetworkError(context, e, "Image icon loader forceUseThumbnailUtils : " + forceThumbnail);
                        thumbnail = null;
                    }
                } else {
                    try {
                        thumbnail = loadImageThumbnail(context.getContentResolver(), path, size);
                    } catch (Exception ignored) {
                        thumbnail = null;
                    }
                }
                if (thumbnail == null) return null;
                if (isDefaultSize && group != null) {
                    putInCache(group, path, thumbnail);
                }
                return thumbnail;
            case "mp4":
            case "mkv":
            case "mpg":
            case "avi":
            case "3gp":
                if (isDefaultSize) {
                    try {
                        // Video frames are costly to extract, so default-size results persist in
                        // the disk cache rather than the memory cache.
                        thumbnail = AppFileSystem.loadCachedBitmap(context, file);
                        if (thumbnail != null) return thumbnail;
                    } catch (Exception e) {
                        NetworkErrors.reportNonNetworkError(context, e, "Video icon loader forceUseThumbnailUtils : " + forceThumbnail);
                        thumbnail = null;
                    }
                } else {
                    thumbnail = null;
                }
                // Files outside the media index are not found by a path query, so they are decoded
                // directly.
                if (forceThumbnail || CommonUtils.isNoMediaOrHidden(file)) {
                    thumbnail = createVideoThumbnail(path);
                } else {
                    try {
                        thumbnail = loadVideoThumbnail(context.getContentResolver(), path);
                    } catch (Exception ignored) {
                    }
                }
                if (thumbnail == null) {
                    return null;
                }
                // Only default-size results are written, keeping the disk cache at a single
                // resolution per file.
                if (isDefaultSize) {
                    AppFileSystem.saveBitmapToCache(context, file, thumbnail);
                }

                return thumbnail;
            case "mp3":
                try {
                    // Ignores the requested size; art is always sampled toward the default size.
                    thumbnail = loadEmbeddedArt(context, file, group);
                } catch (Exception ignored) {
                    thumbnail = null;
                }
                if (thumbnail == null) {
                    return null;
                } else return thumbnail;
            case "apk":
                try {
                    thumbnail = loadApkIcon(context, file, null);
                    if (thumbnail == null) {
                        // loadFallbackIcon returns null, so an apk whose icon can't be read
                        // resolves to null.
                        thumbnail = loadFallbackIcon(context, file);
                    }
                } catch (Exception ignored) {
                    thumbnail = loadFallbackIcon(context, file);
                }

                return thumbnail;
            default:
                try {
                    // Asset icons are keyed by extension, not path, so every file of that type
                    // shares one bitmap within a group. The requested size does not apply here.
                    InputStream io = context.getAssets().open("file_type_icons/" + extension + ".png");
                    thumbnail = BitmapFactory.decodeStream(io);
                    if (group == null) return thumbnail;
                    putInCache(group, extension, thumbnail);
                    return thumbnail;
                } catch (IOException ex3) {
                    InputStream io = null;
                    try {
                        // A missing per-type asset falls back to the blank icon, which is cached
                        // under the same extension key.
                        io = context.getAssets().open("file_type_icons/_blank.png");
                    } catch (IOException ignored) {
                    }
                    thumbnail = BitmapFactory.decodeStream(io);
                    if (group == null) return thumbnail;

                    putInCache(group, extension, thumbnail);
                    return thumbnail;
                } catch (Throwable ignored) {
                    return null;
                }
        }
    }

    /**
     * Recreates the outer map if something has set the public field to null, then returns the
     * group's map, creating it on first use.
     */
    public static LinkedHashMap<String, Bitmap> getOrCreateGroup(String group) {

        if (bitmapCache == null) {
            bitmapCache = new LinkedHashMap<>();
        }

        LinkedHashMap<String, Bitmap> subCache;
        if (bitmapCache.containsKey(group)) {
            subCache = bitmapCache.get(group);
        } else {
            subCache = new LinkedHashMap<>();
            bitmapCache.put(group, subCache);
        }
        return subCache;
    }

    /**
     * Returns null for every input.
     */
    public static Bitmap loadFallbackIcon(Context ctx, File file) {
        return null;
    }

    /**
     * Gives the aspect-fit factor, where a value above 1 means upscaling. For 1024x512 into
     * 256x256, it is min(0.25, 0.5) = 0.25.
     */
    public static double getScaleFactor(int width, int height, Size2 maxSize) {
        return Math.min(maxSize.getWidth() * 1.0 / width, maxSize.getHeight() * 1.0 / height);
    }

    public static Size2 scaledSizeForBitmap(Bitmap bitmap, Size2 maxSize) {
        return scaledSizeFor(Size2.fromBitmap(bitmap), maxSize);
    }

    /**
     * Finds a size that fits maxSize by stepping a divisor in 0.5% increments. For 1000x500 into
     * 256x256, the scale is max(3.906, 1.953) = 3.906. The divisor reaches 1.005^274 ≈ 3.922,
     * giving 254x127.
     */
    public static Size2 scaledSizeFor(Size2 current, Size2 maxSize) {

        final int width = maxSize.getWidth();
        final int height = maxSize.getHeight();

        log("getScaledSizeForBitmap : maxSize :  " + maxSize);
        log("getScaledSizeForBitmap : current :  " + current);

        float scale = Math.max(1f * current.getWidth() / width, 1f * current.getHeight() / height);
        log("getScaledSizeForBitmap : scale :  " + 1f * current.getWidth() / width + "," + 1f * current.getHeight() / height + "  => " + scale);

        if (scale <= 1f) {
            scale = Math.max(1f * current.getWidth() / width, 1f * current.getHeight() / height);
            log("getScaledSizeForBitmap changing scale :  " + 1f * current.getWidth() / width + "," + 1f * current.getHeight() / height + "  => " + scale);
        }

        float sampleSize = 1f;

        if (scale > 1f) {
            while (sampleSize < scale) {
                sampleSize *= 1.005f;
            }
        } else {
            float subScale = 1f;
            while (scale < 1f) {
                subScale /= 1.005f;
                scale *= 1.005f;
            }
            sampleSize = subScale * 1.005f;
        }
        log("sampleSize :  " + sampleSize);

        return new Size2((int) (current.getWidth() / sampleSize), (int) (current.getHeight() / sampleSize));
    }

    /**
     * The extension is fixed as "jpg" and thumbnails are forced, so the storage file is always
     * sample-decoded with alpha kept, whatever its real name. With a null group, nothing is
     * written to the memory cache.
     */
    public static Bitmap loadStickerIcon(Context context, ExportedEditorImage storedFile) {
        return resolveIcon(context, storedFile.getStorageFile(), true, null, IconSize.SIZE_384, "jpg", true);
    }

    public static Bitmap loadStickerIconSized(Context context, ExportedEditorImage storedFile, Size2 size) {
        return resolveIcon(context, storedFile.getStorageFile(), true, null, size, "jpg", true);
    }

    /**
     * Uses the default-size instance with no group, so the memory cache is read across groups but
     * never filled. Video disk caching still applies.
     */
    public static Bitmap loadFileIcon(Context ctx, File file, @SuppressWarnings("SameParameterValue") boolean forceUseThumbnailUtils) {

        Size2 size = getDefaultSize();

        return resolveIcon(ctx, file, forceUseThumbnailUtils, null, size,
                CommonUtils.getFileExtension(file).toLowerCase(CommonUtils.getEnglishLocale()), true);
    }

    public static Bitmap loadFileIconSized(Context ctx, File file, boolean forceUseThumbnailUtils, Size2 size) {
        return resolveIcon(ctx, file, forceUseThumbnailUtils, null, size,
                CommonUtils.getFileExtension(file).toLowerCase(CommonUtils.getEnglishLocale()), true);
    }

    /**
     * The only public entry that lets the caller pick RGB_565 over ARGB_8888.
     */
    public static Bitmap loadFileIconFull(Context ctx, File file, boolean forceThumbnail, Size2 size, boolean use888) {
        return resolveIcon(ctx, file, forceThumbnail, null, size,
                CommonUtils.getFileExtension(file).toLowerCase(CommonUtils.getEnglishLocale()), use888);
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * params[0], when present, is the memory-cache group; no params means no memory caching. Any
     * Error, including out-of-memory, or any Exception while resolving yields null. EXIF rotation
     * runs only when the listener opts in through ExifRotationListener, and only for jpg and jpeg
     * files.
     */
    @Nullable
    @Override
    public Bitmap doInBackground(String... params) {
        if (isCancelled()) {
            return null;
        }
        Bitmap bitmap;
        String memoryCacheKey = params != null && params.length > 0 ? params[0] : null;
        try {
            bitmap = resolveIcon(context, file, forceThumbnail, memoryCacheKey, size, CommonUtils.getFileExtension(file), true);
            if (bitmap == null) {
                return null;
            }

            if (!(listener instanceof ExifRotationListener) || !((ExifRotationListener) listener).shallDoExifRotate()) {
                return bitmap;
            }
        } catch (Error outOfMemoryError) {
            log(" outOfMemoryError (" + file + ") : " + outOfMemoryError);
            return null;
        } catch (Exception ex) {
            log(" exception (" + file + ") : " + ex);
            return null;
        }

        try {
            log("Checking orientation : " + file.getAbsolutePath());
            if (CommonUtils.getFileExtension(file).equalsIgnoreCase("jpg") || CommonUtils.getFileExtension(file).equalsIgnoreCase("jpeg")) {
                ExifInterface newIf = new ExifInterface(file.getAbsolutePath());
                // A missing tag defaults to 1, which maps to 0 degrees and returns the bitmap
                // unrotated.
                int orientation = newIf.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                int rotationInDegrees = exifToDegrees(orientation);
                log("rotationInDegrees: " + rotationInDegrees);
                if (rotationInDegrees == 0) {
                    return bitmap;
                }
                Bitmap oldBitmap = bitmap;
                bitmap = rotateBitmap(bitmap, rotationInDegrees);
                // The pre-rotation bitmap may be the one held in the memory cache. Once recycled
                // here, the next cache lookup drops it.
                oldBitmap.recycle();
            }

        } catch (Error | Exception ignored) {
        }

        return bitmap;
    }

    /**
     * Cancels an unfinished task, interrupting the worker thread only when the completion was a
     * timeout.
     */
    @Override
    public void onCompleted(boolean isTimeout) {
        if (this.getStatus() != AsyncTask.Status.FINISHED) {
            this.cancel(isTimeout);
        }
    }

    /**
     * A cancelled task notifies nobody. Otherwise exactly one listener callback runs, so the
     * listener must be non-null.
     */
    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) return;
        if (bitmap != null) {
            listener.onFileIconLoadingComplete(bitmap);
        } else {
            listener.onFileIconLoadingError();
        }
    }

    @Override
    public Executor getExecutor() {
        return ExecutorAsyncTask.ThreadPools.secondaryExecutor;
    }

    /**
     * Completion receives a non-null bitmap; any null result, whatever its cause, arrives as an
     * error with no detail.
     */
    public interface FileIconLoadingListener {
        void onFileIconLoadingComplete(Bitmap iconBitmap);

        void onFileIconLoadingError();
    }

    /**
     * Listeners implementing this opt into EXIF-based rotation of JPEG icons each time
     * shallDoExifRotate returns true.
     */
    public interface ExifRotationListener extends FileIconLoadingListener {
        boolean shallDoExifRotate();
    }

    /**
     * Mutable shared sizes. configureSizes reassigns SIZE_256, SIZE_156, SIZE_384, SIZE_512,
     * SIZE_768 and SIZE_896; the rest keep the values set here.
     */
    public static class IconSize {
        public static Size2 SIZE_256 = new Size2(256, 256);
        public static Size2 SIZE_512 = new Size2(512, 512);
        public static Size2 SIZE_768 = new Size2(768, 768);
        public static Size2 SIZE_156 = new Size2(156, 156);
        public static Size2 SIZE_384 = new Size2(384, 384);
        public static Size2 SIZE_200 = new Size2(200, 200);
        public static Size2 SIZE_300 = new Size2(300, 300);
        public static Size2 SIZE_400 = new Size2(400, 400);
        public static Size2 SIZE_512_ALT = new Size2(512, 512);
        public static Size2 SIZE_768_ALT = new Size2(768, 768);
        public static Size2 SIZE_896 = new Size2(896, 896);
    }

    /**
     * Requests a collection and pending finalization after clearCache has recycled bitmaps. Both
     * calls are hints to the runtime, and any failure is swallowed.
     */
    public static class GcRunnable implements Runnable {
        @Override
        public void run() {
            try {
                System.gc();
                System.runFinalization();
            } catch (Error | Exception ignored) {
            }
        }
    }
}
