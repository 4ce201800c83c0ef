/*
 * Drives the keyboard end to end from the app's home screen. Each test enables the input method,
 * walks to home, shows the keyboard on a field and taps keys through KeyboardHarness, then checks
 * the committed text, the layout's first key or the pixels drawn. Tests run under Robolectric with
 * native graphics on a 360 by 640 dp screen and with the ShadowImeManager shadow, so keys are laid
 * out and drawn at fixed sizes.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.android.inputmethod.keyboard.Key;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLanguageManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.util.DictionaryManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = KeyboardHarness.ShadowImeManager.class)
public class KeyboardTest {

    /**
     * Starts the app's screens and services for a test; stop runs after every test.
     */
    private final AppWalkthrough walkthrough = new AppWalkthrough();

    @After
    public void stop() {
        walkthrough.stop();
    }

    /**
     * Set by tryOutField or by tests that walk home themselves; when set, tryOutField skips
     * enabling and walking again.
     */
    private Activity home;

    /** Home's try-out field: the keyboard shown on it after show_keyboard. */
    private EditText tryOutField() throws Exception {
        if (home == null) {
            KeyboardHarness.enable();
            home = walkthrough.walkToHome();
        }
        // show_keyboard is clicked on every call, also when home already existed, before the
        // harness starts input on input_text.
        home.findViewById(R.id.show_keyboard).performClick();
        EditText field = home.findViewById(R.id.input_text);
        KeyboardHarness.show(field);
        KeyboardHarness.screenshot("keyboard");
        return field;
    }

    @Test
    public void typesLettersShiftSymbolsDeleteAndEnter() throws Exception {
        EditText field = tryOutField();
        KeyboardHarness.type("hi");
        // Expected text traced: "hi", Shift then "yo" gives "Yo", the symbols page gives "1!",
        // Delete removes "!", back on letters a space and "ok", Enter adds a newline and "a"
        // follows: "hiYo1 ok\na".
        KeyboardHarness.tap(Key.CODE_SHIFT);
        KeyboardHarness.type("yo");
        KeyboardHarness.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        KeyboardHarness.type("1!");
        KeyboardHarness.tap(Key.CODE_DELETE);
        KeyboardHarness.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        KeyboardHarness.tap(Key.CODE_SPACE);
        KeyboardHarness.type("ok");
        KeyboardHarness.tap(Key.CODE_ENTER);
        KeyboardHarness.type("a");
        assertEquals("hiYo1 ok\na", field.getText().toString());
    }

    /** Home's language icon: the language added on its screen, with its dictionary downloaded. */
    private void addLanguage(String locale) throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        IPhoneLanguageManageActivity languages = (IPhoneLanguageManageActivity) walkthrough.open(home, R.id.iv_lang);
        int child = 0;
        // Finds the locale's index in allLanguages; an absent locale runs the index past the end
        // and throws.
        while (!languages.allLanguages.get(child).locale.equals(locale)) {
            child++;
        }
        ExpandableListView list = languages.findViewById(R.id.language_manage_list);
        // The index is used as the child position under group 1, and getFlatListPosition turns
        // that packed position into the flat row that performItemClick takes.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child)), 0);
        AppWalkthrough.screenshot(languages, "languages");
        // The click starts a service; running it here installs the dictionary, which is then
        // waited for for up to 10 s.
        walkthrough.runStartedService();
        assertTrue(AppWalkthrough.waitUntil(() -> DictionaryManager.isDictionaryInstalled(home, locale), 10000));
        walkthrough.back(languages);
    }

    @Test
    public void languageKeySwitchesToTheAddedLanguagesLayout() throws Exception {
        addLanguage("fr");
        tryOutField();
        // The first key's code identifies the layout: 'q' before the language key is tapped, 'a'
        // after it.
        assertEquals('q', KeyboardHarness.keys().getKeyboard().getKeys().get(0).mCode);
        KeyboardHarness.tap(Key.CODE_LANGUAGE_SWITCH);
        assertEquals('a', KeyboardHarness.keys().getKeyboard().getKeys().get(0).mCode);
    }

    @Test
    public void downloadedDictionarysWordIsOfferedAndPicked() throws Exception {
        addLanguage("fr");
        EditText field = tryOutField();
        // Switching to the added fr layout first means "bon" is typed where the downloaded
        // dictionary can offer "bonjour"; picking it commits the word followed by a space.
        KeyboardHarness.tap(Key.CODE_LANGUAGE_SWITCH);
        KeyboardHarness.type("bon");
        KeyboardHarness.screenshot("keyboard-suggestions");
        KeyboardHarness.tapStripWord("bonjour");
        assertEquals("bonjour ", field.getText().toString());
    }

    @Test
    public void autoCorrectTurnedOnInAdvancedSettingsCorrectsTheTypedWord() throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        Activity settings = walkthrough.open(home, R.id.iv_setting);
        Activity advanced = walkthrough.open(settings, R.id.rl_adv);
        // One click on rl_auto_correct turns the setting on; both screens are then backed out so
        // home is in front before the keyboard is shown.
        advanced.findViewById(R.id.rl_auto_correct).performClick();
        walkthrough.back(advanced);
        walkthrough.back(settings);
        EditText field = tryOutField();
        // The trailing space ends the word, and the assertion expects "helo" to have been replaced
        // by then.
        KeyboardHarness.type("helo ");
        assertEquals("hello ", field.getText().toString());
    }

    @Test
    public void appliedThemesKeyFaceAndLabelColourAreDrawn() throws Exception {
        KeyboardHarness.enable();
        home = walkthrough.walkToHome();
        Activity tryOut = ThemesTest.downloadAndApply(walkthrough, home, "Sunset");
        // The keyboard is shown on et_test of the screen downloadAndApply returns, not on home's
        // field.
        KeyboardHarness.show(tryOut.findViewById(R.id.et_test));
        KeyboardHarness.screenshot("keyboard-sunset");
        View view = KeyboardHarness.keys();
        // The keys view is drawn into a bitmap of its own size, so pixels can be read at the keys'
        // coordinates.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Key q = KeyboardHarness.keys().getKeyboard().getKey('q');
        // the theme's key_up.png face and its white keyTextColor label
        assertEquals(0xFF862C10, drawn.getPixel(q.mX + 6, q.mY + 6));
        // Counts pixels inside q's bounds that are exactly white; more than 10 means a white label
        // was drawn over the face checked above.
        int white = 0;
        for (int x = q.mX; x < q.mX + q.mWidth; x++) {
            for (int y = q.mY; y < q.mY + q.mHeight; y++) {
                white += drawn.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(white > 10);
    }
}
