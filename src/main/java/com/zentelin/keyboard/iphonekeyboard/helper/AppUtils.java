/*
 * Collects static helpers used across the keyboard app: update prompts and store links, sharing of
 * the app and of a framed theme preview image, density-based drawable folder selection and
 * cleanup, colour arithmetic, file and preference-list storage, and connectivity and package
 * checks. checkForUpdate fetches a JSON file over Volley and hands off to showUpdateDialog when
 * the remote version code exceeds getVersionCode. ShareImageTask builds its preview on a
 * background thread, passes the bitmap to saveShareImage for a content URI, and sends a share
 * intent on the main thread. deleteDrawableFolders relies on getDrawableFolder and
 * deleteRecursively to keep only the current device's density folder.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;

import app.util.CommonUtils;
import app.util.KeyboardAssets;
import network.EffectListRequest;
import network.VolleyQueue;
import com.google.gson.reflect.TypeToken;
import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppUtils {
    public static float density;
    /**
     * densityBucketName compares its input against these platform density constants.
     */
    public static final int LDPI = DisplayMetrics.DENSITY_LOW;
    public static final int MDPI = DisplayMetrics.DENSITY_MEDIUM;
    public static final int HDPI = DisplayMetrics.DENSITY_HIGH;
    public static KeyboardTheme theme;
    public static final int XHDPI = DisplayMetrics.DENSITY_XHIGH;
    public static final int XXHDPI = DisplayMetrics.DENSITY_XXHIGH;
    public static final int XXXHDPI = DisplayMetrics.DENSITY_XXXHIGH;
    public static com.android.inputmethod.keyboard.Keyboard keyboard;
    /**
     * Subfolder appended to the DCIM path in initWallpaperPrefs to form the saved-wallpapers
     * directory.
     */
    public static String wallpaperDir = "/Wallpapers";

    /**
     * Shows an update prompt that back presses and outside touches cannot dismiss, so the user
     * must pick a button. Both buttons dismiss it and, when finish is true, also close the
     * activity, and Update opens the store page for appId. If building or showing the dialog
     * throws, the store page opens directly instead, again finishing the activity when asked.
     */
    public static void showUpdateDialog(final Activity activity, final boolean finish, final String appId) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,R.style.AlertDialogTheme);
            alertDialog.setTitle("Update");
            alertDialog.setMessage("You Need To Update " + activity.getResources().getString(R.string.app_name) + " For New Features.");
            alertDialog.setPositiveButton("Update", (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                activity.startActivity(intent);
                dialog.dismiss();
                try {
                    if (finish) {
                        activity.finish();
                    }
                } catch (Exception ignored) {
                }
            });
            alertDialog.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
                try {
                    if (finish) {
                        activity.finish();
                    }
                } catch (Exception ignored) {
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
            // The prompt could not be shown, so this goes straight to the store listing.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                activity.startActivity(intent);
                if (finish) {
                    activity.finish();
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a fixed file, shareImg.jpg, in the cache path
     * and returns a FileProvider content URI for it, using the authority string from resources so
     * a share target can read it. The cache directory is created on first use, and each call
     * replaces the previous image, so only one share image exists at a time.
     */
    public static Uri saveShareImage(Context context,final Bitmap bitmap) {
        if ((new File(ThemePaths.getCachePath())).exists() == false) {
            (new File(ThemePaths.getCachePath())).mkdirs();
        }

        File file = new File(ThemePaths.getCachePath() + "/" + "shareImg" + "." + "jpg");
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception error) {
            Log.d("TAG", "Error accessing file: " + error.getMessage());
        }

        return FileProvider.getUriForFile(context,
                context.getResources().getString(R.string.external_file_provider_authority), file);
    }

    /**
     * Opens a chooser to send plain text made of the share_text string followed by a store link
     * built from this app's package name. NEW_TASK is set on both the send intent and the chooser
     * so the call works from a non-activity context, and any failure ends in a short toast.
     */
    @SuppressLint("WrongConstant")
    public static void shareApp(Context context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
            Intent chooser = Intent.createChooser(share, "Share via");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            Toast.makeText(context, "Failed...!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the update JSON from the base URL saved in preferences under KeyboardAssets.baseUrl,
     * followed by the json directory and update file name, then reads
     * update_detail[0].version_code as a string and parses it to an int. If that number is greater
     * than the installed version code, showUpdateDialog opens for the package stored under
     * "UpdatePkg", which defaults to this app's package; otherwise a toast says the app is
     * current. Malformed JSON and network errors end silently.
     */
    public static void checkForUpdate(final Activity activity, final SharedPreferences preferences, final boolean isAppCall) {
        String url = preferences.getString(KeyboardAssets.baseUrl, "") + KeyboardAssets.jsonDir + KeyboardAssets.updateFile;
        EffectListRequest stringRequest = new EffectListRequest(
                url,
                (Response.Listener<String>) response -> {
                    try {
                        int version = Integer.parseInt(new JSONObject(response).getJSONArray("update_detail").getJSONObject(0).getString("version_code"));
                        // Example: a remote "42" against an installed 41 shows the dialog, while a
                        // remote "41" shows the "Already Updated" toast.
                        if (version > AppUtils.getVersionCode(activity)) {
                            AppUtils.showUpdateDialog(activity, false, preferences.getString("UpdatePkg", activity.getPackageName()));
                        } else {
                            Toast.makeText(activity, "Already Updated...!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                },
                (Response.ErrorListener) error -> {

                });
        // The request runs asynchronously on the shared queue, so this method returns before
        // either listener is called.
        VolleyQueue.getInstance(activity).add(stringRequest);
    }

    /**
     * Divides pixels by the density scale, densityDpi over the 160 dpi baseline; on a 480 dpi
     * screen the scale is 3, so 90 px becomes 30 dp. The float cast keeps the division fractional,
     * so 420 dpi gives 2.625 rather than 2.
     */
    public static float convertToDp(float pixel, Context context) {
        return pixel / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Multiplies each colour channel by factor and keeps alpha unchanged; a factor of 0.8 turns
     * red 200 into 160, and the cast drops fractions. The max with 0 stops a negative factor from
     * producing negative channels.
     */
    public static int darkenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /** Deletes every density drawable folder under the path except the one matching this device. */
    public static void deleteDrawableFolders(Context context,String path) {
        try{
            // No ldpi entry is needed because getDrawableFolder maps low density to the mdpi
            // folder, which this loop keeps on such devices.
            String folderArray[] = {"/drawable-mdpi", "/drawable-hdpi", "/drawable-xhdpi", "/drawable-xxhdpi", "/drawable-xxxhdpi"};
            String currentDrawableFolder = getDrawableFolder(context);
            for(String item : folderArray){
                if(!item.equals(currentDrawableFolder)){
                    File folder = new File(path+item);
                    deleteRecursively(folder);
                }
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes a directory
     * only once it is empty. A plain file skips the loop and is deleted directly.
     */
    public static void deleteRecursively(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        folder.delete();
    }

    /**
     * Empties a directory one level at a time, sending subdirectories through deleteRecursively,
     * then deletes the directory itself in finally, so removal is still tried when listing or a
     * child deletion throws. Errors are swallowed, so the caller gets no sign of a partial
     * deletion.
     */
    public static void deleteDirectory(String dir) {
        try {
            File dire = new File(dir);
            String[] children = dire.list();
            for (String child : children) {
                if ((new File(dire, child)).isDirectory()) {
                    deleteRecursively((new File(dire, child)));
                } else
                    (new File(dire, child)).delete();
            }

        } catch (Exception e) {
        } finally {
            try {
                (new File(dir)).delete();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Maps an exact platform density constant to its bucket name; any other value, such as 420
     * dpi, falls back to "xhdpi".
     */
    public static String densityBucketName(int density) {
        if (density == LDPI) {
            return "ldpi";
        } else if (density == MDPI) {
            return "mdpi";
        } else if (density == HDPI) {
            return "hdpi";
        } else if (density == XHDPI) {
            return "xhdpi";
        } else if (density == XXHDPI) {
            return "xxhdpi";
        } else if (density == XXXHDPI) {
            return "xxxhdpi";
        } else {
            return "xhdpi";
        }
    }


    /**
     * Converts dp to pixels through TypedValue, then adds 0.5 before Math.round; 10 dp at scale 2
     * gives 20.5, which rounds to 21.
     */
    public static int dpToPx(@NonNull Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
    /**
     * Writes data into filename inside foldername, replacing any existing content because the
     * FileWriter is not opened in append mode. The folder must already exist, and IO errors are
     * dropped without notice.
     */
    public static void writeTextFile(String foldername, String data, String filename) {

        try {
            File gpxfile = new File(foldername, filename);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(data);
            writer.flush();
            writer.close();

        } catch (IOException e) {
        }
    }

    /**
     * Reads the file in one read sized by available() and decodes the bytes with the platform
     * default charset. A missing file or read error reaches the caller as an IOException.
     */
    public static String readTextFile(String absoluteFilePath) throws IOException {
        FileInputStream fis = new FileInputStream(absoluteFilePath);
        byte[] bytes = new byte[fis.available()];
        fis.read(bytes);
        fis.close();
        return new String(bytes);
    }

    /**
     * Reads a JSON array of strings that saveStringList stored under the same key and copies it
     * into a new ArrayList the caller can change; a missing or empty value yields an empty list.
     */
    public static ArrayList<String> getStringList(SharedPreferences preferences, String preferenceKey) {
        ArrayList<String> tempHiddenList = new ArrayList<>();
        Gson gson = new Gson();
        String json = preferences.getString(preferenceKey, "");
        if (!json.isEmpty()) {
            List<String> temp = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            for (String item : temp) {
                tempHiddenList.add(item);
            }
        }
        return tempHiddenList;
    }

    /**
     * Serializes the list to a JSON array and stores it with commit, which writes to disk before
     * returning.
     */
    public static void saveStringList(ArrayList<String> list, String preferenceKey, SharedPreferences.Editor editor) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(preferenceKey, json);
        editor.commit();
    }

    /**
     * Returns the installed version code, or 1 when the package manager cannot find this package;
     * checkForUpdate compares remote versions against this value.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * Loads the app font from the rotunda_regular.otf asset; createFromAsset throws if that asset
     * is missing.
     */
    public static Typeface loadAppTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "rotunda_regular.otf");
    }


    /**
     * Maps theme indices 1 to 6 to their bundled thumbnail drawables. Any other index returns
     * null, so callers must handle a missing thumbnail.
     */
    public static Drawable getThemeThumbnail(KeyboardThemeAddOn at, Context context) {
        int drawable;
        switch (at.getThemeIndex()) {
            case 1:
                drawable = R.drawable.t1_thumb;
                break;
            case 2:
                drawable = R.drawable.t2_thumb;
                break;
            case 3:
                drawable = R.drawable.t3_thumb;
                break;
            case 4:
                drawable = R.drawable.t4_thumb;
                break;
            case 5:
                drawable = R.drawable.t5_thumb;
                break;
            case 6:
                drawable = R.drawable.t6_thumb;
                break;
            default:
                drawable = -1;
        }

        if (drawable != -1)
            return ContextCompat.getDrawable(context, drawable);
        return null;
    }

    /**
     * Returns the drawable folder suffix for the device density. Low density shares the mdpi
     * folder, and the xhdpi folder also covers every unlisted density, such as 420 or 560 dpi.
     */
    public static String getDrawableFolder(Context context){
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                return"/drawable-mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return"/drawable-hdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "/drawable-xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "/drawable-xxxhdpi";
            case DisplayMetrics.DENSITY_XHIGH:
            default:
                return "/drawable-xhdpi";
        }
    }

    public static int getDensityDpi(Context context){
        return context.getResources().getDisplayMetrics().densityDpi;

    }
    /**
     * Reads the width in pixels of the activity's default display through WindowManager metrics.
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Detects a package by requesting its info; the package manager throws when the package is
     * absent, which becomes false. isAppInstalled does the same through a context and catches any
     * Throwable.
     */
    public static boolean isPackageInstalled(PackageManager pm, String packagename) {
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Treats a colour as dark when one minus its weighted luminance is at least 0.5, using weights
     * of 0.299 for red, 0.587 for green and 0.114 for blue over 255; alpha is ignored. Pure red
     * gives 1 − 0.299 = 0.701, so it is dark, while pure green gives 0.413, so it is light.
     */
    public static boolean isDarkColor(int color) {
        float componentColorRed = (float) Color.red(color);
        float componentColorGreen = (float) Color.green(color);
        float componentColorBlue = (float) Color.blue(color);
        double colorDarkness = 1 - (0.299 * componentColorRed + 0.587 * componentColorGreen + 0.114 * componentColorBlue) / 255;
        if (colorDarkness < 0.5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when the active network's capabilities include VALIDATED, meaning the
     * system has confirmed that the network reaches the internet. No active network, null
     * capabilities or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            connected = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            return connected;
        } catch (Exception ignored) {
        }
        return connected;
    }

    public static boolean isAppInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Moves each channel toward 255 by ratio and keeps alpha. Ratio 0.5 on a channel of 100 gives
     * (0.5 × 100 / 255 + 0.5) × 255 = 177.5, cut to 177, and ratio 0 leaves the colour unchanged.
     */
    public static int lightenColor(int color, float ratio) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        r = (int) (((1 - ratio) * r / 255 + ratio) * 255);
        g = (int) (((1 - ratio) * g / 255 + ratio) * 255);
        b = (int) (((1 - ratio) * b / 255 + ratio) * 255);

        return Color.argb(a, r, g, b);
    }

    /**
     * Saves the download base URL and the two wallpaper directories in preferences and makes sure
     * both directories exist; a null preferences object skips everything. The simple wallpaper
     * path is created with mkdirs, including parents, while the DCIM wallpapers folder uses mkdir
     * and so needs its parent to exist. All edits are written with a single commit at the end.
     */
    public static void initWallpaperPrefs(Context context,SharedPreferences preferences) {
        if (preferences != null) {
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putString("mydownloadpath", preferences.getString(KeyboardAssets.baseUrl, ""));
            mEditor.putString("WallaperDataPath", ThemePaths.getSimpleWallPath());
            File wallaperData = new File(ThemePaths.getSimpleWallPath());
            if (!wallaperData.exists()) {
                wallaperData.mkdirs();
            }
            String path = ThemePaths.getDcimPath(context) + wallpaperDir;
            mEditor.putString("saveWallpapers", path);
            File fileOrDirectory = new File(path);
            if (!fileOrDirectory.exists()) {
                fileOrDirectory.mkdir();
            }
            mEditor.commit();
        }
    }

    /**
     * Opens this package's store listing through the market scheme in a new task with no history
     * entry. When no app handles that scheme, the ActivityNotFoundException branch retries with
     * the web store URL, and any other failure shows an error toast.
     */
    @SuppressLint("WrongConstant")
    public static void openStoreListing(Context context, String appPackage) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));

        playIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(playIntent);
        } catch (ActivityNotFoundException anf) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                Toast.makeText(context, "Error,Try Again Later", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error,Try Again Later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a framed preview of a theme image off the main thread and shares it. The image comes
     * from drawable when that is set, otherwise from the file at imagePath. It is scaled to the
     * size of the mask bitmap, which is read only for its dimensions, drawn onto a canvas the size
     * of the frame, and covered by the frame. onPostExecute sends the saved image with a store
     * link for appId, or just the link when no image could be made.
     */
    public static class ShareImageTask extends AsyncTask<Void, Void, Uri> {

        public Context context;
        public String appId;
        public String imagePath;
        public Drawable drawable;

        public ShareImageTask(Context context, String imagePath, String appId, Drawable drawable) {
            this.context = context;
            this.imagePath = imagePath;
            this.appId = appId;
            this.drawable = drawable;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Uri doInBackground(Void... params) {
            try {
                Bitmap bmp1 = null;
                if (drawable != null){
                    bmp1 = CommonUtils.drawableToBitmap(drawable, false);
                }
                else if (new File(imagePath).exists()) {
                    bmp1 = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
                }
                Bitmap bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile_share_preview_mask_2);
                // When neither source produced a bitmap, bmp1 is still null, so this call throws
                // and the catch makes the task return null.
                bmp1 = Bitmap.createScaledBitmap(bmp1, bmp2.getWidth(), bmp2.getHeight(), true);

                Bitmap bmp3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile_share_preview_frame);

                // The result canvas takes the frame's size, and the image is placed at 62.30% of
                // its width and 59.62% of its height, so a 1000 × 2000 frame puts the image's
                // top-left corner at 623, 1192.4.
                Bitmap resultBitmap = Bitmap.createBitmap(bmp3.getWidth(), bmp3.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                // Place the wallpaper inside the phone frame's screen area, then draw the frame over it
                canvas.drawBitmap(bmp1, (float) ((canvas.getWidth() * 62.30) / 100), (float) ((canvas.getHeight() * 59.62) / 100), null);
                canvas.drawBitmap(bmp3, 0, 0, null);

                return AppUtils.saveShareImage(context, resultBitmap);
            } catch (Exception | OutOfMemoryError e) {
            }
            // Reached after any exception or OutOfMemoryError while decoding, scaling or saving;
            // null tells onPostExecute to share text only.
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(Uri photoUri) {
            super.onPostExecute(photoUri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (photoUri != null) {
                try {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appId);
                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Share File Failed", 1).show();
                }
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appId);
                context.startActivity(intent);
            }
        }
    }
}
