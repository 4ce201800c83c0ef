/*
 * Drives the keyboard service in Robolectric through its panels and checks what each one commits
 * into a field, saves in preferences or sends through a chooser. Most tests start from
 * tryOutField, which walks the app to its home screen, enables the keyboard and shows it on the
 * try-out field. They then reach a panel by a key tap, a strip word or a menu item through
 * KeyboardHarness. The quick text panel is a tabbed pager with a second tabbed pager inside some
 * pages, so panelPage selects tabs and shownPage picks the page on screen by its left edge. The
 * home field is set before any test reads the clipboard, preferences or settings through it.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.Key;
import com.google.android.material.tabs.TabLayout;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneQuickTextPagerView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.helper.EmojiStickerDatabase;
import com.zentelin.keyboard.iphonekeyboard.models.TextQuad;

import app.adapters.GifAdapter;
import app.util.KeyboardPrefs;
import app.util.StickerManager;
import storage.ThemePaths;
import app.util.ThemeSettings;

/** The keyboard's panels, each opened from its own key, strip button or menu item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class PanelsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own walkthrough, and stop()
     * ends it afterwards.
     */
    private final AppWalkthrough walkthrough = new AppWalkthrough();
    /**
     * Set by tryOutField, or directly by the sticker pack test. It is the Context for the
     * clipboard service, the default preferences and ThemeSettings reads, so those reads need it
     * set first.
     */
    private Activity home;

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the walkthrough is stopped even when an
        // assertion throws midway.
        walkthrough.stop();
    }

    /** The keyboard shown on home's try-out field. */
    private EditText tryOutField() throws Exception {
        // Order matters: the keyboard is enabled, home is reached, show_keyboard is pressed, then
        // the harness shows the keyboard on input_text. The returned field is where the tests read
        // committed text.
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        home.findViewById(R.id.show_keyboard).performClick();
        EditText field = home.findViewById(R.id.input_text);
        KeyboardHarness.show(field);
        return field;
    }

    /** The quick text panel's root tab (emoji 0, stickers 1, GIFs 2, emoji art 3, kaomoji 4) and its sub tab. */
    private View panelPage(int rootTab, int subTab) {
        // Reached through the running service's keyboard switcher. Every caller taps the emoji key
        // first, which opens this panel.
        IPhoneQuickTextPagerView panel = KeyboardHarness.ime.mKeyboardSwitcher.quickTextPagerView;
        TabLayout root = panel.findViewById(R.id.tl_quick_text_dark);
        // TabLayout.getTabAt returns null for an index past the tab count, so a wrong rootTab
        // fails here with a NullPointerException.
        root.getTabAt(rootTab).select();
        // The pause lets the selection and the frames after it run before the visible page is
        // looked up.
        AppWalkthrough.waitFor(800);
        View page = shownPage(panel.findViewById(R.id.quick_text_keyboards_pager));
        TabLayout sub = page.findViewById(R.id.tl_sub_quick_text);
        // A negative subTab, or a page with no sub tabs, returns the root page itself. Callers
        // pass -1 when they need the root page's own buttons or its inner pager.
        if (sub != null && subTab >= 0) {
            sub.getTabAt(subTab).select();
            AppWalkthrough.waitFor(800);
            // The sub page is found the same way in the root page's inner pager, so the result is
            // the visible page two levels down.
            return shownPage(page.findViewById(R.id.quick_text_sub_keyboards_pager));
        }
        return page;
    }

    /** The page a pager shows (its scroll moves only as frames are drawn). */
    private static View shownPage(ViewPager pager) {
        // Falls back to the first child when no child lines up with the current item.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child index is not relied on. The page is found by its left edge, since item n
            // is laid out at n times the pager width plus the page margin. With a 360-pixel pager,
            // no margin and item 2 current, the child at left 720 is chosen.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                page = pager.getChildAt(i);
            }
        }
        // When several children match, the last one in child order is returned. This happens, for
        // example, when the width and every left are zero before layout.
        return page;
    }

    @Test
    public void emojiAndKaomojiAreCommittedAndTheEmojiRemembered() throws Exception {
        EditText field = tryOutField();
        KeyboardHarness.tap(Key.CODE_EMOJI);
        // Root tab 0 is emoji. The emoji is looked for on sub tab 1, and sub tab 0 is where the
        // recent ones are checked after the panel is reopened.
        View smileys = panelPage(0, 1);
        KeyboardHarness.screenshot("panel-emoji");
        View grin = KeyboardHarness.findText(smileys, "\ud83d\ude00");
        assertNotNull(grin);
        // The field is empty before this tap, so after it the field must hold exactly the tapped
        // emoji.
        grin.performClick();
        assertEquals("\ud83d\ude00", field.getText().toString());
        // the panel opened again keeps it among the recent emoji
        KeyboardHarness.ime.mKeyboardSwitcher.quickTextPagerView.findViewById(R.id.quick_keys_popup_close).performClick();
        KeyboardHarness.tap(Key.CODE_EMOJI);
        assertNotNull(KeyboardHarness.findText(panelPage(0, 0), "\ud83d\ude00"));
        // Root tab 4 is kaomoji.
        View kaomoji = panelPage(4, 0);
        KeyboardHarness.screenshot("panel-kaomoji");
        // findViewById returns the first flow_item in the page's tree, which the test takes as its
        // first kaomoji.
        TextView firstKaomoji = kaomoji.findViewById(R.id.flow_item);
        firstKaomoji.performClick();
        // Commits append, so the field is the emoji followed by the kaomoji's text.
        assertEquals("\ud83d\ude00" + firstKaomoji.getText(), field.getText().toString());
        // one with commas in it is remembered whole among the recent kaomoji
        KeyboardHarness.findText(kaomoji, "(,,>\ufe4f<,,)").performClick();
        KeyboardHarness.ime.mKeyboardSwitcher.quickTextPagerView.findViewById(R.id.quick_keys_popup_close).performClick();
        KeyboardHarness.tap(Key.CODE_EMOJI);
        assertNotNull(KeyboardHarness.findText(panelPage(4, 0), "(,,>\ufe4f<,,)"));
    }

    @Test
    public void selectorSelectsAllAndCopiesWhichTheClipboardPanelKeeps() throws Exception {
        EditText field = tryOutField();
        // The typed word is the field's only text, so select all and copy must put exactly "hello"
        // on the clipboard.
        KeyboardHarness.type("hello");
        KeyboardHarness.openMenuItem("Selector");
        KeyboardHarness.screenshot("panel-selector");
        // Menu items open their page in the switcher's settingPageContainer. The clipboard, height
        // and suggestion tests read the same container.
        View page = KeyboardHarness.ime.mKeyboardSwitcher.settingPageContainer;
        page.findViewById(R.id.ll_select_all).performClick();
        page.findViewById(R.id.ll_copy).performClick();
        // The short wait lets the copy reach the system clipboard and the keyboard's saved list
        // before either is read.
        AppWalkthrough.waitFor(200);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Besides the system clipboard, the keyboard's own saved list must hold the copy at its
        // first position.
        assertEquals("hello", ThemeSettings.getClipboardItems(home).get(0));
    }

    @Test
    public void textCopiedElsewhereIsPastedFromTheClipboardPanel() throws Exception {
        EditText field = tryOutField();
        // the user copies a text in another app
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the Clipboard page opens, which is where the test then looks for
        // it.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "see you at 6"));
        KeyboardHarness.openMenuItem("Clipboard");
        KeyboardHarness.screenshot("panel-clipboard");
        View page = KeyboardHarness.ime.mKeyboardSwitcher.settingPageContainer;
        // The row is found by its text and two of its parts are tapped in turn: the group row,
        // then its paste button. The field was empty, so afterwards it holds only the pasted text.
        KeyboardHarness.tapItemPart(page, "see you at 6", R.id.item_clipboard_group_parent);
        KeyboardHarness.tapItemPart(page, "see you at 6", R.id.item_paste);
        assertEquals("see you at 6", field.getText().toString());
    }

    @Test
    public void resizeSavesTheDraggedKeyboardHeight() throws Exception {
        tryOutField();
        KeyboardHarness.openMenuItem("Height");
        KeyboardHarness.screenshot("panel-resize");
        View bar = KeyboardHarness.ime.mKeyboardSwitcher.settingPageContainer.findViewById(R.id.resize_bar);
        // The drag goes from (10, 10) to (10, -20) in the bar's coordinates, 30 pixels upwards
        // past its top edge. This makes the keyboard taller, so the saved height ratio must exceed
        // 1.
        AppWalkthrough.drag(bar, 10, 10, 10, -20);
        assertTrue(ThemeSettings.getKeyboardHeightRatio(home) > 1f);
    }

    @Test
    public void menuTogglesSuggestionsOff() throws Exception {
        tryOutField();
        KeyboardHarness.type("hel");
        // With "hel" typed the strip offers "hello". This proves suggestions are on before the
        // toggle.
        assertNotNull(KeyboardHarness.findText(KeyboardHarness.ime.mKeyboardSwitcher.suggestionStripView, "hello"));
        KeyboardHarness.openMenuItem("Suggestion");
        // The setting page is closed through onClose before typing again. The next letter makes
        // "hell", and for it the strip must no longer offer "hello".
        KeyboardHarness.ime.mKeyboardSwitcher.settingPageContainer.onClose();
        KeyboardHarness.type("l");
        assertNull(KeyboardHarness.findText(KeyboardHarness.ime.mKeyboardSwitcher.suggestionStripView, "hello"));
    }

    @Test
    public void textStickerOfATypedSentenceIsSent() throws Exception {
        tryOutField();
        KeyboardHarness.type("hi");
        // The sentence end is typed from the symbol layout, giving "hi!". That finished sentence
        // is what the strip offers text stickers for.
        KeyboardHarness.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        KeyboardHarness.type("!");
        AppWalkthrough.waitFor(300);
        KeyboardHarness.screenshot("text-sticker-offer");
        View sticker = null;
        // The offer can sit in any window the harness lists. Every window is searched, and the
        // last one holding mtvTxtStk wins.
        for (View window : KeyboardHarness.windows()) {
            View found = window.findViewById(R.id.mtvTxtStk);
            sticker = found != null ? found : sticker;
        }
        assertNotNull("no text sticker offered", sticker);
        ((View) sticker.getParent()).performClick();
        assertSentThroughChooser();
    }

    /** The text stickers the strip offers for a sentence. */
    private static int offeredTextStickers(String sentenceEnd) {
        // Only the sentence end is typed here. The caller must already have typed a sentence and
        // switched to the symbol layout.
        KeyboardHarness.type(sentenceEnd);
        AppWalkthrough.waitFor(300);
        RecyclerView offered = null;
        for (View window : KeyboardHarness.windows()) {
            // The last window holding rv_txt_stk wins. The count comes from the adapter, so
            // stickers scrolled out of view still count.
            offered = window.findViewById(R.id.rv_txt_stk) != null ? window.findViewById(R.id.rv_txt_stk) : offered;
        }
        assertNotNull("no text sticker offered", offered);
        return offered.getAdapter().getItemCount();
    }

    @Test
    public void textStickerFontDownloadedAndColourRemovedChangeTheOffer() throws Exception {
        tryOutField();
        KeyboardHarness.type("hi");
        KeyboardHarness.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        // Both counts are read from the default shared preferences before anything changes. They
        // are the baseline for the two offers compared below.
        int colours = KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_COLOR_KEY, PreferenceManager.getDefaultSharedPreferences(home)).size();
        int fontCount = KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_STICKER_KEY, PreferenceManager.getDefaultSharedPreferences(home)).size();
        // one sticker for each chosen colour in each chosen font
        assertEquals(colours * fontCount, offeredTextStickers("!"));
        View fonts = null;
        for (View window : KeyboardHarness.windows()) {
            fonts = window.findViewById(R.id.iv_fonts) != null ? window.findViewById(R.id.iv_fonts) : fonts;
        }
        // The fonts button sits beside the offer found above, in the same windows.
        fonts.performClick();
        // The font list is the next screen the app asked to start. The walkthrough starts it as an
        // activity.
        Activity fontList = walkthrough.start(walkthrough.nextAppStartedScreen());
        RecyclerView rows = fontList.findViewById(R.id.rv_tsfonts);
        assertTrue(AppWalkthrough.waitUntil(() -> rows.getChildCount() > 0, 10000));
        rows.getChildAt(0).performClick();
        // Tapping the first row downloads a font. Its file name appearing in TEXT_STICKER_KEY,
        // within 10 seconds, shows fontCount has grown by 1.
        assertTrue(AppWalkthrough.waitUntil(() -> KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_STICKER_KEY,
                PreferenceManager.getDefaultSharedPreferences(home)).contains("Blue.ttf"), 10000));
        AppWalkthrough.screenshot(fontList, "text-sticker-fonts");
        Activity colourList = walkthrough.open(fontList, R.id.iv_edit_color);
        ((RecyclerView) colourList.findViewById(R.id.rv_tsColor)).getChildAt(0).findViewById(R.id.iv_remove_clr).performClick();
        AppWalkthrough.screenshot(colourList, "text-sticker-colours");
        walkthrough.back(colourList);
        walkthrough.back(fontList);
        // The keyboard is shown again and switched to symbols, because offeredTextStickers types
        // only the sentence end.
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        KeyboardHarness.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        // For example, 4 colours and 2 fonts first give 8 stickers. After one font is added and
        // one colour removed, 3 × 3 = 9 are expected.
        assertEquals((colours - 1) * (fontCount + 1), offeredTextStickers("!"));
    }

    @Test
    public void emojiArtDownloadedAndSharedIsSentFromTheKeyboardBesideTheUsersOwnArt() throws Exception {
        EditText field = tryOutField();
        Activity store = walkthrough.open(home, R.id.iv_emojiArt);
        RecyclerView grid = store.findViewById(R.id.emojiart_grid);
        // The store's grid is awaited for up to 10 seconds before its first preview is tapped.
        assertTrue(AppWalkthrough.waitUntil(() -> grid.getChildCount() > 0, 10000));
        grid.getChildAt(0).findViewById(R.id.img_preview).performClick();
        // Tapping a preview starts the detail screen. waitForNextActivity(store) takes that intent
        // so the walkthrough can start it.
        Activity detail = walkthrough.start(walkthrough.waitForNextActivity(store));
        TextView download = detail.findViewById(R.id.button_download);
        download.performClick();
        // The download button's text becoming Done marks the end of the download, awaited for up
        // to 20 seconds. The pack's json must then be under the emoji art path.
        assertTrue(AppWalkthrough.waitUntil(() -> "Done".contentEquals(download.getText()), 20000));
        assertTrue(new File(ThemePaths.getEmojiArtPath(), "Blue/Blue.json").exists());
        detail.findViewById(R.id.share_ripple_lay).performClick();
        Intent shared = walkthrough.nextStartedIntent();
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        // Sharing starts a chooser whose wrapped intent carries the file as EXTRA_STREAM.
        assertNotNull(((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        walkthrough.back(detail);
        walkthrough.back(store);
        // the user's own art, added from the keyboard's art page
        KeyboardHarness.show(field);
        KeyboardHarness.tap(Key.CODE_EMOJI);
        // Root tab 3 is emoji art. Its page holds iv_custom_create, which starts the screen for
        // the user's own art.
        panelPage(3, 0).findViewById(R.id.iv_custom_create).performClick();
        Activity add = walkthrough.start(walkthrough.nextAppStartedScreen());
        ((EditText) add.findViewById(R.id.et_custom)).setText("<3 <3");
        // The user's art is the text "<3 <3", added and then the screen closed, before the
        // keyboard is shown again.
        add.findViewById(R.id.btn_add).performClick();
        walkthrough.back(add);
        KeyboardHarness.show(field);
        KeyboardHarness.tap(Key.CODE_EMOJI);
        // Sub tab -1 keeps the art root page, so both its inner pager and its sub tabs can be used
        // below.
        View art = panelPage(3, -1);
        ViewPager artPages = art.findViewById(R.id.quick_text_sub_keyboards_pager);
        KeyboardHarness.screenshot("panel-emoji-art-custom");
        // The user's art is on the sub page shown first. It is committed before the downloaded
        // pack's art, which is on sub tab 1.
        KeyboardHarness.findText(shownPage(artPages), "<3 <3").performClick();
        ((TabLayout) art.findViewById(R.id.tl_sub_quick_text)).getTabAt(1).select();
        AppWalkthrough.waitFor(800);
        KeyboardHarness.screenshot("panel-emoji-art");
        KeyboardHarness.findText(shownPage(artPages), "\\(o_o)/").performClick();
        // Commits append in tap order, so the field is the user's art followed by the pack's art.
        assertEquals("<3 <3\\(o_o)/", field.getText().toString());
    }

    @Test
    public void bigmojiDownloadedFromTheEmojiPageFillsTheEmojiStickers() throws Exception {
        tryOutField();
        KeyboardHarness.tap(Key.CODE_EMOJI);
        // The emoji root page itself, with sub tab -1, holds the bigmoji download button.
        panelPage(0, -1).findViewById(R.id.iv_down_bigmoji).performClick();
        Activity bigmoji = walkthrough.start(walkthrough.nextAppStartedScreen());
        bigmoji.findViewById(R.id.iv_downbigmoji).performClick();
        // tvlabel becoming shown marks the end of the download, awaited for up to 20 seconds.
        assertTrue(AppWalkthrough.waitUntil(() -> bigmoji.findViewById(R.id.tvlabel).isShown(), 20000));
        AppWalkthrough.screenshot(bigmoji, "bigmoji-downloaded");
        EmojiStickerDatabase stickers = new EmojiStickerDatabase(home);
        // A fresh database on home reads what the download wrote. Exactly two stickers are
        // expected.
        assertEquals(2, stickers.getStickerCount());
        TextQuad grin = stickers.getEmojiSticker("\ud83d\ude00");
        // The second and fourth texts of the emoji's record are paths relative to the main theme
        // path. Both files must exist.
        assertTrue(new File(ThemePaths.getMainPath() + grin.getSecondText()).exists());
        assertTrue(new File(ThemePaths.getMainPath() + grin.getFourthText()).exists());
    }

    /** The next screen started is a chooser offering what the keyboard sends. */
    private void assertSentThroughChooser() {
        // Polls for up to 20 seconds. A poll succeeds once the intent it reads is a chooser. A
        // null means nothing has been started yet, and the poll tries again.
        assertTrue(AppWalkthrough.waitUntil(() -> {
            Intent sent = walkthrough.nextStartedIntent();
            return sent != null && Intent.ACTION_CHOOSER.equals(sent.getAction());
        }, 20000));
    }

    @Test
    public void gifSearchFromTheStripIsAnsweredAndAGifSent() throws Exception {
        tryOutField();
        // The strip's GIF word opens the search. The typed word followed by Enter submits it.
        KeyboardHarness.tapStripWord("GIF");
        KeyboardHarness.type("love");
        KeyboardHarness.tap(Key.CODE_ENTER);
        View search = KeyboardHarness.ime.mKeyboardSwitcher.gifSearchView;
        RecyclerView results = search.findViewById(R.id.flow_recycler_view);
        // Waits up to 10 seconds for both an adapter and a first child.
        assertTrue(AppWalkthrough.waitUntil(() -> results.getAdapter() != null && results.getChildCount() > 0, 10000));
        // a GIF is sent from Glide's cache, so it is tapped once it has loaded
        assertTrue(AppWalkthrough.waitUntil(() -> !results.getChildAt(0).findViewById(R.id.loading_progress).isShown(), 10000));
        KeyboardHarness.screenshot("panel-gif-search");
        // the host's GIF answers "love" with the red heart alone
        assertEquals(1, results.getAdapter().getItemCount());
        // The first result's flow_item is tapped, and the send must go through a chooser.
        results.getChildAt(0).findViewById(R.id.flow_item).performClick();
        assertSentThroughChooser();
    }

    @Test
    public void gifPagesTrendingListEndsInTheLogoRow() throws Exception {
        tryOutField();
        KeyboardHarness.tap(Key.CODE_EMOJI);
        // Root tab 2 is GIFs, and sub tab 0 is the trending list.
        RecyclerView trending = panelPage(2, 0).findViewById(R.id.flow_recycler_view);
        // The count includes the logo row, so above five means at least five GIFs come before it.
        assertTrue(AppWalkthrough.waitUntil(() -> trending.getAdapter() != null && trending.getAdapter().getItemCount() > 5, 10000));
        // scrolled to its end: more than four GIFs, then the logo row
        trending.scrollToPosition(trending.getAdapter().getItemCount() - 1);
        AppWalkthrough.waitFor(500);
        KeyboardHarness.screenshot("panel-gif-trending");
        // findViewHolderForAdapterPosition returns null for an item that is not laid out. That
        // null fails the instanceof check as well.
        RecyclerView.ViewHolder last = trending.findViewHolderForAdapterPosition(trending.getAdapter().getItemCount() - 1);
        assertTrue(last instanceof GifAdapter.LogoViewHolder && last.itemView.isShown());
        // The keyboard's input view must still be up after the panel has scrolled.
        assertTrue(KeyboardHarness.ime.isInputViewShown());
    }

    @Test
    public void translatorCommitsTheTranslation() throws Exception {
        EditText field = tryOutField();
        KeyboardHarness.tapStripWord("Translate");
        View translator = KeyboardHarness.ime.mKeyboardSwitcher.translatorView;
        // The output language opens a list in a new window. That window is the last one the
        // harness lists, and French is tapped in it.
        translator.findViewById(R.id.tvOutputLang).performClick();
        AppWalkthrough.waitFor(300);
        List<View> windows = KeyboardHarness.windows();
        KeyboardHarness.tapItem(windows.get(windows.size() - 1), "French");
        // Typing goes into the translator's input, not the field. The field must end as exactly
        // "bonjour", so "hello" never reaches it.
        KeyboardHarness.type("hello");
        KeyboardHarness.screenshot("panel-translator");
        translator.findViewById(R.id.ivSendTrans).performClick();
        assertTrue(AppWalkthrough.waitUntil(() -> "bonjour".contentEquals(field.getText()), 10000));
    }

    @Test
    public void downloadedPacksStickerIsSentFromTheStickerTab() throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        // tryOutField is not used here. The pack is downloaded from the sticker store's tab 1
        // before the keyboard is first shown.
        Activity store = StickersTest.storeTab(walkthrough, home, 1);
        KeyboardHarness.tapItemPart(store.getWindow().getDecorView(), "Blue", R.id.iv_down);
        // The pack's package.json under the sticker root marks the download done, awaited for up
        // to 20 seconds.
        assertTrue(AppWalkthrough.waitUntil(() -> new File(StickerManager.getStickerRoot(), "Blue/package.json").exists(), 20000));
        walkthrough.back(store);
        // These steps repeat the end of tryOutField, so the keyboard opens with the pack already
        // present.
        home.findViewById(R.id.show_keyboard).performClick();
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        KeyboardHarness.tap(Key.CODE_EMOJI);
        // Root tab 1 is stickers, and sub tab 1 is the downloaded pack.
        View blue = panelPage(1, 1);
        AppWalkthrough.waitFor(500);
        KeyboardHarness.screenshot("panel-stickers");
        // The first RecyclerView found in the page holds the pack's stickers. Its first child is
        // tapped.
        RecyclerView stickers = KeyboardHarness.find(blue, RecyclerView.class);
        stickers.getChildAt(0).findViewById(R.id.sticker_item).performClick();
        assertSentThroughChooser();
    }

    @Test
    public void typedKeywordShowsItsStickerSuggestion() throws Exception {
        tryOutField();
        // the keyboard's start asked the download service for the stickers' keywords
        walkthrough.runStartedService();
        // The wait lets the service finish fetching the keywords before one is typed.
        AppWalkthrough.waitFor(2000);
        KeyboardHarness.type("blue");
        AppWalkthrough.waitFor(1500);
        RecyclerView offered = null;
        for (View window : KeyboardHarness.windows()) {
            offered = window.findViewById(R.id.sticker_list) != null ? window.findViewById(R.id.sticker_list) : offered;
        }
        assertNotNull("no sticker suggestion shown", offered);
        // Exactly one sticker is suggested for the keyword.
        assertEquals(1, offered.getAdapter().getItemCount());
    }
}
