/*
 * Loads drawables, text and JSON through a StreamOpener that decides where a name opens from: the
 * app assets, or the app's private files directory for themes and stickers. loadDrawable and
 * readText open, consume and close the stream themselves. readJsonArray and readJsonObject build
 * on readText and turn a missing or empty file into a JSONException. densityFolder maps screen
 * density to a resource-style folder name, and deleteRecursively removes a file tree.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {


  /**
   * Only the six standard buckets match exactly. Any other density, such as 420 or 560 dpi, falls
   * back to xxhdpi.
   */
  public static String densityFolder(Context ctx) {
    int dens = ctx.getResources().getDisplayMetrics().densityDpi;
    if (dens == DisplayMetrics.DENSITY_HIGH) {
      return "hdpi";
    } else if (dens == DisplayMetrics.DENSITY_MEDIUM) {
      return "mdpi";
    } else if (dens == DisplayMetrics.DENSITY_LOW) {
      return "ldpi";
    } else if (dens == DisplayMetrics.DENSITY_XHIGH) {
      return "xhdpi";
    } else if (dens == DisplayMetrics.DENSITY_XXHIGH) {
      return "xxhdpi";
    } else if (dens == DisplayMetrics.DENSITY_XXXHIGH) {
      return "xxxhdpi";
    } else  {
      return "xxhdpi";
    }
  }

  public static Drawable loadDrawable(Context ctx,
    StreamOpener opener,
    String name) throws IOException {
    InputStream is = null;
    try {
      is = opener.open(ctx, name);
      TypedValue v = new TypedValue();
      // With DENSITY_NONE the decoder treats the source as having no density, so the bitmap is not
      // rescaled for the screen.
      v.density = TypedValue.DENSITY_NONE;
      Drawable result = Drawable.createFromResourceStream(ctx.getResources(), v, is, null);
      return result;
    } finally {
      // is stays null when open throws, so the close is guarded and the exception from open still
      // reaches the caller.
      if (is != null) {
        is.close();
      }
    }
  }

  // returns null if text could not be found
  public static String readText(Context ctx,
    StreamOpener opener,
    String name
  ) {
    InputStream is = null;
    try {
      try {
        is = opener.open(ctx, name);
        // available() is taken as the full length, and a single read must fill the buffer. A short
        // read returns null, never partial text.
        final int len = is.available();
        final byte[] buffer = new byte[len];
        int nread = is.read(buffer);
        if (nread != len) {
          return null;
        }
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(buffer);
      }
      finally {
        if (is != null) {
          try {
            is.close();
          }
          catch (IOException ignored) {
            // a failed close does not discard the text already read
          }
        }
      }
    }
    catch (IOException ex) {
      // Open and read failures both become null, so callers cannot tell a missing file from an
      // unreadable one.
      return null;
    }
  }

  public static JSONArray readJsonArray(Context ctx,
    StreamOpener opener,
    String name)
    throws JSONException {
    // A null name returns null while a missing or empty file throws, so callers must handle both
    // outcomes.
    if (name == null) {
      return null;
    }
    final String str = readText(ctx, opener, name);
    if (str == null || str.equals("")) {

      throw new JSONException("File is corrupt or doesn't exist: " + str);
    }
    return new JSONArray(str);
  }

  public static JSONObject readJsonObject(Context ctx,
    StreamOpener opener,
    String name)
    throws JSONException {
    if (name == null) {
      return null;
    }
    final String str = readText(ctx, opener, name);
    if (str == null || str.equals("")) {

      throw new JSONException("File is corrupt or doesn't exist, will not load pack: " + str);
    }
    return new JSONObject(str);
  }


  /**
   * Turns a name into a stream. The caller owns the stream and must close it.
   */
  public interface StreamOpener {
    InputStream open(Context ctx, String name) throws IOException;
  }

  public static class AssetStreamSource implements StreamOpener {

    /**
     * Builds a relative path under themes. For example themePath("dark", "a.png") gives
     * themes/dark/a.png with Android's separator.
     */
    public static String themePath(String themeName, String assetName) {
      return "themes" + File.separatorChar + themeName + File.separatorChar + assetName;
    }

    @Override
    public InputStream open(Context ctx, String name) throws IOException {
      return ctx.getAssets().open(name);
    }
  }


  public static class ThemeStreamSource implements StreamOpener {

    public static String themePath(String themeName, String assetName) {
      return "themes" + File.separatorChar + themeName + File.separatorChar + assetName;
    }

    @Override
    public InputStream open(Context ctx, String name) throws FileNotFoundException {
      // Names resolve against the private files directory, so a themePath result opens a file
      // under getFilesDir()/themes.
      String f = ctx.getFilesDir().toString();
      return new FileInputStream(f + "/" + name);
    }
  }


  public static class StickerStreamSource extends ThemeStreamSource {

    /**
     * This static method hides the parent's instead of overriding it, so the path built depends on
     * the class named in the call.
     */
    public static String themePath(String name1, String name2) {
      return "stickers" + File.separatorChar + name1 + File.separatorChar + name2;
    }

    @Override
    public InputStream open(Context ctx, String name) throws FileNotFoundException {
      Log.d("TAG", "sticker path " + ctx.getFilesDir() .toString()+"/" + name);

      String f = ctx.getFilesDir().toString();
      return new FileInputStream(f + "/" + name);
    }
  }



  /**
   * Works depth-first, removing children before their directory, because File.delete fails on a
   * non-empty directory. Delete results are ignored, so an undeletable file silently leaves its
   * parent folders in place.
   */
  public static void deleteRecursively(File f) {
    if (!f.exists()) {
      return;
    }
    if (f.isDirectory()) {
      File[] chs = f.listFiles();
      if (chs != null) {
        for (File ch : chs) {
          if (ch.isDirectory()) {
            deleteRecursively(ch);
          } else {
            if (ch.exists()) {
              ch.delete();
            }
          }
        }
      }
      f.delete();
    } else {
      if (f.exists()) {
        f.delete();
      }
    }
  }
}
