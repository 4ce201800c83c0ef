/*
 * Robolectric walk-throughs of the theme screens. They cover a theme from a home tab being
 * downloaded, applied and tried, and the search box given an empty, a matching and an unmatched
 * query. They also cover the my-themes list applying a downloaded theme, and a theme package
 * installed later, found through its broadcast and then selected by intent. Every test drives
 * activities through the one AppWalkthrough field, which stop() shuts after each test. download
 * and downloadAndApply are static and keep no state, taking the walkthrough and the home activity
 * as arguments; download leaves the detail dialog open with its button reading APPLY, which
 * downloadAndApply then taps again.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneKeyboardOpenTestActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSearchThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import storage.ThemePaths;

/**
 * The window is fixed at 360 by 640 dp so the cards lay out and screenshot the same on every run,
 * native graphics mode draws real pixels for those screenshots, and
 * KeyboardHarness.ShadowImeManager is installed as a shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class ThemesTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * walkthrough.
     */
    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        // Runs after every test, failing ones included.
        walkthrough.stop();
    }

    /**
     * On the home screen's shown tab, the user taps the theme card with this name, downloads it
     * with the detail dialog's button and applies it; returns the try-out screen that follows.
     */
    static Activity downloadAndApply(AppWalkthrough walkthrough, Activity home, String name) throws Exception {
        // download has already turned the dialog's button into APPLY; the same button clicked a
        // second time applies the theme.
        Dialog dialog = download(home, name);
        dialog.findViewById(R.id.lay_downloaddir).performClick();
        // The activity that applying starts from home is waited for and then launched, so the
        // caller gets it as a running activity.
        return walkthrough.start(walkthrough.waitForNextActivity(home));
    }

    /** The theme card tapped and its detail dialog's download button, until the theme can be applied. */
    static Dialog download(Activity home, String name) {
        // Polls up to 50 times with a 100 ms wait each, about 5 s in all, for a view showing the
        // theme's name, as the cards may not be there yet.
        View card = null;
        for (int tries = 0; card == null && tries < 50; tries++) {
            AppWalkthrough.waitFor(100);
            card = KeyboardHarness.findText(home.getWindow().getDecorView(), name);
        }
        // Climbs from the name's text view to the RecyclerView's direct child, the whole card, so
        // the rlview lookup below stays inside this card instead of finding the first card's
        // rlview from the root.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.rlview).performClick();
        // The tap shows the theme's detail dialog; Robolectric hands back the most recently shown
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppWalkthrough.waitFor(300);
        AppWalkthrough.screenshot(dialog.getWindow().getDecorView(), "theme-detail");
        View button = dialog.findViewById(R.id.lay_downloaddir);
        button.performClick();
        // Waits up to 20 s for the download to finish, seen as the button text turning to APPLY;
        // contentEquals compares any CharSequence, where String.equals would reject a spanned
        // text.
        assertTrue(AppWalkthrough.waitUntil(() -> "APPLY".contentEquals(
                ((android.widget.TextView) dialog.findViewById(R.id.button_downloaddir)).getText()), 20000));
        AppWalkthrough.screenshot(dialog.getWindow().getDecorView(), "theme-downloaded");
        return dialog;
    }

    @Test
    public void themeFromATabIsDownloadedAppliedAndTried() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        Activity tryOut = downloadAndApply(walkthrough, home, "Sunset");
        // Applying leads on to the try-out activity rather than back to home.
        assertTrue(tryOut instanceof IPhoneKeyboardOpenTestActivity);
        // The download is unpacked into a sunset_theme folder under the theme path, resources.json
        // included.
        assertTrue(new File(ThemePaths.getThemePath() + "/sunset_theme/resources.json").exists());
        // The factory's current add-on changes on apply; its id is compared as a string.
        assertEquals("3", MyKeyboardApplication.getKeyboardThemeFactory(home).currentAddOn().getId().toString());
    }

    @Test
    public void searchShowsAMatchTellsOfNoMatchAndAsksForAQuery() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        IPhoneSearchThemeActivity search = (IPhoneSearchThemeActivity) walkthrough.open(home, R.id.iv_search_theme);
        // Waits up to 10 s for the activity's allThemes list to fill before any query is sent.
        assertTrue(AppWalkthrough.waitUntil(() -> search.allThemes.size() > 0, 10000));
        AutoCompleteTextView box = search.findViewById(R.id.edt_search);
        // Searching while the box is still empty gives only a toast asking for input.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter Something...!", ShadowToast.getTextOfLatestToast());
        box.setText("Ocean");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rv_search);
        // Ocean must give exactly one result; the adapter can still be null before the first
        // search has run, hence the null check.
        assertTrue(AppWalkthrough.waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1, 10000));
        AppWalkthrough.screenshot(search, "search-ocean");
        box.setText("Nothing like it");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query that matches nothing must bring up the NoInternetlayout view within 10 s.
        assertTrue(AppWalkthrough.waitUntil(() -> search.findViewById(R.id.NoInternetlayout).isShown(), 10000));
    }

    @Test
    public void myThemesListsADownloadedThemeAndAppliesIt() throws Exception {
        KeyboardHarness.enable();
        Activity home = walkthrough.walkToHome();
        // Violet is downloaded but its dialog is closed without applying, so the later apply can
        // come only from the my-themes list.
        download(home, "Violet").findViewById(R.id.iv_close_dialog).performClick();
        Activity myThemes = walkthrough.open(home, R.id.iv_my_themes);
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(myThemes, "my-themes");
        // Tapping the Violet entry opens a dialog holding the apply button.
        KeyboardHarness.tapItem(myThemes.getWindow().getDecorView(), "Violet");
        Dialog apply = ShadowDialog.getLatestDialog();
        apply.findViewById(R.id.iv_apply).performClick();
        AppWalkthrough.waitFor(500);
        assertEquals("4", MyKeyboardApplication.getKeyboardThemeFactory(home).currentAddOn().getId().toString());
    }

    @Test
    public void themeAppInstalledLaterSelectsItsThemeByIntent() throws Exception {
        Activity home = walkthrough.walkToHome();
        // the user installs a theme app: its receiver names the app's themes XML
        PackageInfo themeApp = new PackageInfo();
        themeApp.packageName = "theme.sunset_app";
        themeApp.applicationInfo = new ApplicationInfo();
        themeApp.applicationInfo.packageName = themeApp.packageName;
        // its resources: built as this app's are (the same themes XML)
        themeApp.applicationInfo.sourceDir = new File("target/resources.ap_").getAbsolutePath();
        themeApp.applicationInfo.publicSourceDir = themeApp.applicationInfo.sourceDir;
        // The shadow package manager now reports the theme package as installed.
        shadowOf(home.getPackageManager()).installPackage(themeApp);
        // A receiver in that package, matched by the plugin action below, carries meta-data whose
        // value is the themes XML resource id; as the resources are shared, that id resolves in
        // the theme package too.
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = themeApp.packageName;
        receiver.activityInfo.name = "ThemeReceiver";
        receiver.activityInfo.applicationInfo = themeApp.applicationInfo;
        receiver.activityInfo.metaData = new Bundle();
        receiver.activityInfo.metaData.putInt("com.sticker.keyboard.new.skin.plugindata.keyboardtheme", R.xml.keyboard_themes);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.sticker.keyboard.plugin.new.KEYBOARD_THEME"), receiver);
        // After the package-added broadcast and a 300 ms wait, theme_default must load with the
        // theme package as its owner, so the broadcast alone brought the package's themes in.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + themeApp.packageName)));
        AppWalkthrough.waitFor(300);
        KeyboardThemeAddOn theme = MyKeyboardApplication.getKeyboardThemeFactory(home).loadAddOn("theme_default");
        assertEquals(themeApp.packageName, theme.getPackageName());
        // the user had another theme on; then the theme app hands its theme to the keyboard app
        MyKeyboardApplication.getKeyboardThemeFactory(home).setAddOnEnabled("3", true);
        // The ThemeFromApk, theme_id and show_keyboard extras make up the hand-over; starting
        // KeyboardMainActivity with them must make the theme package's theme current.
        walkthrough.start(new Intent(home, KeyboardMainActivity.class).putExtra("ThemeFromApk", true)
                .putExtra("theme_id", "theme_default").putExtra("show_keyboard", true));
        assertEquals(themeApp.packageName, MyKeyboardApplication.getKeyboardThemeFactory(home).currentAddOn().getPackageName());
    }
}
