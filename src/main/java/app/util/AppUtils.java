/*
 * Static helpers for an Android keyboard app. They convert units from the display density read
 * when the class loads, and decode favorites from a JSON array kept in SharedPreferences. They
 * build premium file paths from a base stored under IntPair.DATA_KEY_2 plus the PREMIUM/ prefix.
 * They also run small system actions such as opening the store page, hiding the soft keyboard and
 * checking connectivity. Shared state lives in static fields: density is set once at class load,
 * while screenWidth and screenHeight stay 0 until updateScreenSize runs. Loading the class needs
 * MyKeyboardApplication.getContext() to return a non-null context, because the static block reads
 * its resources.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPaperItem;
import com.zentelin.keyboard.iphonekeyboard.models.IntPair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * Zero until updateScreenSize is called; read directly by other code rather than through a
     * getter.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int defaultSize = 150;

    /**
     * Inserted between the stored base path and the file name by getEscapedPremiumPath,
     * getPremiumFilePath, getPremiumFileLocation and toVideoPath.
     */
    public static String premiumPathPrefix = "PREMIUM/";
    public static String savedPath;
    public static final String POSITION_KEY = "POSITION";
    public static final String SECTION_KEY = "SECTION";
    /**
     * Preference key whose value getFavorites parses as a JSON array of "id" or "id|flag" strings.
     */
    public static final String FAVORITES_KEY = "Favorites_key";
    public static float density = 1f;

    static {
        // The measured display density replaces the default of 1
        density = MyKeyboardApplication.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Has no body; density comes from the static block and screen size from updateScreenSize, so
     * calling this changes nothing.
     */
    public static void init(Context applicationContext) {
    }

    /**
     * Opens the store page for this app's package, first through the market scheme and then
     * through the web URL if no activity handles that scheme. A toast is the last resort.
     */
    public static void rateApp(Context context) {
        try {
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed in is not an
            // Activity, such as the application context.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                Intent playStoreLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                playStoreLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playStoreLink);
            } catch (Exception ignored) {
                Toast.makeText(context, "Sorry You can't rate it!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any failure to open, read or write reaches the caller; dst may then be missing or partial.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream input = new FileInputStream(src);
        try {
            FileOutputStream output = new FileOutputStream(dst);
            // Copies in 1 KB chunks; the loop stops when read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }

            output.close();
            input.close();
        } catch (Throwable e) {
            input.close();
            throw e;
        }
    }

    /**
     * Rounds up from the density captured at class load: with density 2.75, 10 dp gives 27.5,
     * which becomes 28 px.
     */
    public static int dpToPxCeil(float dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dp);
    }

    /**
     * Returns a float with 0.5 added, so a caller casting it to int rounds to the nearest pixel:
     * density 2.0 and 10.3 dp give 21.1, which casts to 21.
     */
    public static float dpToPx(Resources res, float dp) {
        return (res.getDisplayMetrics().density * dp) + 0.5f;
    }

    /**
     * Returns only entries marked local, and always returns a list, which is empty when nothing is
     * stored or the JSON can't be parsed.
     */
    public static List<IPhoneWallPaperItem> getVisibleFavorites(SharedPreferences sharedPreferences) {
        IPhoneWallPaperItem[] allFavorites = getFavorites(sharedPreferences);

        List<IPhoneWallPaperItem> list = new ArrayList<>();
        if (allFavorites == null) {
            return list;
        }
        for (IPhoneWallPaperItem iPhoneWallPaperItem : allFavorites) {
            if (iPhoneWallPaperItem.isLocal()) {
                list.add(iPhoneWallPaperItem);
            }
        }
        return list;
    }

    /**
     * Returns null when the key is missing, empty or not a JSON array. Otherwise it returns one
     * slot per array entry, in stored order.
     */
    public static IPhoneWallPaperItem[] getFavorites(SharedPreferences sharedPreferences) {

        String entriesJSON = sharedPreferences.getString(FAVORITES_KEY, null);

        if (entriesJSON == null || entriesJSON.equals("")) {
            return null;
        }

        try {
            JSONArray entries = new JSONArray(entriesJSON);
            IPhoneWallPaperItem[] items = new IPhoneWallPaperItem[entries.length()];

            for (int i = 0; i < entries.length(); i++) {
                try {
                    // Each entry is split on a literal "|" (escaped because split takes a regex).
                    // The first field is the item id, and an optional second field carries a flag.
                    String[] extras = entries.getString(i).split("\\|");

                    items[i] = new IPhoneWallPaperItem(extras[0], true, false);
                    // Only a second field of exactly "f" clears the local flag. "a.jpg|f" becomes
                    // non-local, while "a.jpg" and "a.jpg|x" keep what the constructor set.
                    if (extras.length > 1 && extras[1].equals("f")) {
                        items[i].setLocal(false);
                    }
                } catch (JSONException ignored) {
                }
            }

            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Uses the FileProvider authority from the string resource; a NullPointerException from the
     * lookup yields null, while any other exception reaches the caller.
     */
    public static Uri getFileUri(Context context, String id, File file) {
        Uri fileUri = null;
        try {
            fileUri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.external_file_provider_authority), file);
        } catch (NullPointerException ignore) {
        }
        return fileUri;
    }

    /**
     * Builds [0, 1, ..., count-1]; count 3 gives [0, 1, 2] and 0 gives an empty list. The result
     * is fixed-size because it wraps the array.
     */
    public static List<Integer> integerRange(int count) {
        Integer[] args = new Integer[count];
        for (int i = 0; i < count; i++) {
            args[i] = i;
        }
        return Arrays.asList(args);
    }

    /**
     * Looks up the MediaStore DATA column for the uri and returns the first row's value, or null
     * when the resolver returns no cursor.
     */
    public static String getFilePathFromUri(ContentResolver cr, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }


    public static int getSystemHeight() {
        Resources resources = MyKeyboardApplication.getContext().getResources();
        // Reads the system-wide display metrics from Resources.getSystem(), not the app context's
        // resources.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getSystemWidth() {
        Resources resources = MyKeyboardApplication.getContext().getResources();
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Stored base plus "PREMIUM/" plus the name with every "." replaced by "l."; with base
     * "/data/" and "a.png" the result is "/data/PREMIUM/al.png".
     */
    public static String getEscapedPremiumPath(String textureName, SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(IntPair.DATA_KEY_2, "") + AppUtils.premiumPathPrefix + textureName.replace(".", "l.");
    }

    public static String toEscapedPath(String url, SharedPreferences sharedPreferences) {
        // Escapes only the part after the last "/": "x/y.z/img.png" gives "x/y.z/imgl.png". With
        // no "/", lastIndexOf is -1, so the whole string is escaped.
        return url.substring(0, url.lastIndexOf("/") + 1) + url.substring(url.lastIndexOf("/") + 1).replace(".", "l.");
    }

    public static String getPremiumFilePath(String url, SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(IntPair.DATA_KEY_2, "") + AppUtils.premiumPathPrefix + url;
    }

    public static String toVideoPath(String url, SharedPreferences sharedPreferences) {
        // Swaps image extensions for ".mp4" anywhere in the built path, so "PREMIUM/a.jpeg"
        // becomes "PREMIUM/a.mp4".
        return getPremiumFilePath(url, sharedPreferences).replace(".jpg", ".mp4").replace(".png", ".mp4").replace(".jpeg", ".mp4").replace(".gif", ".mp4");
    }

    /**
     * Builds the same string as getPremiumFilePath from the same stored base and prefix.
     */
    public static String getPremiumFileLocation(String url, SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(IntPair.DATA_KEY_2, "") + AppUtils.premiumPathPrefix + url;
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a new detached View supplies getWindowToken, which is null for
            // a view not attached to a window.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * checkSelfPermission on Context needs API 23, so the lint check for newer APIs is suppressed
     * here.
     */
    @SuppressLint("NewApi")
    public static boolean isInternetAvailable() {

        // Shows a toast and returns false when the INTERNET permission is not granted, before it
        // looks at any network.
        if (MyKeyboardApplication.getContext().checkSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MyKeyboardApplication.getContext(), "Internet Permission not granted", Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MyKeyboardApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // && binds tighter than ||, so this is true when either the mobile or the wifi
                // network is connected or connecting.
                if (mobile != null && mobile.isConnectedOrConnecting() || (wifi != null && wifi.isConnectedOrConnecting())) {
                    return true;
                } else {
                    Toast.makeText(MyKeyboardApplication.getContext(), "Please connect to Internet...", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(MyKeyboardApplication.getContext(), "Please connect to Internet...", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(MyKeyboardApplication.getContext(), "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns the whole file decoded with the platform default charset, or null on any exception
     * such as a missing file.
     */
    public static String readFileToString(File file) {
        String result = null;
        StringBuffer stringBuffer = new StringBuffer();

        try {
            InputStream is = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int n = -1;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            while ((n = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }

            stringBuffer.append(bytes.toString());
            result = stringBuffer.toString();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Keeps entries that don't start with the prefix, in order. ["3_a","12","3_b"] with "3_" gives
     * ["12"], but prefix "1" would also drop "12".
     */
    public static JSONArray removeItemsStartingWith(JSONArray oldArray, String indexString) throws JSONException {
        JSONArray array = new JSONArray();

        int len = oldArray.length();
        for (int i = 0; i < len; i++) {
            String index = oldArray.getString(i);
            if (!index.startsWith(indexString)) {
                array.put(index);
            }
        }

        return array;
    }

    /**
     * Keeps the length and order, putting maxIndexString in each matching position: ["3_a","12"]
     * with "3_" and "9" gives ["9","12"].
     */
    public static JSONArray replaceItemsStartingWith(JSONArray oldArray, String indexString, String maxIndexString) throws JSONException {
        JSONArray array = new JSONArray();

        int len = oldArray.length();
        for (int i = 0; i < len; i++) {
            String index = oldArray.getString(i);
            if (index.startsWith(indexString)) {
                array.put(maxIndexString);
            } else {
                array.put(index);
            }
        }

        return array;
    }


    /**
     * Must run before screenWidth or screenHeight is read; it takes them from the given context's
     * current display metrics.
     */
    public static void updateScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public static float spToPx(Resources res, float sp) {
        // scaledDensity includes the user's font-size setting, so the same sp value gives more
        // pixels when the system font is enlarged.
        return res.getDisplayMetrics().scaledDensity * sp;
    }

    public static void showError(Context context) {
        Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
    }
}
