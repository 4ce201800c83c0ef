/*
 * Produces typefaces for the keyboard in two ways. loadTypeface keeps one asset font in a shared
 * static cache, guarded by a lock, until resetTypeface clears it. updateKeyboardTypeface
 * recomputes keyboardTypeface on every call from the saved font setting and the current theme. Any
 * failed or unmatched case ends on the system default typeface.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;

import java.io.File;

import storage.ThemeManager;
import storage.ThemePaths;

public class FontLoader {
    public static Typeface currentTypeface = null;
    public static Typeface keyboardTypeface = null;
    public static final Object lock = new Object();

    public static void resetTypeface() {
        currentTypeface = null;
    }

    public static Typeface loadTypeface(Context context, CharSequence keyboardFont) {
        synchronized(lock) {
            // Only the first successful load is kept; later calls return the cached value whatever
            // font they pass, until resetTypeface runs. A failed load leaves it null, so the next
            // call tries again.
            if (currentTypeface == null) {
                try {
                    if (TextUtils.isEmpty(keyboardFont)) {
                        // With no font named, the first entry listed under the themeFonts asset
                        // folder is used; an empty folder leaves the cache null.
                        String[] fonts = context.getAssets().list("themeFonts");
                        if (fonts.length > 0)
                            currentTypeface = Typeface.createFromAsset(context.getAssets(), "themeFonts/" + fonts[0]);
                    } else {
                        currentTypeface = Typeface.createFromAsset(context.getAssets(),
                                keyboardFont.toString());
                    }
                } catch (Exception e) {
                }
            }
        }
        return currentTypeface;
    }
    public static Typeface getKeyboardTypeface(Context context, Typeface currentTypeface) {
        // Recomputed on each call. The parameter hides the static currentTypeface field and is
        // only used when the context is null.
        updateKeyboardTypeface(context, currentTypeface);
        return keyboardTypeface;
    }
    public static void updateKeyboardTypeface(Context appContext, Typeface currentTypeface) {
        if(appContext == null) {
            keyboardTypeface = currentTypeface;
            return;
        }
        String fontName = ThemeSettings.getString(appContext, "cool_font_default");
        // Only when the stored setting equals cool_font_default is the theme's font resolved; any
        // other value falls to the system default at the end.
        if(fontName.equals("cool_font_default")) {
            KeyboardThemeAddOn currentTheme = MyKeyboardApplication.getKeyboardThemeFactory(MyKeyboardApplication.getContext()).currentAddOn();
            String keyboardFont = ThemeSettings.getFontValue(MyKeyboardApplication.getContext(), currentTheme.getId().toString());

            if (currentTheme.subLabel.equals("sdcard")) {
                try {
                    // A theme whose tag path no longer exists is removed from the manager, but the
                    // font lookup below still runs.
                    if (new File(currentTheme.tag).exists() == false) {
                        ThemeManager.getInstance().removeThemeById(currentTheme.id.toString());
                    }
                } catch (Exception e) {
                }
                if (keyboardFont.equals("Default") || keyboardFont.equals("")) {
                    keyboardTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                    return;
                }
                try {
                    // A value that already contains the font folder path is used as a full path;
                    // otherwise it is appended to the theme's tag.
                    if (keyboardFont.contains(ThemePaths.getFontPath()))
                        keyboardTypeface = Typeface.createFromFile(keyboardFont);
                    else
                        keyboardTypeface = Typeface.createFromFile(currentTheme.tag + keyboardFont);
                    return;
                } catch (Exception ex) {
                }
            } else {
                // For Default, themes from another package supply font.ttf from their own assets,
                // while the app's own themes use the system font.
                boolean defaultTheme = currentTheme.getPackageName().equals(MyKeyboardApplication.getContext().getPackageName());
                try {
                    if (!defaultTheme)
                        keyboardTypeface = (keyboardFont.equals("Default")) ? Typeface.createFromAsset(currentTheme.getPackageContext().getAssets(), "font.ttf")
                                : Typeface.createFromFile(keyboardFont);
                    else
                        keyboardTypeface = (keyboardFont.equals("Default")) ? Typeface.defaultFromStyle(Typeface.NORMAL) :
                                Typeface.createFromFile(keyboardFont);
                    return;
                } catch (Exception ex) {
                }
            }
        }
        // Other fonts and failed loads fall back to the default typeface
        keyboardTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    }

}
