/*
 * Holds the sticker maker's state in static fields, shared by every screen. init() fetches the
 * default preferences and builds the folder index. loadStickers() rebuilds the whole index from
 * disk, and refreshStickerFolder() updates one pack after its files change. getItemIdForPack()
 * scans file names on disk rather than the index.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import storage.ThemePaths;

/**
 * State shared by the sticker maker: the index of the custom sticker folders under
 * ThemePaths.getStkCustomPath() (one folder a pack, named by its id, "1000" being the user's own
 * pack), the pack and item the editor saves to, and the bitmap the erase tools work on.
 */
public class AppInitializer {
    /** The user's own sticker pack. */
    public static final String CUSTOM_PACK = "1000";

    public static SharedPreferences preferences;
    /** Pack folder id to its sticker files, each as a "file:///" URI, in name order. */
    public static HashMap<String, ArrayList<String>> stickerFolders = new HashMap<>();
    public static int currentPackId;
    public static long currentItemId;

    public static Bitmap currentBitmap;
    public static Bitmap editedBitmap;
    /** 1 once the erase tool has produced editedBitmap. */
    public static int imageEditState;
    public static boolean drawingEnabled;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadStickers(context);
    }

    /** Reads every pack folder; the user's pack is always present, if empty. */
    public static synchronized void loadStickers(Context context) {
        // Filled in a local map and swapped in whole at the end, so readers of stickerFolders
        // never see a half-built index.
        HashMap<String, ArrayList<String>> folders = new HashMap<>();
        // Only directories count as packs; listFiles gives null for a missing or unreadable
        // directory, which leaves just the user's pack.
        File[] packs = new File(ThemePaths.getStkCustomPath()).listFiles(File::isDirectory);
        if (packs != null) {
            for (File pack : packs) {
                folders.put(pack.getName(), listStickers(pack));
            }
        }
        if (!folders.containsKey(CUSTOM_PACK)) {
            folders.put(CUSTOM_PACK, new ArrayList<String>());
        }
        stickerFolders = folders;
    }

    public static synchronized void refreshStickerFolder(String folderId) {
        // Replaces one entry in the current map; a missing folder gives an empty list and does not
        // remove the pack.
        stickerFolders.put(folderId, listStickers(new File(ThemePaths.getStkCustomPath(), folderId)));
    }

    /** After a pack was removed from contents.json: the folders are read again. */
    public static void reloadPack(String packTitle) {
        // A full rescan, so a folder that no longer exists drops out of the index.
        loadStickers(null);
    }

    /** How many files the user's pack holds. */
    public static int getStickerCount() {
        // Before init() the map is empty, so this returns 0.
        ArrayList<String> stickers = stickerFolders.get(CUSTOM_PACK);
        return stickers == null ? 0 : stickers.size();
    }

    /**
     * The next free item id in a pack, inside the pack's block of ids (pack 1000 holds 1001..):
     * one past the largest numeric file name, counted from the pack's id when the names are short.
     */
    public static long getItemIdForPack(int packId) {
        long max = 0;
        File[] files = new File(ThemePaths.getStkCustomPath(), String.valueOf(packId)).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // The extension is cut at the last dot; names that do not parse as a number are
                // skipped by the catch.
                int dot = name.lastIndexOf('.');
                try {
                    max = Math.max(max, Long.parseLong(dot < 0 ? name : name.substring(0, dot)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // Pack 1000 with 1001.png and 1002.png: max 1002, gives 1003. With 1.png and 2.png: max 2
        // < 1000, gives 1000 + 2 + 1 = 1003. An empty pack gives 1001.
        return (max < packId ? packId + max : max) + 1;
    }

    private static ArrayList<String> listStickers(File folder) {
        ArrayList<String> stickers = new ArrayList<>();
        File[] files = folder.listFiles(File::isFile);
        if (files != null) {
            // Files sort by path text, so "10.png" comes before "9.png".
            Arrays.sort(files);
            for (File file : files) {
                stickers.add("file:///" + file.getAbsolutePath());
            }
        }
        return stickers;
    }
}
