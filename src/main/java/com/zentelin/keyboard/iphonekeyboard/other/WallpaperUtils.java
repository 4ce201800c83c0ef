/*
 * The animated wallpaper always lives at the same file name in the app's private files directory,
 * and the file may not exist yet.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;

import java.io.File;

/** Where the animated wallpaper the live wallpaper service plays is kept. */
public class WallpaperUtils {
    public static File getGifWallpaperFile(Context context) {
        return new File(context.getFilesDir(), "live_wallpaper.mp4");
    }
}
