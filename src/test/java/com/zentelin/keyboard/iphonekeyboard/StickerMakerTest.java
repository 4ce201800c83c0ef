/*
 * Walks from home through the sticker store's personal stickers into the image editor and builds a
 * sticker from text, a picked photo, clip art, a glyph or a pattern. The tests apply the editor's
 * tools to that sticker, save it into the user's pack and judge the saved picture by its pixels.
 * The helpers build on each other. editor() reaches the editor and keeps the gallery it came from,
 * and editorWithPhoto and editorWithText add a selected layer. tool and choice open popups from
 * that layer's panel and return the dialog window, and save writes the sticker and returns the new
 * file. Several tests turn the device and check that the editor carries on after being recreated.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.dortalor.imageeditor.activities.EditorActivity;
import com.dortalor.imageeditor.editor.TextLayer;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneGalleryStickerActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerContentProvider;

import storage.ThemePaths;

/** The sticker maker: a sticker made in the image editor and saved into the user's own pack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class StickerMakerTest {

    /**
     * Each test has its own walkthrough, stopped after it.
     */
    private final AppWalkthrough walkthrough = new AppWalkthrough();
    /**
     * The gallery the editor was opened from. It is kept so the editor's result can be returned to
     * it and so it can be turned.
     */
    private Activity gallery;

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** Home's sticker button, the store's personal stickers, then its create button: the editor. */
    private Activity editor() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        // Each step taps a view on the current screen and takes the screen that tap starts. The
        // chain must go home, store, gallery, editor in this order.
        Activity store = walkthrough.open(home, R.id.iv_sticker);
        gallery = walkthrough.open(store, R.id.ll_add_personal_stickers);
        Activity editor = walkthrough.open(gallery, R.id.iv_create_stk);
        // The wait lets the editor settle before its first screenshot.
        AppWalkthrough.waitFor(1500);
        AppWalkthrough.screenshot(editor, "sticker-editor");
        return editor;
    }

    /** The editor's tutorial tips, each read and closed. */
    private static void closeTips(Activity editor) {
        // Taps whatever view shows OK until none is left, pausing so the next tip can appear. With
        // no tip shown, the loop body never runs.
        for (View ok; (ok = KeyboardHarness.findText(editor.getWindow().getDecorView(), "OK")) != null; ) {
            ok.performClick();
            AppWalkthrough.waitFor(500);
        }
    }

    /** The editor's bottom button with this word. */
    private static void tapButton(Activity editor, String word) {
        // Tips are closed first so the button search runs on the editor without a tip in front of
        // it.
        closeTips(editor);
        View button = KeyboardHarness.findText(editor.getWindow().getDecorView(), word);
        ((View) button.getParent()).performClick();
        AppWalkthrough.waitFor(800);
    }

    /** A finger lifts off an empty place of the canvas: no layer is selected any more. */
    private static void tapCanvas(Activity editor) {
        View canvas = editor.findViewById(R.id.zlEditor);
        // Taps 5 pixels in from the left and bottom edges, a corner the tests take to hold no
        // layer.
        AppWalkthrough.tap(canvas, 5, canvas.getHeight() - 5);
        AppWalkthrough.waitFor(300);
    }

    /** The editor's Save, then the sheet's SAVE: the new sticker's picture in the user's pack, once written. */
    private static File save(Activity editor) {
        // The user's pack is the folder named 1000 under the custom sticker path. The provider
        // query in the first test uses the same name.
        File pack = new File(ThemePaths.getStkCustomPath(), "1000");
        // Names already there are recorded so only a newly written file counts. A missing folder
        // makes list() return null, which is treated as empty.
        List<String> before = Arrays.asList(pack.list() == null ? new String[0] : pack.list());
        // The canvas tap deselects any layer before Save is pressed.
        tapCanvas(editor);
        tapButton(editor, "Save");
        AppWalkthrough.screenshot(editor, "sticker-save");
        // SAVE is the sheet's button, tapped through HomeTest's helper.
        HomeTest.tapSheetButton("SAVE");
        File[] sticker = new File[1];
        assertTrue(AppWalkthrough.waitUntil(() -> {
            for (File file : pack.listFiles() == null ? new File[0] : pack.listFiles()) {
                // A file counts only if it is a new .webp that decodes to a bitmap. A file not yet
                // decodable is skipped until a later poll, for up to 20 seconds.
                boolean made = file.getName().endsWith(".webp") && !before.contains(file.getName());
                sticker[0] = made && BitmapFactory.decodeFile(file.getPath()) != null ? file : sticker[0];
            }
            return sticker[0] != null;
        }, 20000));
        // If several new files qualify, the last one in listing order is returned.
        return sticker[0];
    }

    /** Whether some pixel of the picture is near this colour. */
    private static boolean shows(File picture, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        // Samples every second row and column, a quarter of the pixels, and returns at the first
        // near match. A patch of the colour one pixel wide can fall between samples.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (near(bitmap.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the pixel is opaque and near this colour. */
    private static boolean near(int pixel, int color) {
        // Alpha must exceed 200, so transparent and faint pixels never match. Each channel must
        // also differ by less than 24. Example: 0xFFF07000 against ORANGE differs by 1, 4 and 0,
        // so it is near.
        return Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 24
                && Math.abs(Color.green(pixel) - Color.green(color)) < 24 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    /** The dialog shown last, its whole window. */
    private static View dialog() {
        // The wait lets the dialog show before ShadowDialog's latest one is taken. Its decor view
        // lets callers search the whole dialog window.
        AppWalkthrough.waitFor(500);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A finger taps the cell of a list or grid that holds this view. */
    private static void tapCell(AdapterView<?> list, View cell) {
        // Climbs from the given view to the list's direct child, since performItemClick takes that
        // cell and getPositionForView resolves its position. The id passed is 0.
        while (cell.getParent() != list) {
            cell = (View) cell.getParent();
        }
        list.performItemClick(cell, list.getPositionForView(cell), 0);
        AppWalkthrough.waitFor(500);
    }

    /**
     * Colours of the test photo. Saved pixels are compared with them through near.
     */
    private static final int ORANGE = 0xFFEF6C00;
    private static final int BLUE = 0xFF1E88E5;

    /** The editor holding a photo of the user's, orange in a blue frame, its layer selected. */
    private Activity editorWithPhoto() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Image");
        // A 400 by 300 photo is filled blue, then orange from (24, 24) to (376, 276), which leaves
        // a blue frame 24 pixels wide.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        new Canvas(photo).drawRect(24, 24, 376, 276, paint(ORANGE));
        // The Image button starts a picker, and pickPicture answers it with this bitmap as
        // framed.png.
        AppWalkthrough.pickPicture(editor, walkthrough.waitForNextActivity(editor), "framed.png", photo);
        AppWalkthrough.waitFor(1500);
        // Tips that appear after the picture arrives are closed, so tool() can reach the selected
        // layer's panel.
        closeTips(editor);
        return editor;
    }

    /** The editor holding the text "Hi there", its layer selected. */
    private Activity editorWithText() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Text");
        closeTips(editor);
        ((EditText) editor.findViewById(R.id.etTextContent)).setText("Hi there");
        editor.findViewById(R.id.imgDoneButton).performClick();
        AppWalkthrough.waitFor(800);
        closeTips(editor);
        return editor;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** The option with this word on the selected layer's floating panel, tapped. */
    private static View tool(Activity editor, String word) {
        // The option is looked up in the selected layer's floating panel, so a layer must be
        // selected first. After a turn, selectPhoto does this.
        KeyboardHarness.findText(editor.findViewById(R.id.llEditorLayerFloatingOverlayButtonPanel), word).performClick();
        return dialog();
    }

    /** The choice with this word in the popup of this option, tapped: the dialog it opens. */
    private static View choice(Activity editor, String option, String word) {
        ((View) KeyboardHarness.findText(tool(editor, option), word).getParent()).performClick();
        return dialog();
    }

    /** The saved picture's pixels inside the box of its opaque ones, at these fractions of the box. */
    private static int pixelInSticker(File picture, float fx, float fy) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        // The box starts inverted, with left and top at the bitmap's size and right and bottom at
        // 0, so the first opaque pixel sets all four edges.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = 0, bottom = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels with alpha above 200 count as part of the sticker.
                if (Color.alpha(bitmap.getPixel(x, y)) > 200) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Fractions map into the box. For a box from x 10 to x 110, fx 0.5 reads x 60.
        return bitmap.getPixel(left + (int) ((right - left) * fx), top + (int) ((bottom - top) * fy));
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
        // The text layer is deselected before the photo is added as a second layer.
        tapCanvas(editor);
        // and a photo of the user's
        tapButton(editor, "Image");
        Intent picker = walkthrough.waitForNextActivity(editor);
        // The picked picture is given in ORANGE, so the saved sticker must show orange.
        AppWalkthrough.pickPicture(editor, picker, "cat.png", ORANGE);
        AppWalkthrough.waitFor(1500);
        AppWalkthrough.screenshot(editor, "sticker-made");
        closeTips(editor);
        File sticker = save(editor);
        // the new sticker, a picture in the pack's folder, is listed by the sticker provider
        assertTrue(shows(sticker, ORANGE));
        // The editor's result is handed back to the gallery before the provider is queried.
        AppWalkthrough.returnResult(editor, gallery);
        boolean listed = false;
        // Column 0 of each row the provider returns for pack 1000 is compared with the saved
        // file's name. One matching row is enough.
        try (Cursor stickers = editor.getContentResolver().query(Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers/1000"), null, null, null, null)) {
            while (stickers.moveToNext()) {
                listed |= sticker.getName().equals(stickers.getString(0));
            }
        }
        assertTrue(listed);
        // the device turned: the pack's grid is made again and shows it
        gallery = walkthrough.turn(gallery);
        assertTrue(((IPhoneGalleryStickerActivity) gallery).stickerFragment.stickers.toString().contains(sticker.getName()));
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Text");
        closeTips(editor);
        // Done is pressed with no text typed.
        editor.findViewById(R.id.imgDoneButton).performClick();
        AppWalkthrough.waitFor(300);
        assertEquals("Text can't be empty", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the add-text container stays shown, so the editor stays on the text
        // step.
        assertTrue(editor.findViewById(R.id.flAddOrEditTextFragmentContainer).isShown());
    }

    @Test
    public void clipArtDownloadedAndChosenIsInTheSticker() throws Exception {
        Activity editor = editor();
        tapButton(editor, "Clip art");
        View picker = dialog();
        AppWalkthrough.screenshot(picker, "clip-art-categories");
        ListView categories = picker.findViewById(R.id.lvClipArtCategories);
        // The Hearts category is chosen through tapCell, since the list reacts to item clicks
        // rather than view clicks.
        tapCell(categories, KeyboardHarness.findText(categories, "Hearts"));
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(picker, "clip-art-download");
        // Downloading the category's archive fills the grid. Exactly two items are expected,
        // within 20 seconds.
        picker.findViewById(R.id.llDownloadArchiveFileButton).performClick();
        GridView items = picker.findViewById(R.id.gvClipArts);
        assertTrue(AppWalkthrough.waitUntil(() -> items.getChildCount() == 2, 20000));
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(picker, "clip-art-items");
        tapCell(items, items.getChildAt(0));
        AppWalkthrough.screenshot(picker, "clip-art-preview");
        // Confirming the previewed item adds it to the canvas.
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
        // The picker's download button fetches the glyph font. Its grid must then hold exactly six
        // glyphs, within 20 seconds.
        picker.findViewById(R.id.iv_cust_stk_down).performClick();
        GridView glyphs = picker.findViewById(R.id.gvItems);
        assertTrue(AppWalkthrough.waitUntil(() -> glyphs.getChildCount() == 6, 20000));
        AppWalkthrough.screenshot(picker, "glyph-font");
        // The glyph is picked by its text among the grid's cells.
        tapCell(glyphs, KeyboardHarness.findText(glyphs, "\u2665"));
        closeTips(editor);
        AppWalkthrough.screenshot(editor, "glyph-added");
        // the heart, drawn in black
        assertTrue(shows(save(editor), Color.BLACK));
    }

    @Test
    public void photoFilterRecoloursTheSticker() throws Exception {
        Activity editor = editorWithPhoto();
        View filters = tool(editor, "Filters");
        GridView effects = filters.findViewById(R.id.gvEffectOfImageTypes);
        // The effect is picked by its label in the filter grid.
        tapCell(effects, KeyboardHarness.findText(effects, "BLUE MESS"));
        AppWalkthrough.screenshot(filters, "photo-filter");
        filters.findViewById(R.id.llOkButton).performClick();
        AppWalkthrough.waitFor(500);
        File sticker = save(editor);
        // No sampled pixel may still be near orange, anywhere in the picture.
        assertFalse(shows(sticker, ORANGE));
    }

    @Test
    public void blurMixesThePhotosColours() throws Exception {
        Activity editor = editorWithPhoto();
        // The Blur option is opened, then its Blur entry. The AlertDialog itself is fetched
        // separately for its positive button.
        View blur = choice(editor, "Blur", "Blur");
        AlertDialog blurDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar radius = blur.findViewById(R.id.sbBlurRadius);
        // Drags the radius bar along its middle, from its left padding to a fifth of its width.
        AppWalkthrough.drag(radius, radius.getPaddingLeft(), radius.getHeight() / 2f, radius.getWidth() * 0.2f, radius.getHeight() / 2f);
        // The preview's drawable is awaited before the blur is confirmed.
        assertTrue(AppWalkthrough.waitUntil(() -> ((ImageView) blur.findViewById(R.id.imageView)).getDrawable() != null, 10000));
        AppWalkthrough.waitFor(1000);
        AppWalkthrough.screenshot(blur, "photo-blur");
        blurDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppWalkthrough.waitFor(500);
        // near where the frame meets the middle, the two colours run into each other
        int edge = pixelInSticker(save(editor), 0.5f, 36 / 300f);
        // ORANGE has red 239 and BLUE has red 30. Being more than 30 from both means red lies
        // between 61 and 208, so a pixel left pure orange or pure blue fails.
        assertTrue(Math.abs(Color.red(edge) - Color.red(ORANGE)) > 30 && Math.abs(Color.red(edge) - Color.red(BLUE)) > 30);
    }

    @Test
    public void eraseClearsTheTappedArea() throws Exception {
        Activity editor = editorWithPhoto();
        View eraser = tool(editor, "Erase");
        RelativeLayout canvas = eraser.findViewById(R.id.main_rel);
        // The eraser canvas must have two children, the second with a width, before the picture
        // can be dragged.
        assertTrue(AppWalkthrough.waitUntil(() -> canvas.getChildCount() == 2 && canvas.getChildAt(1).getWidth() > 0, 10000));
        // in the auto mode it opens with, a tap clears the area of the tapped colour; the brush is
        // drawn 75 pixels above the finger
        View picture = canvas.getChildAt(1);
        // A zero-length drag at the picture's middle, moved 75 pixels down. With the brush 75
        // pixels above the finger, it lands on the middle.
        AppWalkthrough.drag(picture, picture.getWidth() / 2f, picture.getHeight() / 2f + 75, picture.getWidth() / 2f, picture.getHeight() / 2f + 75);
        AppWalkthrough.screenshot(eraser, "photo-erase");
        eraser.findViewById(R.id.save_image_btn).performClick();
        AppWalkthrough.waitFor(500);
        File sticker = save(editor);
        // The middle must be almost transparent, with alpha under 50. At 2% of a 400-pixel box, 8
        // pixels in and inside the 24-pixel frame, blue must remain.
        assertTrue(Color.alpha(pixelInSticker(sticker, 0.5f, 0.5f)) < 50);
        assertTrue(near(pixelInSticker(sticker, 0.02f, 0.5f), BLUE));
    }

    @Test
    public void cropCutsTheFrameOff() throws Exception {
        Activity editor = editorWithPhoto();
        View crop = choice(editor, "Crop", "Crop");
        AppWalkthrough.screenshot(crop, "photo-crop");
        // the crop window starts a tenth inside each side: the frame is left out
        crop.findViewById(R.id.llOkButton).performClick();
        AppWalkthrough.waitFor(500);
        File sticker = save(editor);
        assertTrue(shows(sticker, ORANGE));
        assertFalse(shows(sticker, BLUE));
    }

    @Test
    public void adjustBrightensThePhoto() throws Exception {
        Activity editor = editorWithPhoto();
        View adjust = tool(editor, "Adjust");
        AppWalkthrough.screenshot(adjust, "photo-adjust");
        // The first SeekBar found in the dialog is taken as brightness.
        SeekBar brightness = KeyboardHarness.find(adjust, SeekBar.class);
        AppWalkthrough.drag(brightness, brightness.getWidth() / 2f, brightness.getHeight() / 2f, brightness.getWidth() - 1, brightness.getHeight() / 2f);
        // A back key press, down then up, closes the adjust dialog. The check below needs the
        // change to remain after that.
        adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppWalkthrough.waitFor(500);
        File sticker = save(editor);
        int middle = pixelInSticker(sticker, 0.5f, 0.5f);
        // ORANGE has green 108. After brightening, green at the sticker's middle must be above
        // 128.
        assertTrue(Color.green(middle) > Color.green(ORANGE) + 20);
    }

    @Test
    public void circleShapeRoundsTheSticker() throws Exception {
        Activity editor = editorWithPhoto();
        // Shape is on the editor's main button panel, not on the layer's floating one.
        View shape = KeyboardHarness.findText(editor.findViewById(R.id.flEditorButtonPanel), "Shape");
        ((View) shape.getParent()).performClick();
        View chooser = dialog();
        GridView shapes = chooser.findViewById(R.id.gvShapeOfLayerTypes);
        // The second shape cell is the one that should round the sticker.
        tapCell(shapes, shapes.getChildAt(1));
        AppWalkthrough.screenshot(chooser, "photo-shape");
        chooser.findViewById(R.id.imgDoneButton).performClick();
        AppWalkthrough.waitFor(500);
        File sticker = save(editor);
        // the circle leaves the corners out and keeps the middle
        assertTrue(near(pixelInSticker(sticker, 0.5f, 0.5f), ORANGE));
        // At 3% in from the box's top left, outside a circle that fills the box, alpha must be
        // under 50.
        assertTrue(Color.alpha(pixelInSticker(sticker, 0.03f, 0.03f)) < 50);
    }

    @Test
    public void textTakesADownloadedFontAndAColour() throws Exception {
        Activity editor = editorWithText();
        // The selected layer is taken from the editor so its font and colour can be read directly.
        TextLayer text = (TextLayer) ((EditorActivity) editor).editor.getSelectedLayer();
        // a font of the downloaded English font pack
        View fonts = tool(editor, "Font");
        // rl_inbuilt shows the built-in font list. Its download button then fetches the pack,
        // awaited for up to 20 seconds.
        fonts.findViewById(R.id.rl_inbuilt).performClick();
        AppWalkthrough.waitFor(500);
        fonts.findViewById(R.id.iv_cust_stk_down).performClick();
        assertTrue(AppWalkthrough.waitUntil(() -> KeyboardHarness.findText(fonts, "Serif Bold") != null, 20000));
        AppWalkthrough.screenshot(fonts, "text-fonts");
        tapCell(fonts.findViewById(R.id.gvInbuiltFonts), KeyboardHarness.findText(fonts, "Serif Bold"));
        assertEquals("english_serif_bold", text.getCustomFont().getId());
        // and a colour with no red in it
        View colours = tool(editor, "Colour");
        // The red bar is the second child of the row that holds the R label.
        SeekBar red = (SeekBar) ((ViewGroup) KeyboardHarness.findText(colours, "R").getParent()).getChildAt(1);
        AppWalkthrough.screenshot(colours, "text-colour");
        // The bar is dragged from its middle to x 0, which brings red to 0.
        AppWalkthrough.drag(red, red.getWidth() / 2f, red.getHeight() / 2f, 0, red.getHeight() / 2f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppWalkthrough.waitFor(500);
        assertEquals(0, Color.red(text.getTextColor()));
        AppWalkthrough.screenshot(editor, "text-restyled");
    }

    @Test
    public void downloadedPatternBacksATextLayer() throws Exception {
        Activity editor = editorWithText();
        // the background options' Pattern: the patterns downloaded, the green striped one chosen
        View patterns = choice(editor, "Background", "Pattern");
        // The pattern download button must be shown before the patterns are fetched.
        assertTrue(patterns.findViewById(R.id.iv_down_patt).isShown());
        patterns.findViewById(R.id.iv_down_patt).performClick();
        GridView grid = patterns.findViewById(R.id.gvItems);
        // Waits until the grid is shown and its first cell has a loaded image before tapping it.
        assertTrue(AppWalkthrough.waitUntil(() -> grid.isShown() && grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null, 20000));
        AppWalkthrough.screenshot(patterns, "text-patterns");
        tapCell(grid, grid.getChildAt(0));
        // The pattern counts only if its colour reaches the saved file.
        assertTrue(shows(save(editor), 0xFF2E7D32));
    }

    /** The photo layer tapped on the canvas: its floating panel shows again. */
    private static void selectPhoto(Activity editor) {
        View canvas = editor.findViewById(R.id.zlEditor);
        // A tap at the canvas middle, where the photo lies, selects it so tool() can reach its
        // panel again.
        AppWalkthrough.tap(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        AppWalkthrough.waitFor(500);
    }

    @Test
    public void editorTurnedWithAToolOpenGoesOnWithoutIt() throws Exception {
        Activity editor = editorWithPhoto();
        // The crop dialog is left open while the editor is turned.
        choice(editor, "Crop", "Crop");
        // turn returns the recreated editor, and the old reference is replaced by it.
        editor = walkthrough.turn(editor);
        AppWalkthrough.screenshot(editor, "turned-crop");
        selectPhoto(editor);
        View eraser = tool(editor, "Erase");
        RelativeLayout canvas = eraser.findViewById(R.id.main_rel);
        assertTrue(AppWalkthrough.waitUntil(() -> canvas.getChildCount() == 2 && canvas.getChildAt(1).getWidth() > 0, 10000));
        // The magic button opens a result dialog, left open for the second turn.
        eraser.findViewById(R.id.magic_btn).performClick();
        AppWalkthrough.screenshot(dialog(), "erase-result");
        editor = walkthrough.turn(editor);
        AppWalkthrough.screenshot(editor, "turned-erase");
        selectPhoto(editor);
        // The hand blur is left open for the third turn.
        choice(editor, "Blur", "Blur by hand");
        editor = walkthrough.turn(editor);
        AppWalkthrough.screenshot(editor, "turned-blur");
        // After three turns the photo layer is still there, and it saves with its orange.
        assertTrue(shows(save(editor), ORANGE));
    }

    @Test
    public void textEditorTurnedWithTheFontsOpenGoesOnWithoutThem() throws Exception {
        Activity editor = editorWithText();
        tool(editor, "Font");
        editor = walkthrough.turn(editor);
        AppWalkthrough.screenshot(editor, "turned-font");
        // Only saving is checked. save itself asserts that a new decodable webp appears within 20
        // seconds.
        save(editor);
    }
}
