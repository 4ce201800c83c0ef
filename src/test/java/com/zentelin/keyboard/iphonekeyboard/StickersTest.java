/*
 * Tests the sticker and GIF store in Robolectric. Packs are downloaded from the store's rows or
 * from a pack's detail screen, then checked on disk under the sticker root, through the theme
 * scanner and through the app's content provider. The static helpers storeTab and
 * downloadFromDetail take the walkthrough as an argument, so the same steps serve any test. Each
 * test walks to home, opens the store on a tab, and drives it by view ids and visible pack names.
 * A download counts as finished once the pack's package.json exists, polled with a timeout.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerDetailActivity2;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerContentProvider;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeScanner;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import app.util.StickerManager;

/** The sticker and GIF pack store, the pack detail, my packs and their update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class StickersTest {

    /**
     * A fresh walkthrough per test instance; stop() closes it after each test, whether it failed
     * or not.
     */
    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** Home's sticker button, then the store's tab (0 my packs, 1 stickers, 2 GIFs). */
    static Activity storeTab(AppWalkthrough walkthrough, Activity home, int tab) throws Exception {
        Activity store = walkthrough.open(home, R.id.iv_sticker);
        ((ViewPager) store.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(tab);
        // Waits up to 5 s for the tab's list. The result is not asserted, so a slow list shows up
        // later, when a row is looked for.
        AppWalkthrough.waitUntil(() -> KeyboardHarness.find(store.getWindow().getDecorView(), RecyclerView.class) != null, 5000);
        AppWalkthrough.waitFor(1500);
        AppWalkthrough.screenshot(store, "store-tab-" + tab);
        return store;
    }

    /** The pack's row in the store's list opened in its detail screen, and downloaded there. */
    static Activity downloadFromDetail(AppWalkthrough walkthrough, Activity store, String pack) throws Exception {
        // Taps the ll_container part of the row whose text is the pack name, which opens the
        // detail screen.
        KeyboardHarness.tapItemPart(store.getWindow().getDecorView(), pack, R.id.ll_container);
        // The started intent is picked up and launched by the walkthrough, since Robolectric only
        // records activity starts.
        Activity detail = walkthrough.start(walkthrough.waitForNextActivity(store));
        detail.findViewById(R.id.iv_stk_down).performClick();
        // Done when package.json exists in the pack's folder and the detail screen shows
        // iv_stk_whats, within 20 s.
        assertTrue(AppWalkthrough.waitUntil(() -> new File(StickerManager.getStickerRoot(), pack + "/package.json").exists()
                && detail.findViewById(R.id.iv_stk_whats).isShown(), 20000));
        AppWalkthrough.screenshot(detail, "sticker-detail-" + pack);
        return detail;
    }

    @Test
    public void stickerAndGifPacksDownloadAndTheDetailShowsTheStickers() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity store = storeTab(walkthrough, home, 1);
        Activity detail = downloadFromDetail(walkthrough, store, "Blue");
        RecyclerView stickers = detail.findViewById(R.id.sticker_detail_recyclerview);
        // The Blue pack is expected to list three stickers.
        assertEquals(3, stickers.getAdapter().getItemCount());
        walkthrough.back(detail);
        ((ViewPager) store.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(2);
        AppWalkthrough.waitFor(1500);
        KeyboardHarness.tapItemPart(store.getWindow().getDecorView(), "Wave", R.id.iv_down);
        assertTrue(AppWalkthrough.waitUntil(() -> new File(StickerManager.getStickerRoot(), "Wave/package.json").exists(), 20000));
        // both packs are the keyboard's, their stickers in their own folders
        boolean blue = false;
        // Every loaded pack must have its first sticker file on disk, and the flag records whether
        // Blue is among them.
        for (StickerAddOn pack : ThemeScanner.loadThemes(home)) {
            assertTrue(new File(pack.getStickerPack().getStickers().get(0).getLocalUrl()).exists());
            blue |= pack.getName().equals("Blue");
        }
        assertTrue(blue);
        // Exactly two packs are loaded, so the GIF pack counts as one of them.
        assertEquals(2, ThemeScanner.loadThemes(home).size());
    }

    @Test
    public void packAndOneStickerAreSharedAndThePackAddedToWhatsApp() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity detail = downloadFromDetail(walkthrough, storeTab(walkthrough, home, 1), "Blue");
        // the pack: its icon
        detail.findViewById(R.id.iv_stk_share).performClick();
        Intent shared = walkthrough.nextStartedIntent();
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        // The shared stream is read from the inner intent's EXTRA_STREAM, and it must be a content
        // URI rather than a file path.
        Uri icon = ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", icon.getScheme());
        // one sticker, from its own share screen
        RecyclerView stickers = detail.findViewById(R.id.sticker_detail_recyclerview);
        stickers.getChildAt(0).findViewById(R.id.image).performClick();
        Activity shareOne = walkthrough.start(walkthrough.waitForNextActivity(detail));
        shareOne.findViewById(R.id.share_icon4).performClick();
        // Other intents may be started first, so the poll pulls them until a chooser appears,
        // within 10 s.
        assertTrue(AppWalkthrough.waitUntil(() -> {
            Intent sent = walkthrough.nextStartedIntent();
            return sent != null && Intent.ACTION_CHOOSER.equals(sent.getAction());
        }, 10000));
        // WhatsApp is asked to add the pack, which it reads from the app's provider
        detail.findViewById(R.id.iv_stk_whats).performClick();
        Intent whatsapp = walkthrough.nextStartedIntent();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", whatsapp.getAction());
        String id = whatsapp.getStringExtra("sticker_pack_id");
        // The id sent with the intent must be 101, and the provider queries below use it.
        assertEquals("101", id);
        Uri provider = Uri.parse("content://" + StickerContentProvider.AUTHORITY);
        // Reads the pack's metadata row by that id; its name column must say Blue.
        try (Cursor pack = home.getContentResolver().query(Uri.withAppendedPath(provider, "metadata/" + id), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals("Blue", pack.getString(pack.getColumnIndex(StickerContentProvider.PACK_NAME_COLUMN)));
        }
        try (Cursor files = home.getContentResolver().query(Uri.withAppendedPath(provider, "stickers/" + id), null, null, null, null)) {
            // One row per sticker, three as in the detail list.
            assertEquals(3, files.getCount());
        }
        try (InputStream sticker = home.getContentResolver().openInputStream(
                Uri.withAppendedPath(provider, "stickers_asset/" + id + "/1.webp"))) {
            // Reading a first byte shows that the asset stream opens and is not empty.
            assertTrue(sticker.read() >= 0);
        }
    }

    /** Both sticker packs downloaded from the store's rows; returns the store on my packs. */
    private Activity twoPacksInMyPacks(Activity home) throws Exception {
        Activity store = storeTab(walkthrough, home, 1);
        // Each pack is downloaded from its row's button, and its package.json is waited for before
        // the next one starts.
        for (String pack : new String[] {"Blue", "Red"}) {
            KeyboardHarness.tapItemPart(store.getWindow().getDecorView(), pack, R.id.iv_down);
            assertTrue(AppWalkthrough.waitUntil(() -> new File(StickerManager.getStickerRoot(), pack + "/package.json").exists(), 20000));
        }
        // Leaves the store and reopens it on tab 0, so my packs lists both new packs.
        walkthrough.back(store);
        return storeTab(walkthrough, home, 0);
    }

    @Test
    public void myPacksAreReorderedAndDeleted() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity store = twoPacksInMyPacks(home);
        View page = store.getWindow().getDecorView();
        // iv_edit puts my packs into edit mode, where the rows show their delete parts.
        store.findViewById(R.id.iv_edit).performClick();
        AppWalkthrough.waitFor(300);
        View row = KeyboardHarness.findText(page, "Blue");
        // Climbs from the pack's text to its row, the direct child of the RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        // The name of whichever pack is now in first place.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.sticker_name)).getText().toString();
        // the user drags the first pack below the second
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(
                ((IPhoneStickerHomeActivity) store).ConfigFragment.itemTouchHelper, "mCallback");
        drag.onMove(list, list.getChildViewHolder(list.getChildAt(0)), list.getChildViewHolder(list.getChildAt(1)));
        AppWalkthrough.waitFor(300);
        // the order is kept: my packs opened again lists the dragged pack second
        walkthrough.back(store);
        store = storeTab(walkthrough, home, 0);
        page = store.getWindow().getDecorView();
        store.findViewById(R.id.iv_edit).performClick();
        AppWalkthrough.waitFor(300);
        row = KeyboardHarness.findText(page, first);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // Position 1 means the moved pack is second after my packs is reopened.
        assertEquals(1, ((RecyclerView) row.getParent()).getChildAdapterPosition(row));
        // and the user deletes it
        KeyboardHarness.tapItemPart(page, first, R.id.sticker_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppWalkthrough.waitFor(300);
        // The pack's whole folder must be gone from the sticker root.
        assertFalse(new File(StickerManager.getStickerRoot(), first).exists());
    }

    @Test
    public void updateCheckReplacesAPackWithItsNewerVersion() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        twoPacksInMyPacks(home);
        // my packs asks the download service for the update check
        walkthrough.runStartedService();
        // Passes only when every loaded pack reports version 2.
        assertTrue(AppWalkthrough.waitUntil(() -> {
            for (StickerAddOn pack : ThemeScanner.loadThemes(home)) {
                if (pack.getStickerPack().getVersion() != 2) {
                    return false;
                }
            }
            return true;
        }, 20000));
        StickerAddOn blue = ThemeScanner.loadThemes(home).get(0);
        // After the replacement, the pack's first sticker file exists on disk again.
        assertTrue(new File(blue.getStickerPack().getStickers().get(0).getLocalUrl()).exists());
    }
}
