/*
 * Holds keyboard-wide state in static fields: the current theme item and layout, colour and tint
 * channels, opacity and screen size. It also keeps fixed names of JSON files and archives, and
 * helpers for files, bitmaps and permissions. The two background setters reset the colour channels
 * to 255 and record the screen size. They then delete older images from the app's files directory,
 * write the chosen background there and store its path under keyboard_bg_path in the default
 * shared preferences. Most helpers swallow exceptions, so a failed copy can leave that preference
 * pointing at a missing or stale file.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyboardConfig;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneStyledItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KeyboardAssets {

    public static IPhoneStyledItem currentTheme = null;
    public static IPhoneKeyboardConfig currentLayout = null;
    public static float alphaRatio = (float) 0.66;
    public static float cornerRadius = (float) 10.0;
    public static int defaultAlpha = 50;
    public static int shadowColor = Color.BLACK;
    /**
     * These colour channels and tintAlpha are set back to 255 by both background setters; the
     * other tint fields are not touched here.
     */
    public static int redValue = 255;
    public static int greenValue = 255;
    public static int blueValue = 255;
    public static int alphaValue = 255;
    public static int tintAlpha = 255;
    public static int tintRed = 255;
    public static int tintGreen = 255;
    public static int tintBlue = 255;
    public static int tintValue = 255;
    public static Intent launchIntent = null;
    public static int extraAlpha = 255;
    public static int keyboardOpacity = 70;
    /**
     * Filled from the display metrics each time a background is set.
     */
    public static int screenWidth, screenHeight;
    public static boolean active, enabled = true, loaded;
    public static int maxSize = 50;
    /**
     * Read by copyDrawableBackground as the package in which to look up its bg drawable.
     */
    public static String themeName = null;
    public static String scriptExtension = "php";
    public static final String FUNCTION_NAME = "GetData";
    public static final String PARAMETER_NAME = "IsSpecial";
    public static float soundProgress = 10.0f;

    /**
     * jsonDir and the two font folder names end with a slash, while emojiStickerJson and
     * configurationJson begin with one, so each joins a path without an added separator.
     */
    public static String templatesKey = "templates_key";
    public static String baseUrl = "BASE_URL";
    public static String jsonDir = "json/";
    public static String specialFile = "Special.json";
    public static String mywallFile = "mywall.json";
    public static String gifsFile = "Gifs.json";
    public static String emojiArtFile = "Emoji_Art.json";
    public static String backgroundsFile = "Backgrounds.json";
    public static String keysFile = "Keys.json";
    public static String animatedFile = "Animated.json";
    public static String effectsFile = "Effects.json";
    public static String fancyFile = "Fancy.json";
    public static String stickersFile = "Stickers.json";
    public static String simpleFile = "Simple.json";
    public static String liveFile = "Live.json";
    public static String searchThemeFile = "search_theme.json";
    public static String updateFile = "Update.json";
    public static String newEffectsFile = "NewEffects.json";
    public static String fontsFile = "Fonts.json";
    public static String soundsFile = "Sounds.json";
    public static String sparklesFile = "Sparkles.json";
    public static String animationsFile = "Animations.json";
    public static String fallingsFile = "Fallings.json";
    public static String msgStickersFile = "Msg_Stickers.json";
    public static String languageFontDir = "LanguageFont/";
    public static String stickerFontDir = "StickerFont/";
    public static String patternsZip = "patterns.zip";
    public static String emojiStickerZip = "EmojiSticker.zip";
    public static String emojiStickerJson = "/EmojiSticker.json";
    public static String configurationJson = "/configuration.json";
    public static String textStkFontsFile = "TextStkFonts.json";
    /**
     * Ready-made short messages; some end with emoji written as surrogate-pair escapes.
     */
    public static String[] sampleMessages = {"How are you?\uD83E\uDD14", "Have a good day\uD83D\uDE42", "Happy Birthday\uD83C\uDF82", "Happy Anniversary\uD83D\uDC6B", "Good Luck\uD83D\uDC4D", "Thank You\uD83D\uDE01", "I am fine\uD83D\uDE42", "I am busy.", "I am sorry\uD83D\uDE41", "God bless you\uD83D\uDE4C", "Thanks a lot.", "Good Morning\uD83D\uDE00", "Happy new year\uD83C\uDF89", "What are you doing?", "Are you crazy?\uD83E\uDD23", "Don't do it again\uD83D\uDC4A", "Are you stupid?\uD83E\uDD28", "How dare you?\uD83D\uDE21", "All the best\uD83D\uDC4D", "You are very kind\uD83D\uDE42", "Wait for me..", "Good Night\uD83D\uDE34", "I \u2764\uFE0F You.", "I hate you\uD83D\uDE0F", "It's not possible.", "I'm not single\uD83D\uDC69\u200D\u2764\uFE0F\u200D\uD83D\uDC68", "To me you'r perfect.", "All is well\uD83E\uDD19", "Nothing lasts forever\uD83D\uDE43", "Never stop dreaming.", "Don't disturb me\uD83D\uDE10", "Love is life\uD83D\uDE0D", "Smile and don't worry\uD83D\uDE42", "No pain No gain.", "Just shut up\uD83E\uDD2B", "I'm glad to see you\uD83D\uDE0A", "Talk to you later.", "You are too lazy\uD83D\uDE0F", "I'm hungry", "Worst feeling ever\uD83D\uDE1E", "I miss you!", "You are the best\uD83D\uDE00", "I'm so happy\uD83D\uDE04", "Just chill\uD83E\uDD1F", "I'm in trouble\uD83D\uDE14", "Life is short! enjoy it\uD83D\uDE3A", "Don't waste time\uD83D\uDD51", "Shine like the stars\uD83C\uDF1F", "Will you be my friend?\uD83E\uDD14", "You look awesome\uD83D\uDC4C", "Happy Engagement\uD83D\uDC8D", "Many many happy returns of the day\uD83C\uDF82", "Happy chocolate day\uD83C\uDF6B", "It's party time\uD83C\uDF89", "Merry christmas\uD83C\uDF84", "Happy velentines day", "Congratulations\uD83C\uDF89"};
    /**
     * Read chunk size used by unzip.
     */
    public static int bufferSize = 8192;

    public static void deleteFilesWithExtension(final Context context, final String extension) {
        try {
            String root = context.getFilesDir().getAbsolutePath();
            File folder = new File(root + "/");
            if (folder.exists()) {
                File[] listFile = folder.listFiles();
                // Only the top level of the files directory is scanned; any exception while
                // listing or deleting is ignored.
                for (File f : listFile) {
                    String temp = f.getAbsolutePath();
                    // The extension is the text after the last dot of the full path, compared
                    // without case, so photo.GIF matches gif; a path without a dot compares whole.
                    String[] split = temp.split("\\.");
                    temp = split[split.length - 1];
                    if (temp.equalsIgnoreCase(extension)) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void copyRawBackground(final Context context, final String name, Resources resources, SharedPreferences.Editor editor, final String packageName) {
        // Copies the theme's raw background into the files directory
        String root = context.getFilesDir().getAbsolutePath();
        // The target file name joins the package name, name and .gif, but the resource read below
        // is always the raw resource named bg in that package.
        File image = new File(root + "/" + packageName + name + ".gif");
        // The path is saved and committed before copying, so it is recorded even when the copy
        // fails.
        editor.putString("keyboard_bg_path", context.getFilesDir().getAbsolutePath() + "/" + packageName + name + ".gif");
        editor.commit();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resources.openRawResource(resources.getIdentifier("bg", "raw", packageName + ""));
            out = new FileOutputStream(image.getAbsolutePath());
            // Copy the resource into the file
            byte[] buf = new byte[1024];
            int len;
            // Stops when read returns no bytes or -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            editor.commit();
        } catch (Exception e) {
        } catch (Throwable t) {
            // Errors close the streams before propagating
            try {
                // Reached only for throwables that are not Exceptions; the streams are closed and
                // the throwable rethrown.
                in.close();
                out.close();
            } catch (IOException e) {
            }
            throw t;
        }
    }

    public static void copyDrawableBackground(final Context context, final String name, BitmapFactory.Options options, Resources resources, SharedPreferences.Editor editor, final String packageName) {
        // Copies the theme's drawable background into the files directory
        String root = context.getFilesDir().getAbsolutePath();
        // Writes name.png in the files directory; the bg drawable is looked up in the package
        // named by themeName.
        File image = new File(root + "/" + name + ".png");
        options.inJustDecodeBounds = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resources.openRawResource(resources.getIdentifier("bg", "drawable", themeName + ""));
            out = new FileOutputStream(image.getAbsolutePath());
            // Copy the resource into the file
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            // Commits whatever the caller put in the editor; this method adds nothing to it.
            editor.commit();
        } catch (Exception ignored) {
        } catch (Throwable t) {
            // Errors close the streams before propagating
            try {
                in.close();
                out.close();
            } catch (IOException e) {
            }
            throw t;
        }
    }

    /**
     * Expects options to hold bounds from a decode with inJustDecodeBounds. The factor doubles
     * while the halved size divided by it still exceeds both targets. Example: a 4000x3000 image
     * for 1080x600 gives halves 2000 and 1500. At factor 1, 1500 > 600 and 2000 > 1080, so it
     * becomes 2. At factor 2, 1000 is not above 1080, so 2 is returned. An image within bounds
     * returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > requiredHeight
                    && (halfWidth / inSampleSize) > requiredWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Copies until end of stream; neither stream is closed, so the caller owns both.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[1024];
        for (; ; ) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
        }
    }

    public static float dipToPixels(Resources resources, float dipValue) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Returns a float with 0.5 already added, so truncating to int rounds: 10.3 dip at density
        // 2 gives 21.1, cast to 21.
        return dipValue * metrics.density + 0.5f;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Needs an Activity because the width comes from its window's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static boolean hasStoragePermission(Context context) {
        // From API 33 only the media images permission is checked; older versions need both the
        // write and the read external storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void setBackgroundFromAssets(final Context context, int index) {
        // Old .gif backgrounds are removed first, and the preference is pointed at bg.png before
        // any decoding, so it keeps that path even if decoding fails.
        deleteFilesWithExtension(context, "gif");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        DisplayMetrics displaymetrics1 = context.getResources().getDisplayMetrics();
        screenWidth = displaymetrics1.widthPixels;
        screenHeight = displaymetrics1.heightPixels;
        Log.w("msg", "Path==" + context.getFilesDir().getAbsolutePath() + "/bg.png");
        String root = context.getFilesDir().getAbsolutePath();
        File image = new File(root + "/bg.png");
        editor.putString("keyboard_bg_path", context.getFilesDir().getAbsolutePath() + "/bg.png");
        editor.commit();
        Log.w("msg", "setPhoto==");
        redValue = 255;
        greenValue = 255;
        blueValue = 255;
        alphaValue = 255;
        tintAlpha = 255;
        Bitmap tempBitmap = null;
        OutputStream outStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            AssetManager assets = context.getAssets();
            String name, fileDir = "background/";
            // index selects an entry of the background asset folder listing; an index out of range
            // throws and is swallowed before bg.png is opened for writing.
            name = fileDir + context.getAssets().list("background")[index];
            InputStream boundsIn = assets.open(name);
            // The first pass reads only the bounds and consumes the stream, so the full decode
            // below opens the asset again.
            BitmapFactory.decodeStream(boundsIn, null, options);
            boundsIn.close();
            // The target size is the screen width and the keyboard_height dimension in pixels.
            options.inSampleSize = calculateInSampleSize(options, screenWidth, (int) context.getResources().getDimension(R.dimen.keyboard_height));
            options.inJustDecodeBounds = false;
            tempBitmap = BitmapFactory.decodeStream(assets.open(name), new Rect(0, 0, 0, 0), options);
            outStream = new FileOutputStream(image);
            tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            // Also stores the asset-relative path of the chosen image.
            editor.putString("iv_img_bg", fileDir + context.getAssets().list("background")[index]);
            editor.commit();
        } catch (Exception e) {
        } finally {
            // outStream is still null if a failure came before it was opened; the resulting
            // exception is caught here.
            try {
                outStream.close();
            } catch (Exception e) {
            }
        }
    }

    public static void setBackgroundFromPackage(Context context, final String packageName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            DisplayMetrics displaymetrics1 = context.getResources().getDisplayMetrics();
            screenWidth = displaymetrics1.widthPixels;
            screenHeight = displaymetrics1.heightPixels;
            redValue = 255;
            greenValue = 255;
            blueValue = 255;
            alphaValue = 255;
            tintAlpha = 255;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Throws when no package of that name is installed; the outer catch then skips all
            // file and preference changes.
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName + "");
            // A package without a raw bg gets a still PNG decoded from its bg drawable; one with a
            // raw bg gets both the raw copy as .gif and the drawable as .png.
            if (resources.getIdentifier("bg", "raw", packageName + "") == 0) {
                // Existing .png files are deleted before the new bg.png is written, and .gif files
                // after it, so only the still image remains.
                deleteFilesWithExtension(context, "png");
                editor.putString("keyboard_bg_path", context.getFilesDir().getAbsolutePath() + "/bg.png");
                editor.commit();
                String root = context.getFilesDir().getAbsolutePath();
                File image = new File(root + "/bg.png");
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeResource(resources, resources.getIdentifier("bg", "drawable", packageName + ""), options);
                    // Same two-pass decode as setBackgroundFromAssets, scaled toward the screen
                    // width and keyboard height.
                    options.inSampleSize = calculateInSampleSize(options, screenWidth, (int) context.getResources().getDimension(R.dimen.keyboard_height));
                    options.inJustDecodeBounds = false;
                    resources.getIdentifier("bg", "drawable", packageName + "");
                    Bitmap bmpBackgroundImage = BitmapFactory.decodeResource(resources, resources.getIdentifier("bg", "drawable", packageName + ""), options);
                    bmpBackgroundImage.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
                    editor.commit();
                } catch (Exception ignored) {
                }
                deleteFilesWithExtension(context, "gif");
            } else {
                // Each delete runs just before the copy of the same type, so the gif and png
                // written here both stay.
                deleteFilesWithExtension(context, "gif");
                copyRawBackground(context, "bg", resources, editor, packageName);
                deleteFilesWithExtension(context, "png");
                copyDrawableBackground(context, "bg", options, resources, editor, packageName);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true on success, false on an IOException during extraction and null on any other
     * failure; only a source that cannot be opened throws FileNotFoundException to the caller.
     */
    public static Boolean unzip(String sourceZip, String destFolder) throws FileNotFoundException {
        ZipInputStream fin = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceZip)));
        try {
            byte b[] = new byte[bufferSize];
            String basePath = new File(destFolder, "").getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry ze = null;
            while ((ze = fin.getNextEntry()) != null) {
                String p = ze.getName();
                // Drops the first path segment, so top/img/a.png lands at img/a.png; a name with
                // no slash is kept whole.
                p = p.substring(p.indexOf("/") + 1);
                File file = new File(destFolder, p);
                String filePath = file.getCanonicalPath();
                // Each entry must resolve inside destFolder once made canonical, so an entry like
                // top/../x is refused and the whole extraction returns false.
                if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
                    throw new IOException("Entry outside target folder: " + ze.getName());
                }
                File dir = null;
                if (ze.isDirectory()) {
                    dir = file;
                } else {
                    dir = file.getParentFile();
                }
                // Missing folders are created; if mkdirs fails, the thrown exception makes the
                // method return false.
                if (!dir.isDirectory()) {
                    boolean result = dir.mkdirs();
                    if (!result)
                        throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                // Reads the current entry's data until it ends, in bufferSize chunks.
                while (true) {
                    int n = fin.read(b);
                    if (n == -1)
                        break;
                    fout.write(b, 0, n);
                }
                fout.close();
            }
            try {
                fin.close();
            } catch (IOException ignored) {
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (Throwable t) {
            // Any other failure yields null
            return null;
        }
    }
}
