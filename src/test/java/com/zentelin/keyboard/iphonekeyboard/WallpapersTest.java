/*
 * Robolectric walk-throughs of the wallpaper screens. An HD wallpaper is downloaded, then saved
 * into the media store, shared and set. A live one is set as the live wallpaper and then played by
 * the wallpaper service at the chosen speed. downloadedWallpaper carries both tests from home to
 * the preview activity: it opens a category dialog from the given list and downloads its first
 * item. It then waits for the file and for the isStart preference to clear before opening that
 * item. MediaStoreStandIn is registered under the media store's authority so that what the app
 * saves lands in cache files the test can read back.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.other.GifPlayer;
import com.zentelin.keyboard.iphonekeyboard.other.WallpaperUtils;
import com.zentelin.keyboard.iphonekeyboard.services_receivers.IPhoneWallPGIFWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Wallpapers: the HD and live lists, a picture saved, shared and set, a video set as the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WallpapersTest {

    /**
     * JUnit builds one test instance per method, so each test gets a new walkthrough.
     */
    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** Home's wallpaper button, a category row of one list, then the first wallpaper downloaded and opened. */
    private Activity downloadedWallpaper(int listId, String name) throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity wallpapers = walkthrough.open(home, R.id.iv_wall);
        RecyclerView list = wallpapers.findViewById(listId);
        // Waits up to 10 s for the list's first rows, then 1.5 s more before the screenshot.
        assertTrue(AppWalkthrough.waitUntil(() -> list.getChildCount() > 0, 10000));
        AppWalkthrough.waitFor(1500);
        AppWalkthrough.screenshot(wallpapers, "wallpapers");
        // The first category row opens a dialog with that category's wallpapers in a grid.
        list.getChildAt(0).performClick();
        AppWalkthrough.waitFor(500);
        Dialog category = ShadowDialog.getLatestDialog();
        RecyclerView grid = category.findViewById(R.id.recyclerView);
        assertTrue(AppWalkthrough.waitUntil(() -> grid.getChildCount() > 0, 10000));
        // Only the first wallpaper is downloaded, and that same first item is opened below.
        grid.getChildAt(0).findViewById(R.id.btn_download).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        File local = new File(prefs.getString("WallaperDataPath", ""), name);
        // Done means the file exists and isStart is false; an unset isStart reads as true here, so
        // it counts as still running.
        assertTrue(AppWalkthrough.waitUntil(() -> local.exists() && !prefs.getBoolean("isStart", true), 20000));
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(category.getWindow().getDecorView(), "wallpaper-category");
        // With the file in place, tapping the image opens the preview, which is waited for and
        // started.
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        return walkthrough.start(walkthrough.waitForNextActivity(wallpapers));
    }

    /** The device's media store: each inserted picture a file, named by its display name. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Display name to the cache file openFile handed out for it; a later insert with the same
         * name replaces the entry once its file is opened.
         */
        final Map<String, File> saved = new HashMap<>();
        /**
         * Names in insert order; a name's index is the row id put into its URI.
         */
        final List<String> names = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // The returned URI ends in that index: the first insert gets id 0, the second 1.
            return ContentUris.withAppendedId(uri, names.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id in the URI names the file, media-0 for the first insert, in the cache folder;
            // an id never inserted makes names.get throw.
            File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
            saved.put(names.get((int) ContentUris.parseId(uri)), file);
            // parseMode turns the mode string, such as "w", into the open flags for the file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void hdWallpaperIsDownloadedSavedSharedAndSet() throws Exception {
        // blue.png is the file the first HD wallpaper must download to.
        Activity preview = downloadedWallpaper(R.id.themes_hd, "blue.png");
        AppWalkthrough.waitFor(1000);
        AppWalkthrough.screenshot(preview, "wallpaper-preview");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preview);
        // the device's media store keeps what the app saves in DCIM
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        preview.findViewById(R.id.saveWallpaperBtn).performClick();
        // Within 10 s the save must have inserted a picture named blue and written bytes into its
        // file; decoding that file as a bitmap then shows it is an image.
        assertTrue(AppWalkthrough.waitUntil(() -> media.saved.containsKey("blue") && media.saved.get("blue").length() > 0, 10000));
        assertNotNull(BitmapFactory.decodeFile(media.saved.get("blue").getPath()));
        preview.findViewById(R.id.shareWallpaperBtn).performClick();
        // Sharing starts a chooser whose wrapped intent carries the picture as EXTRA_STREAM.
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertNotNull(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        preview.findViewById(R.id.setWallpaperBtn).performClick();
        // Setting starts an activity for result; the intent it wraps asks to attach data given by
        // a content: URI.
        Intent set = shadowOf(preview).getNextStartedActivityForResult().intent;
        Intent attach = set.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
    }

    @Test
    public void liveWallpaperSetFromItsPreviewIsPlayedByTheServiceAtTheChosenSpeed() throws Exception {
        // wave.mp4 is the file the first live wallpaper must download to.
        Activity preview = downloadedWallpaper(R.id.themes_live, "wave.mp4");
        AppWalkthrough.screenshot(preview, "live-wallpaper-preview");
        // Fast is chosen before setting, which the last assert sees as a speed of 1.1.
        preview.findViewById(R.id.fastWallpaperBtn).performClick();
        preview.findViewById(R.id.setWallpaperBtn).performClick();
        Intent set = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", set.getAction());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preview);
        // The file the wallpaper plays must hold exactly the downloaded video's bytes.
        File played = WallpaperUtils.getGifWallpaperFile(preview);
        assertArrayEquals(Files.readAllBytes(new File(prefs.getString("WallaperDataPath", ""), "wave.mp4").toPath()),
                Files.readAllBytes(played.toPath()));
        // Android shows the chosen service's engine; the host's decoder knows the video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        IPhoneWallPGIFWallpaperService service = Robolectric.buildService(IPhoneWallPGIFWallpaperService.class).create().get();
        IPhoneWallPGIFWallpaperService.GifEngine engine = (IPhoneWallPGIFWallpaperService.GifEngine) service.onCreateEngine();
        // Surface first, then visibility: the order in which Android calls an engine that is being
        // shown.
        engine.onSurfaceCreated(new SurfaceView(preview).getHolder());
        engine.onVisibilityChanged(true);
        // GifPlayer keeps its player and its speed in static fields, read here by reflection.
        MediaPlayer player = ReflectionHelpers.getStaticField(GifPlayer.class, "player");
        // The player's source must be the played file's content URI from AppUtils.getFileUri.
        assertEquals(DataSource.toDataSource(preview, app.util.AppUtils.getFileUri(preview, preview.getPackageName(), played)),
                shadowOf(player).getDataSource());
        // Must be within 0.001 of 1.1, the speed the fast button chose.
        assertEquals(1.1f, (float) ReflectionHelpers.getStaticField(GifPlayer.class, "speed"), 0.001f);
    }
}
