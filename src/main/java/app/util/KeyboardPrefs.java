/*
 * Keeps string lists in the default SharedPreferences as Gson-encoded JSON, and holds the
 * keyboard's text-sticker defaults. initDefaults reads the sticker and text-color lists and seeds
 * a list only when it is empty. The sticker list is seeded from a name in the sticker font folder,
 * and the color list from the text_colors string array. The other members are fixed default
 * values, shared static settings, and a check for trailing punctuation.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.google.gson.reflect.TypeToken;
import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardPrefs {

  public static void initDefaults(Context ctx) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);


    // A missing key and a stored empty list both read back as empty, so either one triggers
    // seeding.
    ArrayList<String> stickerTexts = loadStringList(TEXT_STICKER_KEY, preferences);
    ArrayList<String> textColors = loadStringList(TEXT_COLOR_KEY, preferences);
    if (stickerTexts.size() == 0) {
      saveDefaultStickerKey(preferences.edit());
    }
    if (textColors.size() == 0) {
      saveDefaultTextColors(ctx, preferences.edit());
    }


  }

  /**
   * The stored value is a JSON array of strings, and an absent key reads as the empty string and
   * yields an empty list. Malformed JSON propagates Gson's exception to the caller.
   */
  public static ArrayList<String> loadStringList(String key, SharedPreferences preferences) {
    ArrayList<String> items = new ArrayList<>();
    Gson gson = new Gson();
    String jsonItems = preferences.getString(key, "");
    if (!jsonItems.isEmpty()) {
      List<String> objects = gson.fromJson(jsonItems, new TypeToken<List<String>>() {
      }.getType());
      for (String s : objects) {
        items.add(s);
      }
    }
    return items;
  }


  public static void saveStringList(ArrayList<String> items, String key, SharedPreferences.Editor editor) {
    Gson gson = new Gson();
    String jsonItems = gson.toJson(items);


    editor.putString(key, jsonItems);
    // commit writes synchronously before returning, so a following loadStringList sees the new
    // value.
    editor.commit();
  }

  /**
   * Stores a one-item list holding the first name listed in the text-sticker font folder, and
   * listFiles gives no fixed order. An empty or missing folder stores an empty list.
   */
  public static void saveDefaultStickerKey(SharedPreferences.Editor editor) {
    ArrayList<String> stickerNames = new ArrayList<>();

    File rootDir = new File(ThemePaths.getTextStkFontPath());

    File[] files = rootDir.listFiles();
    if (files != null && files.length > 0) {
      for (File file : files) {
        stickerNames.add(file.getName());
      }
    }

    ArrayList<String> items = new ArrayList<>();
    if (!stickerNames.isEmpty()) {
      items.add(stickerNames.get(0));
    }
    saveStringList(items, TEXT_STICKER_KEY, editor);
  }

  public static void saveDefaultTextColors(Context context, SharedPreferences.Editor editor) {

    // The array is copied into an ArrayList because saveStringList takes that type.
    ArrayList<String> colorItems = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.text_colors)));
    saveStringList(colorItems, TEXT_COLOR_KEY, editor);


  }

  public static float defaultOutlineWidth() {
    return 0;
  }

  public static float defaultBorderWidth() {
    return 0;
  }

  public static int defaultStrokeColor() {
    return Color.parseColor("#ff000000");
  }


  public static float defaultStrokeWidth() {
    return 0;
  }

  public static float defaultShadowRadius() {
    return 0.0f;
  }

  public static float defaultShadowDy() {
    return 0.0f;
  }

  public static float defaultShadowDx() {
    return 0.0f;
  }

  public static int defaultTextColor() {
    return Color.parseColor("#ff000000");
  }

  /**
   * Corner radius is the only nonzero size default. Outline, border, stroke and shadow all start
   * at 0 and stay off until changed.
   */
  public static float defaultCornerRadius() {
    return 8;
  }

  /**
   * These public mutable statics stay 0 until some caller assigns them, and every user shares
   * them.
   */
  public static int defaultPaddingUnit;

  public static int defaultMarginUnit;

  /**
   * Returns true when the text ends with one of the listed marks. The empty string gives false and
   * null throws. For example "Hi!" gives true, while "Hi-" and "Hi#" give false.
   */
  public static boolean endsWithPunctuation(String text) {
    /* Punctuations */
    boolean state = false;
    if (text.endsWith("!") ||
      text.endsWith("?") ||
      text.endsWith(",") ||
      text.endsWith(".") ||
      text.endsWith(";") ||
      text.endsWith(":") ||
      text.endsWith("\"") ||
      text.endsWith("*") ||
      text.endsWith("(") ||
      text.endsWith(")") ||
      text.endsWith("+") ||
      text.endsWith("&") ||
      text.endsWith("|") ||
      text.endsWith("{") ||
      text.endsWith("}") ||
      text.endsWith("=") ||
      text.endsWith("_") ||
      text.endsWith("<") ||
      text.endsWith(">") || text.endsWith("[") || text.endsWith("]") || text.endsWith("/")

      ) {
      state = true;
    }

    return state;
  }


  public static float defaultFontSize() {
    return 18.0f;
  }


  /**
   * These preference keys are non-final, so reassigning one changes where its list is read and
   * written.
   */
  public static String TEXT_STICKER_KEY = "altextstk";

  public static String TEXT_COLOR_KEY = "altextcolor";


  public static int stickerLimit = 25;


  public static int spacing = 6;

  public static int keyPadding = 15;

  public static int fontSizeSmall = 10;


}
