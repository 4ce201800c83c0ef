/*
 * Collects the sticker packs found under StickerManager's sticker root: each subfolder is handed
 * to StickerManager.loadPackFromDir, and every pack it returns is kept, in the order listFiles
 * gives.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.StickerManager;

/**
 * The sticker packs installed in the sticker folder, one per subfolder with a readable
 * package.json.
 */
public class ThemeScanner {
    public static List<StickerAddOn> loadThemes(Context context) {
        final List<StickerAddOn> packs = new ArrayList<>();
        final File[] folders = new File(StickerManager.getStickerRootFor(context)).listFiles();
        // listFiles returns null when the root is missing or is not a folder, so the result is
        // then an empty list rather than an error.
        if (folders != null) {
            for (File folder : folders) {
                // Plain files are skipped without being read, and a folder for which
                // loadPackFromDir returns null is dropped.
                final StickerAddOn pack = folder.isDirectory() ? StickerManager.loadPackFromDir(folder) : null;
                if (pack != null) {
                    packs.add(pack);
                }
            }
        }
        return packs;
    }
}
