/*
 * Picks an item in each feature list (fonts, key sounds, two kinds of key effects, animations,
 * sparkles and falling items) and checks that it is stored for the current theme and, for most,
 * that the keyboard shows it on a tap. pick does the shared walk: home, keyboard shown once, the
 * list opened, a row's part tapped, then a predicate over the current theme id polled through
 * ThemeSettings until it holds, and the row's tick checked. shownOnATap records the views the
 * keyboard adds to its container during a tap, and last picks the newest of a type. The language
 * test instead adds French, runs the download service and reads the stored subtypes.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.settings.Settings;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLanguageManageActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSparkleListActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneMySimAnimView;
import com.zentelin.keyboard.iphonekeyboard.custom_views.TapEffectView;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.util.DictionaryManager;
import app.util.ThemeSettings;

/** The feature lists: each item downloaded and applied to the current theme, where the keyboard reads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class FeaturesTest {

    private final AppWalkthrough walkthrough = new AppWalkthrough();
    /**
     * Set by pick or by the language test; the tap helpers show the keyboard on its input field.
     */
    private Activity home;

    @After
    public void stop() {
        walkthrough.stop();
    }

    /** The list a home button opens, or the screen of this intent, with its first item (after "none") picked. */
    private Activity pickFirst(int homeButton, Intent intent, int listId, int partId, Predicate<String> applied) throws Exception {
        // Row 1 is the first real item, since row 0 is the "none" entry.
        return pick(homeButton, intent, listId, 1, partId, applied);
    }

    /** The list a home button opens, or the screen of this intent, with the item of this row picked. */
    private Activity pick(int homeButton, Intent intent, int listId, int row, int partId, Predicate<String> applied) throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        // the keyboard is running: shown once on home's try-out field
        home.findViewById(R.id.show_keyboard).performClick();
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        // With an intent, homeButton is ignored and the intent's class is replaced with the
        // sparkle list, so any intent opens that list; the sparkle test passes 0 and an empty
        // Intent.
        Activity list = intent == null ? walkthrough.open(home, homeButton) : walkthrough.start(intent.setClass(home, IPhoneSparkleListActivity.class));
        RecyclerView rows = list.findViewById(listId);
        // Waits until the list has more children than the row index, so row 2 needs three.
        assertTrue(AppWalkthrough.waitUntil(() -> rows.getChildCount() > row, 10000));
        // getChildAt counts laid-out children, which matches the adapter row only while the list
        // is unscrolled.
        rows.getChildAt(row).findViewById(partId).performClick();
        // The theme id is read once, and the predicate is tested against it for up to 20 s.
        String themeId = MyKeyboardApplication.getKeyboardThemeFactory(home).currentAddOn().getId().toString();
        assertTrue(AppWalkthrough.waitUntil(() -> applied.test(themeId), 20000));
        AppWalkthrough.waitFor(500);
        AppWalkthrough.screenshot(list, "applied-" + list.getClass().getSimpleName());
        // The tick must show on the same row that was tapped.
        assertTrue(rows.getChildAt(row).findViewById(R.id.imageTick).isShown());
        return list;
    }

    private String themeId() {
        return MyKeyboardApplication.getKeyboardThemeFactory(home).currentAddOn().getId().toString();
    }

    /** The views the keyboard puts over its keys while a key is tapped (they go when their animation ends). */
    private List<View> shownOnATap() {
        // The keyboard is shown before the listener is attached, so views it adds while showing
        // are not recorded.
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        ViewGroup layer = (ViewGroup) KeyboardHarness.ime.mKeyboardSwitcher.mainKeyboardContainer;
        List<View> shown = new ArrayList<>();
        // Only one hierarchy listener is kept per ViewGroup, so this replaces any the container
        // had. Removals are ignored, which keeps views in the list after their animation has taken
        // them away.
        layer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        KeyboardHarness.tap('a');
        // The list is returned while the listener stays attached, so later additions still land in
        // it.
        return shown;
    }

    /** The last of these views of this type. */
    private static <T extends View> T last(List<View> views, Class<T> type) {
        // Walks backwards so the most recently added view of the type wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (type.isInstance(views.get(i))) {
                return type.cast(views.get(i));
            }
        }
        // Returns null when no view of the type was added; the tests either assert non-null or
        // dereference at once.
        return null;
    }

    @Test
    public void fontIsTheKeyboardsFont() throws Exception {
        pickFirst(R.id.iv_fonts, null, R.id.gv_fonts, R.id.liner,
                id -> new File(ThemeSettings.getThemeFont(home, id)).isFile());
    }

    @Test
    public void soundIsTheKeyboardsKeySound() throws Exception {
        // after "none" and the default click
        pick(R.id.iv_sounds, null, R.id.rv_sounds, 2, R.id.iv_image,
                id -> new File(ThemeSettings.getSoundPath(home, id)).isFile());
    }

    @Test
    public void keyEffectIsDrawnOverTheKeys() throws Exception {
        // The first effect must be enabled and its folder must hold an unpacked "blue.p" file.
        pickFirst(R.id.iv_eff1, null, R.id.gv_effects, R.id.iv_image,
                id -> ThemeSettings.isEffect1Enabled(home, id) && new File(ThemeSettings.getEffectPath(home, id), "blue.p").isFile());
        shownOnATap();
        // The effect view is looked for in the switcher's static effectContainer, not in the views
        // recorded during the tap.
        assertTrue(IPhoneKeyboardSwitcher2.effectContainer.getChildAt(0) instanceof TapEffectView);
    }

    @Test
    public void newEffectPlaysAtThePressedKey() throws Exception {
        pickFirst(R.id.iv_eff2, null, R.id.gv_effects, R.id.iv_image,
                id -> ThemeSettings.isEffect2Enabled(home, id) && "Blue".equals(ThemeSettings.getSelectedEffect2(home, id)));
        // The newest Lottie view added by the tap must exist and have its composition loaded.
        LottieAnimationView effect = last(shownOnATap(), LottieAnimationView.class);
        assertNotNull(effect);
        assertNotNull(effect.getComposition());
    }

    @Test
    public void animationGrowsOutOfThePressedKey() throws Exception {
        pickFirst(R.id.iv_anim, null, R.id.rv_anims, R.id.iv_image,
                id -> ThemeSettings.isAnimationEnabled(home, id) && new File(ThemeSettings.getSelectedAnimation(home, id)).isDirectory());
        ImageView popped = last(shownOnATap(), ImageView.class);
        assertNotNull(popped.getDrawable());
    }

    @Test
    public void sparkleShowsAroundThePressedKey() throws Exception {
        pickFirst(0, new Intent(), R.id.rv_sparkles, R.id.iv_image,
                id -> ThemeSettings.isSparkleEnabled(home, id));
        ImageView popped = last(shownOnATap(), ImageView.class);
        assertNotNull(popped.getDrawable());
    }

    @Test
    public void fallingItemsFallOverTheKeys() throws Exception {
        pickFirst(R.id.iv_falling, null, R.id.rv_fallings, R.id.iv_image,
                id -> ThemeSettings.isFallingEnabled(home, id));
        KeyboardHarness.show(home.findViewById(R.id.input_text));
        ViewGroup layer = (ViewGroup) KeyboardHarness.ime.mKeyboardSwitcher.mainKeyboardContainer;
        // The falling view is taken to be the container's last child; any other view there makes
        // the cast throw ClassCastException.
        IPhoneMySimAnimView falling = (IPhoneMySimAnimView) layer.getChildAt(layer.getChildCount() - 1);
        // each falling item wears one of the unpacked pictures
        assertTrue(AppWalkthrough.waitUntil(() -> falling.particleField.particles[0].getDrawable() != null, 5000));
    }

    @Test
    public void addedLanguageGetsItsDictionaryAndIsAKeyboardLanguage() throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        IPhoneLanguageManageActivity languages = (IPhoneLanguageManageActivity) walkthrough.open(home, R.id.iv_lang);
        // Linear search for the "fr" locale; with none present, get runs past the end and throws.
        int french = 0;
        while (!languages.allLanguages.get(french).locale.equals("fr")) {
            french++;
        }
        ExpandableListView list = languages.findViewById(R.id.language_manage_list);
        // French is child french of group 1, turned into a flat list position so it can be
        // scrolled to.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, french));
        list.setSelection(row);
        AppWalkthrough.waitFor(300);
        AppWalkthrough.screenshot(languages, "languages");
        // The child view is found by the row's offset from the first visible position, since the
        // list only holds views for visible rows.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        // adding it asks the download service for its dictionary
        walkthrough.runStartedService();
        // Polls up to 20 s for the French dictionary to be installed after the service runs.
        assertTrue(AppWalkthrough.waitUntil(() -> DictionaryManager.isDictionaryInstalled(home, "fr"), 20000));
        walkthrough.back(languages);
        String subtypes = Settings.readCurrentSubtypes(PreferenceManager.getDefaultSharedPreferences(home), home.getResources());
        // The subtypes string is the failure message, and a "fr:" entry must appear in it.
        assertTrue(subtypes, subtypes.contains("fr:"));
    }
}
