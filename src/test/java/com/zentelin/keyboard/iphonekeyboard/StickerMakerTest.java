package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import storage.ThemePaths;

/** The sticker maker: a sticker made in the image editor and saved into the user's own pack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class StickerMakerTest {

    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** Home's sticker button, the store's personal stickers, then its create button: the editor. */
    private Activity editor() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity store = walkthrough.open(home, R.id.iv_sticker);
        Activity gallery = walkthrough.open(store, R.id.ll_add_personal_stickers);
        Activity editor = walkthrough.open(gallery, R.id.iv_create_stk);
        AppWalkthrough.waitFor(1500);
        AppWalkthrough.screenshot(editor, "sticker-editor");
        return editor;
    }

    /** The editor's tutorial tips, each read and closed. */
    private static void closeTips(Activity editor) {
        for (View ok; (ok = KeyboardHarness.findText(editor.getWindow().getDecorView(), "OK")) != null; ) {
            ok.performClick();
            AppWalkthrough.waitFor(500);
        }
    }

    /** The editor's bottom button with this word. */
    private static void tapButton(Activity editor, String word) {
        closeTips(editor);
        View button = KeyboardHarness.findText(editor.getWindow().getDecorView(), word);
        ((View) button.getParent()).performClick();
        AppWalkthrough.waitFor(800);
    }

    /** A finger lifts off an empty place of the canvas: no layer is selected any more. */
    private static void tapCanvas(Activity editor) {
        View canvas = editor.findViewById(R.id.zlEditor);
        long now = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, canvas.getHeight() - 5, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, canvas.getHeight() - 5, 0));
        AppWalkthrough.waitFor(300);
    }

    private static int files(File folder) {
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }

    /** The editor's Save, then the sheet's SAVE: the new sticker's picture in the user's pack. */
    private static File save(Activity editor) {
        File pack = new File(ThemePaths.getStkCustomPath(), "1000");
        int before = files(pack);
        tapCanvas(editor);
        tapButton(editor, "Save");
        AppWalkthrough.screenshot(editor, "sticker-save");
        HomeTest.tapSheetButton("SAVE");
        assertTrue(AppWalkthrough.waitUntil(() -> files(pack) > before, 20000));
        File sticker = null;
        for (File file : pack.listFiles()) {
            sticker = file.getName().endsWith(".webp") ? file : sticker;
        }
        return sticker;
    }

    /** Whether some pixel of the picture is near this colour. */
    private static boolean shows(File picture, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 24
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 24 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialog shown last, its whole window. */
    private static View dialog() {
        AppWalkthrough.waitFor(500);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A finger taps the cell of a list or grid showing this text, or at this position. */
    private static void tapCell(AdapterView<?> list, View cell) {
        while (cell.getParent() != list) {
            cell = (View) cell.getParent();
        }
        list.performItemClick(cell, list.getPositionForView(cell), 0);
        AppWalkthrough.waitFor(500);
    }

    @Test
    public void stickerOfTextAndAPickedPhotoIsSavedIntoTheUsersPack() throws Exception {
        Activity editor = editor();
        // a text
        tapButton(editor, "Text");
        AppWalkthrough.screenshot(editor, "sticker-text");
        closeTips(editor);
        AppWalkthrough.screenshot(editor, "sticker-text-box");
        ((EditText) editor.findViewById(R.id.etTextContent)).setText("Hi there");
        editor.findViewById(R.id.imgDoneButton).performClick();
        AppWalkthrough.waitFor(800);
        closeTips(editor);
        AppWalkthrough.screenshot(editor, "sticker-text-added");
        tapCanvas(editor);
        // and a photo of the user's
        tapButton(editor, "Image");
        Intent picker = walkthrough.waitForNextActivity(editor);
        AppWalkthrough.pickPicture(editor, picker, "cat.png", 0xFFEF6C00);
        AppWalkthrough.waitFor(1500);
        AppWalkthrough.screenshot(editor, "sticker-made");
        closeTips(editor);
        File sticker = save(editor);
        // the new sticker, a picture in the pack's folder, is listed in the packs' contents.json
        assertTrue(shows(sticker, 0xFFEF6C00));
        String contents = new String(Files.readAllBytes(new File(ThemePaths.getStkCustomPath(), "contents.json").toPath()));
        assertTrue(contents.contains("\"" + sticker.getName() + "\""));
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Text");
        closeTips(editor);
        editor.findViewById(R.id.imgDoneButton).performClick();
        AppWalkthrough.waitFor(300);
        assertEquals("Text can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.findViewById(R.id.flAddOrEditTextFragmentContainer).isShown());
    }

    @Test
    public void clipArtDownloadedAndChosenIsInTheSticker() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Clip art");
        View picker = dialog();
        AppWalkthrough.screenshot(picker, "clip-art-categories");
        ListView categories = picker.findViewById(R.id.lvClipArtCategories);
        tapCell(categories, KeyboardHarness.findText(categories, "Hearts"));
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(picker, "clip-art-download");
        picker.findViewById(R.id.llDownloadArchiveFileButton).performClick();
        GridView items = picker.findViewById(R.id.gvClipArts);
        assertTrue(AppWalkthrough.waitUntil(() -> items.getChildCount() == 2, 20000));
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(picker, "clip-art-items");
        tapCell(items, items.getChildAt(0));
        AppWalkthrough.screenshot(picker, "clip-art-preview");
        picker.findViewById(R.id.llConfirmImageButton).performClick();
        AppWalkthrough.waitFor(1000);
        closeTips(editor);
        AppWalkthrough.screenshot(editor, "clip-art-added");
        // the first heart, pink
        assertTrue(shows(save(editor), 0xFFD81B60));
    }

    @Test
    public void glyphOfADownloadedGlyphFontIsInTheSticker() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Emoji");
        View picker = dialog();
        AppWalkthrough.screenshot(picker, "glyph-download");
        picker.findViewById(R.id.iv_cust_stk_down).performClick();
        GridView glyphs = picker.findViewById(R.id.gvItems);
        assertTrue(AppWalkthrough.waitUntil(() -> glyphs.getChildCount() == 6, 20000));
        AppWalkthrough.screenshot(picker, "glyph-font");
        tapCell(glyphs, KeyboardHarness.findText(glyphs, "\u2665"));
        closeTips(editor);
        AppWalkthrough.screenshot(editor, "glyph-added");
        // the heart, drawn in black
        assertTrue(shows(save(editor), Color.BLACK));
    }
}
