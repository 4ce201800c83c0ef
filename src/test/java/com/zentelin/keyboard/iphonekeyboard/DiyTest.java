package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import storage.ThemePaths;

/** The theme editors: the full DIY editor, LED themes, the photo keyboard, backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class DiyTest {

    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** Home's create button, then this choice of the sheet. */
    private Activity create(String choice) throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        home.findViewById(R.id.iv_create_theme).performClick();
        HomeTest.tapSheetButton(choice);
        return walkthrough.start(walkthrough.waitForNextActivity(home));
    }

    /** The first view with this id under the editor's page, tapped; waits until the condition holds. */
    private static void pick(View page, int id, int index, BooleanSupplier done) {
        List<View> found = new ArrayList<>();
        collect(page, v -> v.getId() == id && v.isShown(), found);
        found.get(index).performClick();
        assertTrue(AppWalkthrough.waitUntil(done, 20000));
    }

    private static void collect(View root, java.util.function.Predicate<View> match, List<View> found) {
        if (match.test(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            collect(((ViewGroup) root).getChildAt(i), match, found);
        }
    }

    private static View shownTab(Activity diy, int tab) {
        ViewPager pages = diy.findViewById(R.id.vp_diy_pages);
        pages.setCurrentItem(tab);
        AppWalkthrough.waitFor(2000);
        AppWalkthrough.screenshot(diy, "diy-tab-" + tab);
        return diy.getWindow().getDecorView();
    }

    @Test
    public void fullEditorSavesTheChosenLook() throws Exception {
        Activity diy = create("Create Fancy Theme");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(diy);
        // a server background, a key skin and a font
        pick(shownTab(diy, 0), R.id.image_bg, 0, () -> new File(prefs.getString("bg_bitmap_tmp", "")).isFile());
        // the key text colour from the background's colour settings: a finger drags along its bar
        diy.findViewById(R.id.iv_diy_menu).performClick();
        AppWalkthrough.waitFor(500);
        List<View> bars = new ArrayList<>();
        collect(diy.getWindow().getDecorView(), v -> v.getId() == R.id.text_color_seekbar && v.isShown(), bars);
        View bar = bars.get(0);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, bar.getHeight() / 2f, 0));
        AppWalkthrough.screenshot(diy, "diy-colour");
        diy.findViewById(R.id.iv_diy_menu).performClick();
        List<View> skins = new ArrayList<>();
        collect(shownTab(diy, 1), v -> "camera_image".equals(v.getTag()) && v.isShown(), skins);
        skins.get(0).performClick();
        assertTrue(AppWalkthrough.waitUntil(() -> new File(prefs.getString("key_unpresed_bitmap_tmp", "")).isFile(), 20000));
        pick(shownTab(diy, 2), R.id.relImage, 1, () -> new File(prefs.getString("font_path_tmp", "")).isFile());
        AppWalkthrough.screenshot(diy, "diy-chosen");
        diy.findViewById(R.id.tv_diy_save).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppWalkthrough.waitFor(500);
        assertTrue(diy.isFinishing());
        // the theme's folder holds what was chosen, and it is the keyboard's theme
        KeyboardThemeAddOn theme = MyKeyboardApplication.getKeyboardThemeFactory(diy).currentAddOn();
        File folder = new File(ThemePaths.getThemePath(), theme.getId().toString());
        AThemeSdCard saved = new Gson().fromJson(new String(Files.readAllBytes(
                new File(folder.getPath() + ThemePaths.resourcesFileName).toPath())), AThemeSdCard.class);
        assertTrue(new File(folder, saved.normalKeyUp).isFile());
        assertTrue(new File(folder, saved.background).isFile());
        assertTrue(new File(saved.fontStyle).isFile());
        assertNotEquals("#FF000000", saved.keyTextColor);
    }
}
