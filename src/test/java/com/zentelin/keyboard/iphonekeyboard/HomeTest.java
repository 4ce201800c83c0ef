/*
 * Covers the home screen and the ways into the app from outside it: every home button opening its
 * screen, the exit sheet, a basic setting reaching the keyboard, the keyboard menu's cleaner
 * screens, the privacy page from the permission screen, and notification routing. Each test drives
 * the app through one AppWalkthrough, stopped after every test, and tapSheetButton is shared with
 * the DIY tests for any bottom sheet. Screens are reached by real taps and, where the keyboard
 * starts them, by taking the next started intent from the app.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.Settings;
import com.lorvilin.IPhonePrivacyPolicyActivity;
import com.lorvilin.SplashActivity;
import com.lorvilin.TelvaVoActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAnimationListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneBigmojiDownloadActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEffectListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEmojiArtOnlineActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFallingListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLanguageManageActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneNewEffectsActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSearchThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSoundListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneBatteryBoostActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCpuCoolActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneMyThemesActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneRamBoostActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSettingsMainActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneWallpaperActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class HomeTest {

    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** The bottom sheet's button with this word, tapped. */
    static void tapSheetButton(String word) {
        // The sheet must already be showing, since this takes the latest dialog; it gets 300 ms
        // before the search and 300 ms after the tap.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppWalkthrough.waitFor(300);
        // The button is found by its visible text; a missing word fails with a message naming it.
        View button = KeyboardHarness.findText(sheet.getWindow().getDecorView(), word);
        assertNotNull("no " + word + " on the sheet", button);
        button.performClick();
        AppWalkthrough.waitFor(300);
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackAsksBeforeLeaving() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        // buttons and screens are parallel arrays: button i must open screens[i], so both must
        // keep the same order.
        int[] buttons = {R.id.iv_my_themes, R.id.iv_sticker, R.id.iv_fonts, R.id.iv_wall, R.id.iv_setting,
                R.id.iv_emoji, R.id.iv_emojiArt, R.id.iv_sounds, R.id.iv_lang, R.id.iv_eff1, R.id.iv_eff2, R.id.iv_anim,
                R.id.iv_falling, R.id.iv_search_theme};
        Class<?>[] screens = {IPhoneMyThemesActivity.class, IPhoneStickerHomeActivity.class, IPhoneFontsActivity.class,
                IPhoneWallpaperActivity.class, IPhoneSettingsMainActivity.class, IPhoneBigmojiDownloadActivity.class,
                IPhoneEmojiArtOnlineActivity.class, IPhoneSoundListActivity.class, IPhoneLanguageManageActivity.class,
                IPhoneEffectListActivity.class, IPhoneNewEffectsActivity.class, IPhoneAnimationListActivity.class,
                IPhoneFallingListActivity.class, IPhoneSearchThemeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(home.findViewById(buttons[i]).isShown());
            Activity screen = walkthrough.open(home, buttons[i]);
            assertEquals(screens[i], screen.getClass());
            // Going back returns to home before the next button is tried.
            walkthrough.back(screen);
        }
        home.onBackPressed();
        // "No" must leave home running; a second back press then brings the sheet up again.
        tapSheetButton("No");
        assertFalse(home.isFinishing());
        home.onBackPressed();
        AppWalkthrough.waitFor(300);
        AppWalkthrough.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exit-sheet");
        tapSheetButton("Yes");
        AppWalkthrough.waitFor(500);
        assertTrue(home.isFinishing());
    }

    @Test
    public void basicSettingTurnsTheKeyPreviewOff() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity settings = walkthrough.open(home, R.id.iv_setting);
        AppWalkthrough.screenshot(settings, "settings");
        // The current settings may still be null before the keyboard has loaded them; when
        // present, the key preview must start on.
        assertTrue(Settings.getInstance().getCurrent() == null || Settings.getInstance().getCurrent().mKeyPreviewPopupOn);
        settings.findViewById(R.id.rl_popup).performClick();
        walkthrough.back(settings);
        // Showing the keyboard after leaving settings loads the current settings, which must now
        // have the preview off.
        home.findViewById(R.id.show_keyboard).performClick();
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        assertFalse(Settings.getInstance().getCurrent().mKeyPreviewPopupOn);
    }

    @Test
    public void cleanerScreensFromTheKeyboardMenuReachTheirResults() throws Exception {
        KeyboardHarness.enable();
        // the battery's state that Android keeps: 42.0 degrees
        walkthrough.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 420));
        Activity home = walkthrough.walkToHome();
        home.findViewById(R.id.show_keyboard).performClick();
        EditText field = home.findViewById(R.id.input_text);
        String[] items = {"Phone boost", "Battery", "CPU cooler"};
        Class<?>[] screens = {IPhoneRamBoostActivity.class, IPhoneBatteryBoostActivity.class, IPhoneCpuCoolActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The keyboard is shown again on every pass before its menu item is opened.
            KeyboardHarness.show(field);
            KeyboardHarness.openMenuItem(items[i]);
            // The keyboard, not an activity, starts these screens, so the intent is taken from the
            // app's started screens and checked by class name before being started.
            Intent started = walkthrough.nextAppStartedScreen();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = walkthrough.start(started);
            View result = screen.findViewById(R.id.post_boost_layout);
            // Each cleaner screen gets up to 20 s to show its result layout.
            assertTrue(AppWalkthrough.waitUntil(result::isShown, 20000));
            AppWalkthrough.screenshot(screen, screens[i].getSimpleName() + "-result");
            if (screen instanceof IPhoneCpuCoolActivity) {
                // between 42 - 8 and 42 degrees now
                float now = Float.parseFloat(((TextView) screen.findViewById(R.id.current_temperature_text_view))
                        .getText().toString().replace("\u00b0C", ""));
                assertTrue(now >= 34 && now <= 42);
            }
            walkthrough.back(screen);
        }
    }

    @Test
    public void privacyPageFromThePermissionScreenIsServed() throws Exception {
        Activity permission = walkthrough.walkTo(TelvaVoActivity.class);
        Activity privacy = walkthrough.open(permission, R.id.txt_privacy);
        assertTrue(privacy instanceof IPhonePrivacyPolicyActivity);
        // The page's WebView is found in the window, and its shadow reports the last URL it was
        // asked to load.
        WebView page = KeyboardHarness.find(privacy.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(privacy.getString(R.string.privacy_url), url);
        // Android's WebView fetches the page
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
        }
    }

    @Test
    public void openedNotificationRoutesStoreLinksWebLinksAndTheRest() throws Exception {
        walkthrough.walkToHome();
        // keys and opened are parallel: a "Url-" key must open the store page for the package
        // after the prefix, a "Web " key must open the link after the prefix, and any other key
        // opens the splash screen.
        String[] keys = {"Url-com.example.app", "Web https://example.com/news", "theme 5"};
        String[] opened = {"http://play.google.com/store/apps/details?id=com.example.app", "https://example.com/news", null};
        for (int i = 0; i < keys.length; i++) {
            // Builds an opened result whose notification JSON carries the custom key, then hands
            // it to the app's opened handler.
            OneSignal.handleNotificationOpened(new OSNotificationOpenedResult(
                    new OSNotification(new JSONObject().put("customkey", keys[i])),
                    new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
            // Each pass takes the next started activity from the app's shadow, so every key must
            // start exactly one activity for the passes to stay in step.
            Intent intent = shadowOf(walkthrough.app).getNextStartedActivity();
            if (opened[i] != null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(opened[i], intent.getDataString());
            } else {
                assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
            }
        }
    }
}
