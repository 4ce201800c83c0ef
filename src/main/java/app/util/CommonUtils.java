/*
 * Static helpers for Android UI and storage. Preference getters and setters use the default
 * SharedPreferences; a null context falls back to MyKeyboardApplication.getContext(), and each
 * write commits synchronously. Other helpers cover toasts and dialogs, reading assets and files as
 * UTF-8 strings, converting drawables to bitmaps, splitting and building ARGB colours, and parsing
 * file names and extensions. The logging methods have empty bodies, so calls to them, including
 * the one inside showToast, record nothing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class CommonUtils {

    public static String getStringPref(Context context, String key, String defaultValue) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * True only when the global setting reads exactly 1; a missing value counts as 0, and any
     * exception gives false.
     */
    public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), "always_finish_activities", 0) == 1;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A "/." anywhere in the absolute path marks the file or one of its ancestors as hidden:
     * "/sdcard/.thumbs/a.jpg" returns true. Otherwise only the immediate parent folder is checked
     * for a ".nomedia" file.
     */
    public static boolean isNoMediaOrHidden(File file) {
        if (file.getAbsolutePath().indexOf(File.separator + ".") != -1) {
            return true;
        }
        if (file.getParentFile() != null) {
            NoMediaFilter noMediaFilter = new NoMediaFilter();
            File[] noMediaFiles = file.getParentFile().listFiles(noMediaFilter);
            // listFiles returns null when the parent can't be listed, and that case falls through
            // to false.
            if (noMediaFiles != null) {
                return noMediaFiles.length > 0;
            }
        }
        return false;
    }

    public static Bitmap decodeBitmapResource(Context context, int resource) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
        } catch (Exception e) {
            bitmap = null;
        } catch (Error e2) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Empty body: debug messages passed here are discarded.
     */
    public static void logDebug(String msg) {
    }

    public static void logEvent(String eventName, String... params) {
    }

    public static void logInfo(String msg) {
    }

    public static void logInfoArgs(String msg, String... params) {
    }

    public static void logError(String msg) {
    }

    public static void logErrorArgs(String msg, String... params) {
    }

    public static void openDeveloperSettings(Context context) {
        try {
            // Any exception, including a device with no activity for the developer-settings
            // action, is swallowed.
            Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The lint check on the combined flag value is suppressed; the flags open the link in a new
     * task that is kept out of the back stack and recents. ActivityNotFoundException is not caught
     * and reaches the caller.
     */
    @SuppressLint("WrongConstant")
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void removePref(Context context, String key) {
        // commit writes synchronously on the calling thread; its boolean result is dropped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }

    public static String sanitizeFileName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Every character outside letters, digits, "." and "-" becomes "_": "my file(1).png"
            // gives "my_file_1_.png". Null or empty input is returned unchanged.
            name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
        }
        return name;
    }

    /**
     * Opening the file may throw FileNotFoundException to the caller. After that, the stream is
     * closed in finally even if compress throws, and compress's boolean result is ignored.
     */
    public static void saveBitmap(File outputFile, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws FileNotFoundException {
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            bitmap.compress(format, quality, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void putFloatPref(Context context, String key, float value) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void putIntPref(Context context, String key, int value) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putLongPref(Context context, String key, long value) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putBooleanPref(Context context, String key, Boolean value) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        // The Boolean is unboxed for putBoolean, so value must not be null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void putJsonPref(Context context, String key, JSONObject value) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        // Stores the object's JSON text as a string preference, which getStringPref returns as
        // text.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value.toString()).commit();
    }

    public static void showLongToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Exceptions from Toast, such as calling from a thread without a Looper, are swallowed so a
     * failed toast never breaks the caller.
     */
    public static void showToast(Context context, String msg, int length) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        try {
            CommonUtils.logEvent("Showing_Toast", msg);
            Toast.makeText(context, msg, length).show();
        } catch (Exception ignored) {
        }
    }

    public static void runGarbageCollection() {
        try {
            // System.gc only asks the runtime to collect; it may do nothing.
            System.gc();
        } catch (Error ignore) {
        } catch (Exception ignored) {
        }
        logDebug("Triggered GC ");
    }

    public static String formatGigabytes(long size) {
        DecimalFormat dec = new DecimalFormat("#.##");
        // Divides by 2^30 and keeps at most two decimals, dropping trailing zeros: 1610612736
        // bytes gives "1.5".
        return dec.format((double) size / (1024 * 1024 * 1024));
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by density and the cast truncates: density 2.625 and 10 dp
        // give 26.25, which becomes 26.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, boolean withCompress) {
        if (null == drawable) {
            return null;
        }

        logDebug("convertDrawableToBitmap : withCompress - " + withCompress);
        Bitmap bitmap = null;

        // A BitmapDrawable's bitmap is returned straight from getBitmap without drawing. Other
        // drawables are rendered into a new ARGB_8888 bitmap of their intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
            if (withCompress) {
                // withCompress scales to exactly 200×200 with no filtering, whatever the aspect
                // ratio of the source.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            }
            return bitmap;
        } else {
            // Intrinsic width and height must be positive here; drawables that report -1, such as
            // ColorDrawable, make createBitmap throw.
            Bitmap drawBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            if (withCompress) {
                drawBitmap = Bitmap.createScaledBitmap(drawBitmap, 200, 200, false);
            }
            return drawBitmap;
        }
    }

    public static boolean writeStringToFile(String filePath, String content) {
        try {
            // FileWriter replaces any existing content and uses the platform default charset. The
            // method returns true after close, or false on IOException.
            FileWriter writer = new FileWriter(filePath);
            writer.write(content);
            writer.flush();
            writer.close();
            return true;
        } catch (IOException e) {
            logDebug("createAndSaveFile failed : " + filePath);
        }
        return false;
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity, String title, String message, boolean setCancelable, String positiveBtnTitle,
                                                          final DialogInterface.OnClickListener positiveClickListener,
                                                          String negativeBtnTitle, final DialogInterface.OnClickListener negativeClickListener) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(setCancelable);
        // A button is added only when its title is non-empty. The wrapper tolerates a null
        // listener, so that button just dismisses the dialog.
        if (!TextUtils.isEmpty(positiveBtnTitle)) {
            alertDialog.setPositiveButton(positiveBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(dialog, which);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negativeBtnTitle)) {
            alertDialog.setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(dialog, which);
                    }
                }
            });
        }
        // Returns the builder without showing it; the caller must call create or show.
        return alertDialog;
    }

    public static String readAssetAsString(Context context, String file) {
        try {
            AssetManager am = context.getAssets();
            // AssetManager.open throws IOException for a missing asset, which gives null below.
            InputStream is = am.open(file);

            // The buffer is sized from available() and filled by one read call, so the string
            // holds what that single read delivered.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            return new String(buffer, "UTF-8");

        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileAsString(File file) {
        try {
            InputStream is = new FileInputStream(file);

            // Same approach as readAssetAsString, but for a File on disk; the result is null when
            // the file can't be opened or read.
            int size = is.available();

            // Read the entire file into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            return new String(buffer, "UTF-8");

        } catch (IOException e) {
            return null;
        }
    }

    public static String truncateWithEllipsis(String currentName, int length) {
        String truncatedName = currentName;
        if (truncatedName.length() > length) {
            // Cuts to length-3 characters and appends two dots: "abcdefghijkl" with length 10
            // gives "abcdefg..", 9 characters. Length must be at least 3 when truncation happens,
            // or substring gets a negative end.
            int truncateAt = length - 3;
            truncatedName = truncatedName.substring(0, truncateAt) + "..";
        }

        return truncatedName;
    }

    public static int getBlue(int color) {
        // Lowest 8 bits: 0xFF336699 gives 0x99, which is 153.
        return (color >> 0) & 0xff;
    }

    public static Boolean getBooleanPref(Context context, String key, Boolean defaultValue) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static long getCurrentTimeMillis() {
        return (new Date()).getTime();
    }

    public static Locale getEnglishLocale() {
        // Used for lower-casing extensions so the result doesn't depend on the device locale, for
        // example "I" in a Turkish locale.
        return Locale.ENGLISH;
    }

    public static String getFileExtension(File file) {
        return CommonUtils.getExtension(file.getName());
    }

    /**
     * Text after the last dot, lower-cased: "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz" and
     * ".nomedia" gives "nomedia". Null, empty or dotless input gives "".
     */
    public static String getExtension(String nameWithDot) {
        String ext = "";
        if (!TextUtils.isEmpty(nameWithDot)) {
            int i = nameWithDot.lastIndexOf(".");

            if (i == -1) {
                return ext;
            }
            ext = nameWithDot.substring(i + 1);
            ext = ext.toLowerCase(CommonUtils.getEnglishLocale());
        }
        return ext;
    }

    public static String getFileNameWithoutExtension(File file) {
        return CommonUtils.removeExtension(file.getName());
    }

    /**
     * Drops the text from the last dot on: "a.b.c" gives "a.b". A name with no dot is returned as
     * is, and input must not be null.
     */
    public static String removeExtension(String nameWithDot) {
        int i = nameWithDot.lastIndexOf(".");
        if (i != -1) {
            nameWithDot = nameWithDot.substring(0, i);
        }
        return nameWithDot;
    }

    public static float getFloatPref(Context context, String key, float defaultValue) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultValue);
    }

    /**
     * Sizes of 0 or less give "". Kilobytes use integer division, so 1536 bytes shows "1 KB" and
     * 500 bytes "0 KB". From 1024 KB up, 1572864 bytes gives "1.5 MB".
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize <= 0) return "";

        DecimalFormat format = new DecimalFormat("#.##");

        long kiloByte = fileSize / 1024;

        if (kiloByte < 1024) {
            return format.format(kiloByte) + " KB";
        }

        double megaByte = kiloByte / 1024.0;
        return format.format(megaByte) + " MB";
    }

    public static int getGreen(int color) {
        // Bits 8–15: 0xFF336699 gives 0x66, which is 102.
        return (color >> 8) & 0xff;
    }

    public static int makeColor(int r, int g, int b) {
        // Forces alpha to fully opaque and masks each channel to 8 bits: (255, 128, 0) gives
        // 0xFFFF8000, and an r of 300 (0x12C) keeps only 0x2C.
        return -16777216 | (r << 16 & 16711680) | (g << 8 & 65280) | (b & 255);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        if (context == null) {
            context = MyKeyboardApplication.getContext();
        }

        // If getLong throws ClassCastException, the value is read with getInt; the long default is
        // cast to int for that call.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
        } catch (ClassCastException ex) {
            // Value may have been stored as an Integer
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, (int) defaultValue);
        }
    }

    /**
     * Both ends are inclusive: (1, 6) calls nextInt(6), giving 0..5, then adds 1 for 1..6. max
     * below min passes a non-positive bound and nextInt throws.
     */
    public static int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public static int getRed(int color) {
        // Bits 16–23: 0xFF336699 gives 0x33, which is 51.
        return (color >> 16) & 0xff;
    }

    public static String colorDrawableToString(ColorDrawable drawable) {
        int color = drawable.getColor();
        // The fourth value comes from the drawable's getAlpha (0–255), not from the colour's top
        // byte: "rgba( 51, 102, 153, 255 )".
        return "rgba( " + getRed(color) + ", " + getGreen(color) + ", " + getBlue(color) + ", " + drawable.getAlpha() + " )";
    }

    /**
     * Matches a file named ".nomedia" in any letter case; isNoMediaOrHidden uses it to check the
     * parent folder.
     */
    public static class NoMediaFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.equalsIgnoreCase(".nomedia");
        }
    }

    /**
     * Checks v itself first, then climbs one parent at a time. A matching view is cast to
     * ViewParent, so it must be a ViewGroup. The walk returns null once a parent is not a View,
     * such as the window's root.
     */
    public ViewParent findParentViewById(final View v, int id) {
        if (v.getId() == id)
            return (ViewParent) v;

        ViewParent parent = v.getParent();
        if (!(parent instanceof View))
            return null;
        View root = (View) parent;

        return findParentViewById(root, id);
    }

    public static class SizeLimits {
        /**
         * 100 × 1024 = 102400 bytes.
         */
        public static final long SIZE_100_KB = 100 * 1024;
    }

    /** The digits of text, in order: "item_12b3" gives "123". */
    public static String extractNumber(String text) {
        return text.replaceAll("[^0-9]", "");
    }
}
