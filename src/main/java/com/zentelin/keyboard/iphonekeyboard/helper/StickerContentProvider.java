/*
 * Content provider that serves sticker packs, parsed from a contents.json file, as cursors and
 * read-only files. Packs are loaded lazily by getStickerPacks from the ThemePaths sticker
 * directory, or eagerly by initialize, and are cached in stickerPacks. Each pack's tray icon and
 * item ids are then registered as exact paths in the shared static uriMatcher, which query,
 * getType and openFile use to dispatch metadata, sticker-list and asset URIs. onCreate registers
 * the startup patterns through validateAuthority. openFile resolves files under stickersDirectory,
 * which only initialize sets.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentelin.keyboard.iphonekeyboard.models.WallpaperItem;
import com.zentelin.keyboard.iphonekeyboard.models.WallpaperPack;
import com.zentelin.keyboard.iphonekeyboard.other.StickerJsonParser;

import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * After getting its instance, call {@link #initialize(String)} to pass in the directory where images are placed
 */
@SuppressLint("NewApi")
public class StickerContentProvider extends ContentProvider {
    /**
     * Match codes that uriMatcher returns and that query, getType and openFile switch on.
     */
    public static final int CODE_METADATA = 1;
    public static final int CODE_METADATA_ITEM = 2;
    public static final int CODE_STICKERS = 3;
    public static final int CODE_ASSET_FILE = 4;
    public static final int CODE_ASSET_TRAY = 5;
    /**
     * Column names for the cursors built by buildPackCursor and queryStickers.
     */
    public static final String STICKER_FILE_NAME_COLUMN = "sticker_file_name";
    public static final String STICKER_EMOJI_COLUMN = "sticker_emoji";
    public static final String CONTENTS_FILE_NAME = "contents.json";
    /**
     * validateAuthority requires the active authority, set from this value, to begin with the
     * app's package name.
     */
    public static final String AUTHORITY = "com.zentelin.keyboard.iphonekeyboard.stickercontentprovider";
    public static final String STICKERS_PATH = "stickers";
    public static final String STICKERS_ASSET_PATH = "stickers_asset";
    public static final String METADATA_PATH = "metadata";
    public static final String PACK_IDENTIFIER_COLUMN = "sticker_pack_identifier";
    public static final String PACK_NAME_COLUMN = "sticker_pack_name";
    public static final String PACK_PUBLISHER_COLUMN = "sticker_pack_publisher";
    public static final String PACK_ICON_COLUMN = "sticker_pack_icon";
    public static final String PLAY_STORE_LINK_COLUMN = "android_play_store_link";
    public static final String IOS_APP_LINK_COLUMN = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL_COLUMN = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE_COLUMN = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_COLUMN = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_COLUMN = "sticker_pack_license_agreement_website";
    public static final String ANIMATED_PACK_COLUMN = "animated_sticker_pack";
    public static final String IMAGE_DATA_VERSION_COLUMN = "image_data_version";
    /**
     * Set in onCreate to the provider the system created, so other code can reach it, for example
     * to call initialize.
     */
    public static StickerContentProvider instance;
    /**
     * Cache of parsed packs. Null means not yet loaded, and getStickerPacks fills it on first use.
     */
    public List<WallpaperPack> stickerPacks;
    /**
     * Static, so the matcher is shared by every instance. initialize replaces it, while the other
     * registration methods only add to it.
     */
    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public String authority;
    public String stickersDirectory;
    public static android.net.Uri metadataUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                                                            .authority(AUTHORITY).appendPath(METADATA_PATH).build();

    public StickerContentProvider() { }

    /**
     * Adds the fixed patterns, plus one exact path per pack icon and per sticker, to the existing
     * matcher without clearing earlier entries. It loads packs first if they are not cached.
     */
    public void updateUriMatcher(){
        authority = AUTHORITY;
        uriMatcher.addURI(authority, METADATA_PATH, CODE_METADATA);
        uriMatcher.addURI(authority, METADATA_PATH + "/*", CODE_METADATA_ITEM);
        uriMatcher.addURI(authority, STICKERS_PATH + "/*", CODE_STICKERS);
        List<WallpaperPack> packs = getStickerPacks();
        for (WallpaperPack pack : packs) {
            // Asset paths are literal, so only names listed in contents.json match. For example,
            // pack id cats with icon tray.png registers stickers_asset/cats/tray.png.
            uriMatcher.addURI(authority, STICKERS_ASSET_PATH + "/" + pack.id + "/" + pack.iconUrl, CODE_ASSET_TRAY);
            for (WallpaperItem sticker : pack.getItems()) {
                String stickerName = sticker.id;
                uriMatcher.addURI(authority, STICKERS_ASSET_PATH + "/" + pack.id + "/" + stickerName, CODE_ASSET_FILE);
            }
        }
    }

    @Nullable
    public final AssetFileDescriptor openAssetFd(@NonNull Uri uri, @NonNull AssetManager am, @NonNull String fileName, @NonNull String identifier) {
        try {
            return am.openFd(identifier + "/" + fileName);
        } catch (IOException e) {
            Objects.requireNonNull(getContext());
            Log.e(getContext().getPackageName(), "IOException when getting asset file, uri:" + uri, e);
            return null;
        }
    }

    /**
     * Returns a one-row cursor for the pack whose id equals the last path segment. If no pack
     * matches, it returns an empty cursor with the same columns.
     */
    public Cursor queryPackMetadata(@NonNull Uri uri) {
        final String packIdentifier = uri.getLastPathSegment();
        List<WallpaperPack> packs = getStickerPacks();
        for (WallpaperPack pack : packs) {
            if (packIdentifier.equals(pack.id)) {
                return buildPackCursor(uri, Collections.singletonList(pack));
            }
        }
        return buildPackCursor(uri, new ArrayList<>());
    }

    @Nullable
    public final AssetFileDescriptor openAssetFileDescriptor(Uri uri) throws IllegalArgumentException {
        Objects.requireNonNull(getContext());
        AssetManager am = getContext().getAssets();
        final List<String> pathSegments = uri.getPathSegments();
        // The three segments are the path prefix, the pack id and the file name.
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
        }
        String fileName = pathSegments.get(pathSegments.size() - 1);
        final String identifier = pathSegments.get(pathSegments.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }
        //making sure the file that is trying to be fetched is in the list of stickers.
        List<WallpaperPack> packs = getStickerPacks();
        for (WallpaperPack pack : packs) {
            if (identifier.equals(pack.id)) {
                if (fileName.equals(pack.iconUrl)) {
                    return openAssetFd(uri, am, fileName, identifier);
                } else {
                    for (WallpaperItem sticker : pack.getItems()) {
                        if (fileName.equals(sticker.id)) {
                            return openAssetFd(uri, am, fileName, identifier);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Returns every cached pack, one row each.
     */
    public final Cursor queryAllPacks(@NonNull Uri uri) {
        return buildPackCursor(uri, getStickerPacks());
    }

    @NonNull
    public final Cursor buildPackCursor(@NonNull Uri uri, @NonNull List<WallpaperPack> packs) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{PACK_IDENTIFIER_COLUMN, PACK_NAME_COLUMN, PACK_PUBLISHER_COLUMN, PACK_ICON_COLUMN, PLAY_STORE_LINK_COLUMN, IOS_APP_LINK_COLUMN, PUBLISHER_EMAIL_COLUMN, PUBLISHER_WEBSITE_COLUMN, PRIVACY_POLICY_COLUMN, LICENSE_AGREEMENT_COLUMN, ANIMATED_PACK_COLUMN, IMAGE_DATA_VERSION_COLUMN});
        // One timestamp is shared by all rows of this call and stored as image_data_version, so
        // its value changes on every query.
        final String packIdentifier = Long.toString(System.currentTimeMillis());
        for (WallpaperPack pack : packs) {
            final MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(pack.id);
            row.add(pack.title);
            row.add(pack.subtitle);
            row.add(pack.iconUrl);
            row.add(pack.tag);
            row.add(pack.description);
            row.add(pack.bannerUrl);
            row.add(pack.shareUrl);
            row.add(pack.backgroundUrl);
            row.add(pack.packageName);
            row.add(pack.hidden ? 1 : 0);
            row.add(packIdentifier);
        }
        Objects.requireNonNull(getContext());
        // Lets observers registered on this uri be notified of changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public List<WallpaperPack> getStickerPacks(){
        if (stickerPacks == null) {
            try {
                if (!ThemePaths.getStickerPath().equals(null)) {
                    loadContents(ThemePaths.getStickerPath());
                } else {
                    stickerPacks = new ArrayList<>();
                }
            } catch (Exception e) {
                Log.v("asfhh", e.getMessage());
                stickerPacks = new ArrayList<>();
            }
        }
        return stickerPacks;
    }
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Pack and sticker-list URIs get cursor MIME types. Icons are reported as image/png and
        // stickers as image/webp whatever their real format, and unknown URIs throw.
        final int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case CODE_METADATA:
                return "vnd.android.cursor.dir/vnd.com.ios.keyboard.iphonekeyboard.stickercontentprovider.metadata";
            case CODE_METADATA_ITEM:
                return "vnd.android.cursor.item/vnd.com.ios.keyboard.iphonekeyboard.stickercontentprovider.metadata";
            case CODE_STICKERS:
                return "vnd.android.cursor.dir/vnd.com.ios.keyboard.iphonekeyboard.stickercontentprovider.stickers";
            case CODE_ASSET_FILE:
                return "image/webp";
            case CODE_ASSET_TRAY:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @NonNull
    public final Cursor queryStickers(@NonNull Uri uri) {
        final String identifier = uri.getLastPathSegment();
        final MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_COLUMN, STICKER_EMOJI_COLUMN});
        List<WallpaperPack> packs = getStickerPacks();
        for (WallpaperPack pack : packs) {
            if (identifier.equals(pack.id)) {
                for (WallpaperItem sticker : pack.getItems()) {
                    cursor.addRow(new Object[] {sticker.id, TextUtils.join(",", sticker.urls)});
                }
            }
        }
        Objects.requireNonNull(getContext());
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final synchronized void loadContents(String contentDirectory) {
        try (FileInputStream contentsInputStream = new FileInputStream(new File(contentDirectory, CONTENTS_FILE_NAME))) {
            stickerPacks = StickerJsonParser.parse(contentsInputStream);
        } catch (IOException | IllegalStateException e) {
            throw new RuntimeException(CONTENTS_FILE_NAME + " file has some issues: " + e.getMessage(), e);
        }
    }
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }
    /**
     * Points the provider at a new directory. It reloads the packs, then builds a fresh matcher
     * with the fixed patterns plus that directory's assets, and returns the first pack or null.
     */
    public WallpaperPack initialize(String contentDirectory){
        stickersDirectory = contentDirectory;
        if (stickerPacks != null) {
            // Empties the existing list in place, so any caller still holding the list returned
            // earlier sees it empty.
            stickerPacks.clear();
        }
        // Unlike getStickerPacks, a bad contents.json makes this call throw instead of falling
        // back to an empty list.
        loadContents(contentDirectory);
        // A new matcher drops the asset patterns registered for the previous directory's packs.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, METADATA_PATH, CODE_METADATA);
        uriMatcher.addURI(authority, METADATA_PATH + "/*", CODE_METADATA_ITEM);
        uriMatcher.addURI(authority, STICKERS_PATH + "/*", CODE_STICKERS);
        try {
            List<WallpaperPack> packs = getStickerPacks();
            for (WallpaperPack pack : packs) {
                uriMatcher.addURI(authority, STICKERS_ASSET_PATH + "/" + pack.id + "/" + pack.iconUrl, CODE_ASSET_TRAY);
                for (WallpaperItem sticker : pack.getItems()) {
                    uriMatcher.addURI(authority, STICKERS_ASSET_PATH + "/" + pack.id + "/" + sticker.id, CODE_ASSET_FILE);
                }
            }
            // get(0) on an empty pack list throws, and the catch turns that into null.
            return stickerPacks.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the authority prefix, then adds the fixed and per-pack patterns to the static
     * matcher. Reading packs through getStickerPacks triggers the lazy load from ThemePaths at
     * startup.
     */
    public final void validateAuthority() {
        if (!authority.startsWith(Objects.requireNonNull(getContext()).getPackageName())) {
            throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }
        uriMatcher.addURI(AUTHORITY, METADATA_PATH, CODE_METADATA);
        uriMatcher.addURI(AUTHORITY, METADATA_PATH + "/*", CODE_METADATA_ITEM);
        uriMatcher.addURI(AUTHORITY, STICKERS_PATH + "/*", CODE_STICKERS);
        // each pack's assets are registered here
        Iterator<WallpaperPack> iterator = getStickerPacks().iterator();
        while (iterator.hasNext()) {
            WallpaperPack pack = iterator.next();
            String path = STICKERS_ASSET_PATH + "/" + pack.id + "/" + pack.iconUrl;
            uriMatcher.addURI(AUTHORITY, path, CODE_ASSET_TRAY);
            System.out.println(
                    "StickerContentProvider.updateMatcher pathTray : " + path);
            for (WallpaperItem sticker : pack.getItems()) {
                uriMatcher.addURI(AUTHORITY, STICKERS_ASSET_PATH + "/" + pack.id + "/" + sticker.id, CODE_ASSET_FILE);
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onCreate() {
        instance = this;
        // authority must be set before validateAuthority, which reads it.
        authority = AUTHORITY;
        validateAuthority();
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        final int matchCode = uriMatcher.match(uri);
        if (matchCode != CODE_ASSET_FILE &&
                matchCode != CODE_ASSET_TRAY) {
            return null;
        }
        Objects.requireNonNull(getContext());
        AssetManager am = getContext().getAssets();
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
        }
        String fileName = pathSegments.get(pathSegments.size() - 1);
        final String identifier = pathSegments.get(pathSegments.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }
        List<WallpaperPack> packs = getStickerPacks();
        for (WallpaperPack pack : packs) {
            if (identifier.equals(pack.id)) {
                if (fileName.equals(pack.iconUrl)) {
                    return ParcelFileDescriptor.open(new File(stickersDirectory + File.separator + identifier + File.separator + fileName), ParcelFileDescriptor.MODE_READ_ONLY);
                } else {
                    for (WallpaperItem sticker : pack.getItems()) {
                        if (fileName.equals(sticker.id)) {
                            return ParcelFileDescriptor.open(
                                    new File(stickersDirectory + File.separator + identifier + File.separator + fileName),
                                    ParcelFileDescriptor.MODE_READ_ONLY);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Dispatches metadata, single-pack and sticker-list URIs to their builders. Anything else,
        // including asset paths, throws.
        final int code = uriMatcher.match(uri);
        if (code == CODE_METADATA) {
            return queryAllPacks(uri);
        } else if (code == CODE_METADATA_ITEM) {
            return queryPackMetadata(uri);
        } else if (code == CODE_STICKERS) {
            return queryStickers(uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like insert and delete, updates are refused, so the provider is read-only.
        throw new UnsupportedOperationException("Not supported");
    }
}
