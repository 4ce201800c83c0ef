package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    @Test
    public void stickerOfTextAndAPickedPhotoIsSavedIntoTheUsersPack() throws Exception {
        Activity editor = editor();
        File pack = new File(ThemePaths.getStkCustomPath(), "1000");
        int before = files(pack);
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
        tapCanvas(editor);
        tapButton(editor, "Save");
        AppWalkthrough.screenshot(editor, "sticker-save");
        HomeTest.tapSheetButton("SAVE");
        assertTrue(AppWalkthrough.waitUntil(() -> files(pack) > before, 20000));
        // the new sticker, a picture in the pack's folder, is listed in the packs' contents.json
        File sticker = null;
        for (File file : pack.listFiles()) {
            sticker = file.getName().endsWith(".webp") ? file : sticker;
        }
        assertTrue(BitmapFactory.decodeFile(sticker.getPath()) != null);
        String contents = new String(Files.readAllBytes(new File(ThemePaths.getStkCustomPath(), "contents.json").toPath()));
        assertTrue(contents.contains("\"" + sticker.getName() + "\""));
    }
}
