package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomSlot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapters.SoundListAdapter3;
import app.util.KeyboardAssets;
import storage.ThemePaths;

/** The theme editors: the full DIY editor, LED themes, the photo keyboard, backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class DiyTest {

    private final AppWalkthrough walkthrough = new AppWalkthrough();
    private Activity home;

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** Home's create button, then this choice of the sheet. */
    private Activity create(String choice) throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        // the keyboard is running: shown once on home's try-out field
        home.findViewById(R.id.show_keyboard).performClick();
        KeyboardHarness.show(home.findViewById(R.id.input_text));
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

    /** The list on this tab of the editor, once it holds more than this many rows. */
    private static View list(Activity diy, int tab, int listId, int rows) {
        ViewGroup list = shownTab(diy, tab).findViewById(listId);
        assertTrue(AppWalkthrough.waitUntil(() -> list.getChildCount() > rows, 10000));
        return list;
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
        AppWalkthrough.drag(bar, bar.getWidth() * 0.2f, bar.getHeight() / 2f, bar.getWidth() * 0.6f, bar.getHeight() / 2f);
        AppWalkthrough.screenshot(diy, "diy-colour");
        diy.findViewById(R.id.iv_diy_menu).performClick();
        List<View> skins = new ArrayList<>();
        collect(shownTab(diy, 1), v -> "camera_image".equals(v.getTag()) && v.isShown(), skins);
        skins.get(0).performClick();
        assertTrue(AppWalkthrough.waitUntil(() -> new File(prefs.getString("key_unpresed_bitmap_tmp", "")).isFile(), 20000));
        pick(shownTab(diy, 2), R.id.relImage, 1, () -> new File(prefs.getString("font_path_tmp", "")).isFile());
        // a downloaded key sound (after "none" and the default click) and a sparkle
        View sounds = list(diy, 3, R.id.rv_sounds, 2);
        pick(sounds, R.id.iv_image, 2, () -> new File(prefs.getString("sound_path_tmp", "")).isFile());
        // whose preview plays at the keyboard's sound level, not a fraction of it
        String sound = prefs.getString("sound_path_tmp", "");
        ShadowSoundPool preview = shadowOf(((SoundListAdapter3) ((RecyclerView) sounds).getAdapter()).soundPool);
        preview.notifyPathLoaded(sound, true);
        AppWalkthrough.waitFor(500);
        assertEquals(KeyboardAssets.alphaRatio, preview.getPathPlaybacks(sound).get(0).leftVolume, 0.001f);
        pick(list(diy, 5, R.id.rv_sparkles, 1), R.id.iv_image, 1, () -> new File(prefs.getString("sparkle_path_tmp", "")).isFile());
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
        // a tap on the keyboard plays the theme's sound and shows its sparkle
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        KeyboardHarness.tap('a');
        assertEquals(sound, ReflectionHelpers.getField(AudioAndHapticFeedbackManager.getInstance(), "mPlayerPath"));
        assertNotNull(ReflectionHelpers.getField(KeyboardHarness.ime, "mSparkleBitmap"));
    }

    /** The LED theme list's create button: the editor of a new LED theme, on this tab. */
    private Activity newLedTheme(Activity list, int tab) throws Exception {
        list.findViewById(R.id.iv_create_simple).performClick();
        Activity editor = walkthrough.start(walkthrough.waitForNextActivity(list));
        editor.findViewById(tab).performClick();
        AppWalkthrough.waitFor(1000);
        return editor;
    }

    @Test
    public void ledThemeIsSavedListedAndTheKeyboardsTheme() throws Exception {
        Activity list = create("Create LED Theme");
        // the device turned with the effect page open: the editor and its pages are made again
        Activity editor = walkthrough.turn(newLedTheme(list, R.id.iv_simple_led_effect));
        editor.findViewById(R.id.iv_simple_key_shape).performClick();
        AppWalkthrough.waitFor(1000);
        // a round, filled key shape from the Shape page
        RecyclerView shapes = editor.findViewById(R.id.recycler_key_shape);
        shapes.scrollToPosition(11);
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(editor, "led-shapes");
        shapes.findViewHolderForAdapterPosition(11).itemView.performClick();
        editor.findViewById(R.id.iv_simple_led_effect).performClick();
        AppWalkthrough.waitFor(1000);
        editor.findViewById(R.id.iv_effect_linear).performClick();
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(editor, "led-editor");
        editor.findViewById(R.id.iv_custom_save).performClick();
        AppWalkthrough.waitFor(1000);
        assertTrue(editor.isFinishing());
        // the list holds the saved theme, which is the keyboard's theme, its keys lit
        CustomThemeManager slots = CustomThemeManager.getInstance();
        IPhoneCustomSlot saved = slots.getSlot(slots.getLastIndex());
        assertFalse(saved.isDeleted());
        assertNotEquals(0, saved.led_effect_type);
        assertEquals(11, saved.indexKeyShape);
        assertTrue(AppWalkthrough.waitUntil(() -> saved.description.simple_id.equals(
                MyKeyboardApplication.getKeyboardThemeFactory(list).currentAddOn().getId().toString()), 5000));
        AppWalkthrough.screenshot(list, "led-list");
        // the list's last tile, which makes a new theme, shows its pencil
        RecyclerView themes = list.findViewById(androidx.preference.ktx.R.id.recycler_view);
        assertTrue(themes.findViewHolderForAdapterPosition(themes.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.iv_edit).isShown());
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        assertNotEquals(0, (int) ReflectionHelpers.getField(KeyboardHarness.keys(), "ledType"));
        // a letter key's face: filled in the middle, round, so its corner stays clear
        Drawable face = MyKeyboardApplication.getKeyboardThemeFactory(list).currentAddOn().params.buttonDrawables.primaryState;
        Bitmap key = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        face.setBounds(0, 0, 120, 120);
        face.draw(new Canvas(key));
        assertEquals(255, Color.alpha(key.getPixel(60, 60)));
        assertEquals(0, Color.alpha(key.getPixel(8, 8)));
    }

    @Test
    public void photoKeyboardIsSavedFromAPickedPicture() throws Exception {
        KeyboardHarness.enable();
        Activity photo = walkthrough.walkTo(IPhoneUserThemeActivity.class);
        photo.findViewById(R.id.ivPickImg).performClick();
        Intent picker = walkthrough.waitForNextActivity(photo);
        // the user picks a picture of theirs: the picker answers with it
        // the crop screen reads it once the user allows reading storage
        shadowOf(photo.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AppWalkthrough.pickPicture(photo, picker, "beach.png", 0xFF2E7D32);
        Activity crop = walkthrough.start(walkthrough.waitForNextActivity(photo));
        AppWalkthrough.waitFor(1000);
        crop.findViewById(R.id.buttonDone).performClick();
        assertTrue(AppWalkthrough.waitUntil(crop::isFinishing, 10000));
        AppWalkthrough.screenshot(photo, "photo-keyboard");
        photo.findViewById(R.id.iv_save_theme).performClick();
        File folder = new File(ThemePaths.getDiyDefaultThemePath() + ThemePaths.userThemeFolderName);
        assertTrue(AppWalkthrough.waitUntil(() -> new File(folder.getPath() + ThemePaths.resourcesFileName).isFile(), 20000));
        AThemeSdCard saved = new Gson().fromJson(new String(Files.readAllBytes(
                new File(folder.getPath() + ThemePaths.resourcesFileName).toPath())), AThemeSdCard.class);
        assertTrue(new File(folder, saved.background).isFile());
        assertTrue(AppWalkthrough.waitUntil(() -> "sdcard".equals(
                MyKeyboardApplication.getKeyboardThemeFactory(photo).currentAddOn().subLabel), 5000));
    }

    /** A background list the LED editor's background page opens, its first picture chosen (downloaded, then tapped). */
    private Activity chooseBackground(Activity editor, int listButton, int pictureId, boolean handBack) throws Exception {
        editor.findViewById(listButton).performClick();
        Intent request = walkthrough.waitForNextActivity(editor);
        Activity backgrounds = walkthrough.start(request);
        List<View> pictures = new ArrayList<>();
        assertTrue(AppWalkthrough.waitUntil(() -> {
            pictures.clear();
            collect(backgrounds.getWindow().getDecorView(), v -> v.getId() == pictureId && v.isShown(), pictures);
            return !pictures.isEmpty();
        }, 10000));
        AppWalkthrough.screenshot(backgrounds, "backgrounds-" + backgrounds.getClass().getSimpleName());
        pictures.get(0).performClick();
        if (!AppWalkthrough.waitUntil(backgrounds::isFinishing, 5000)) {
            // a GIF is downloaded by the first tap and chosen by the next
            pictures.get(0).performClick();
            assertTrue(AppWalkthrough.waitUntil(backgrounds::isFinishing, 10000));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
        if (handBack) {
            shadowOf(editor).receiveResult(request, shadowOf(backgrounds).getResultCode(), shadowOf(backgrounds).getResultIntent());
            AppWalkthrough.waitFor(500);
        }
        return backgrounds;
    }

    @Test
    public void serverAndGifBackgroundsAreChosenIntoAnLedTheme() throws Exception {
        Activity editor = newLedTheme(create("Create LED Theme"), R.id.iv_simple_bg_image);
        AppWalkthrough.screenshot(editor, "led-background-page");
        // a GIF background: downloaded and handed back as the choice (the preview's GIF decoder is a
        // native library, which Robolectric can't load)
        chooseBackground(editor, R.id.image_gif_bg, R.id.gif_imageView1, false);
        String gif = PreferenceManager.getDefaultSharedPreferences(editor).getString("simple_gif_bg", "");
        assertTrue(gif.endsWith(".gif") && new File(gif).isFile());
        // a server background, chosen into the theme and saved with it
        chooseBackground(editor, R.id.image_simple_bg, R.id.bg_imageView1, true);
        editor.findViewById(R.id.iv_custom_save).performClick();
        AppWalkthrough.waitFor(1000);
        CustomThemeManager slots = CustomThemeManager.getInstance();
        IPhoneCustomSlot saved = slots.getSlot(slots.getLastIndex());
        assertTrue(saved.hasImage);
        assertTrue(new File(saved.gif_bg_path).isFile());
    }
}
