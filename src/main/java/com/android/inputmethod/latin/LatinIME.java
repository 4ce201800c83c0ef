/*
 * Drives the keyboard from the InputMethodService lifecycle. onCreate sets up the shared managers,
 * InputLogic and the switcher. setInputView and onStartInputView apply the selected theme, load
 * the keyboard and reload the key effects. Key events come in through onPressKey and onCodeInput.
 * They go to InputLogic, or to the GIF search or translator while MyKeyboardApplication's mode
 * flags are set, and always end as a TouchEvent for the switcher. The effect bitmaps and Lottie
 * composition are cached per theme and drawn into the keyboard container on each press, only when
 * that container is a RelativeLayout.
 */
package com.android.inputmethod.latin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.inputlogic.InputLogic;
import com.android.inputmethod.latin.suggestions.TextStkData;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneMySimAnimView;
import com.zentelin.keyboard.iphonekeyboard.custom_views.TapEffectView;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeProvider;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerManager;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;
import com.zentelin.keyboard.iphonekeyboard.models.TextStickerItem;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.zentelin.keyboard.iphonekeyboard.services_receivers.IPhoneDownloadService;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMainKeyboardView2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.textsticker.SearchStickerPopup;
import archive.ZipUtils;
import app.util.KeyboardPrefs;
import app.util.ThemeSettings;
import input.TouchEvent;
import storage.ThemePaths;

/**
 * The input method: it builds the keyboard window through IPhoneKeyboardSwitcher2, turns key
 * codes into edits through InputLogic, commits stickers and GIFs as rich content, offers sticker
 * and text sticker suggestions, and plays the
 * chosen key effects (tap effect, sparkle, key animation, falling items) over the keys.
 */
public class LatinIME extends InputMethodService implements TextStkData {
    /** The running keyboard; the panels and the app's screens reach it here. */
    public static LatinIME lIme;
    /** Set when the key font or its colours changed; the next input view reloads its theme. */
    public static boolean isFont;

    public IPhoneKeyboardSwitcher2 mKeyboardSwitcher;
    public InputLogic mInputLogic;
    private final Settings mSettings = Settings.getInstance();
    private TapEffectView mTapEffectView;
    private IPhoneMySimAnimView mFallingView;
    /**
     * A null sparkle, animation or new-effect field means that effect is off; the setters reload
     * them and showKeyEffects reads them on every press.
     */
    private Bitmap mSparkleBitmap;
    private Bitmap mAnimationBitmap;
    private LottieComposition mNewEffect;

    @Override
    public void onCreate() {
        // The feedback manager is initialised here, before any key can be pressed, because
        // performHapticAndAudioFeedback reads the context and services that init stores.
        RichInputMethodManager.init(this);
        Settings.init(this);
        AudioAndHapticFeedbackManager.init(this);
        super.onCreate();
        lIme = this;
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(mClipRecorder);
        mInputLogic = new InputLogic(this);
        IPhoneKeyboardSwitcher2.initialize(this);
        mKeyboardSwitcher = IPhoneKeyboardSwitcher2.getInstance();
        // The keywords of the sticker suggestions are fetched until they have been once.
        if (ThemeSettings.shouldSkipStickerSync(this)) {
            startService(new Intent(this, IPhoneDownloadService.class).putExtra("type", "base_sticker_update"));
        }
    }

    /** Each newly copied text goes to the top of the clipboard panel's list. */
    private final ClipboardManager.OnPrimaryClipChangedListener mClipRecorder =
            new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            final ClipData clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
            // Only the first clip item is read, and coerceToText turns a copied uri or intent into
            // text too.
            final CharSequence text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(LatinIME.this) : null;
            if (!TextUtils.isEmpty(text)) {
                final List<String> items = ThemeSettings.getClipboardItems(LatinIME.this);
                // List.remove drops the first equal entry, which moves a repeated copy to the top.
                // For example, [b, a] with a copied again becomes [b], then [a, b].
                items.remove(text.toString());
                items.add(0, text.toString());
                ThemeSettings.saveClipboardItems(LatinIME.this, items);
            }
        }
    };

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(mClipRecorder);
        // Effects are released while the switcher's views still exist, since releaseTapEffect
        // reaches the main keyboard view.
        releaseEffects();
        mKeyboardSwitcher.releaseViews();
        // A newer service instance may already have replaced lIme; it is cleared only while it
        // still points here.
        if (lIme == this) {
            lIme = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // The service hands the view to setInputView, which applies the key theme.
        readThemeFolder();
        // readThemeFolder runs before the view is built, so a folder theme's description is
        // already read when the view's background needs it.
        return mKeyboardSwitcher.createInputView(mKeyboardSwitcher.hardwareAccelerated);
    }

    /** The description of a theme kept as a folder, which the input view's background reads. */
    private void readThemeFolder() {
        final KeyboardThemeAddOn addOn = MyKeyboardApplication.getKeyboardThemeFactory(this).currentAddOn();
        // Only themes marked "sdcard" keep their description in a folder named by the add-on's
        // tag.
        if ("sdcard".equals(addOn.subLabel)) {
            KeyboardThemeProvider.readSdCard(addOn.tag);
        }
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        // The theme is applied before the effects load, both only once the view has been handed to
        // the service.
        applyKeyboardTheme();
        loadEffects();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // A theme the app selected since the input view was made makes a new one.
        readThemeFolder();
        // The steps run in this order: theme refresh, input start, an optional theme reapply,
        // keyboard load, then effects, so the keyboard and effects are built on the current theme.
        mKeyboardSwitcher.refreshTheme();
        mInputLogic.startInput(editorInfo);
        if (isFont) {
            // isFont is cleared before the reapply, so a font change is applied once and not on
            // every later start.
            isFont = false;
            applyKeyboardTheme();
        }
        loadKeyboard();
        loadEffects();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        mInputLogic.finishInput();
        mKeyboardSwitcher.dismissPopups();
        if (mKeyboardSwitcher.getMainKeyboardView() != null) {
            mKeyboardSwitcher.getMainKeyboardView().clearState();
        }
        if (mFallingView != null) {
            // The falling view is only stopped here; loadEffects on the next start replaces it
            // through setFalling.
            mFallingView.stop();
        }
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // A cursor moved by the user, not by the composing word, ends the word.
        if (candidatesEnd != newSelEnd && mInputLogic.mWordComposer.isComposingWord()) {
            mInputLogic.mWordComposer.resetAndUpdateState();
            mInputLogic.mConnection.finishComposingText();
        }
        if (mKeyboardSwitcher.getMainKeyboardView() != null && mKeyboardSwitcher.getKeyboard() != null) {
            // The cursor moved, so the shift state is brought in line with the auto caps state at
            // the new place.
            mKeyboardSwitcher.updateCursorState(getCurrentAutoCapsState(), 0);
        }
    }

    public int getCurrentAutoCapsState() {
        return mInputLogic.getCurrentAutoCapsState(mSettings.getCurrent());
    }

    /** Loads the keyboard for the current editor at the saved height. */
    public void loadKeyboard() {
        if (mKeyboardSwitcher.getMainKeyboardView() == null) {
            return;
        }
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        // Before any input has started, getCurrentInputEditorInfo can be null; an empty EditorInfo
        // still lets a keyboard load.
        mKeyboardSwitcher.loadKeyboard(editorInfo != null ? editorInfo : new EditorInfo(), mSettings.getCurrent(),
                getCurrentAutoCapsState(), 0);
        if (mKeyboardSwitcher.getKeyboard() != null) {
            // Suggestions follow the locale of the loaded keyboard's subtype, so a language switch
            // also changes the words offered.
            mInputLogic.mSuggest.setLocale(mKeyboardSwitcher.getKeyboard().mId.mSubtype.getLocale());
        }
    }

    /** Rebuilds the key look from the theme the theme manager holds, then the keyboard. */
    public void loadKB() {
        applyKeyboardTheme();
        loadKeyboard();
    }

    /**
     * The keys wear the theme the app selected: a theme kept as a folder (downloaded, DIY, the
     * user's photo theme) as its resources.json describes it, a simple DIY theme with its built
     * look, any other the keyboard's own look; then the theme's LED effect, font and text shadow.
     */
    private void applyKeyboardTheme() {
        final IPhoneMainKeyboardView2 keyboardView = mKeyboardSwitcher.getMainKeyboardView();
        if (keyboardView == null) {
            return;
        }
        final KeyboardThemeAddOn addOn = MyKeyboardApplication.getKeyboardThemeFactory(this).currentAddOn();
        final boolean sdCard = "sdcard".equals(addOn.subLabel);
        // A folder theme is built again from its description on each call; any other theme carries
        // its look in the add-on's params.
        final KeyboardTheme theme = sdCard ? KeyboardThemeProvider.buildSdCardTheme(this, addOn.tag) : addOn.params;
        keyboardView.setKeyboardTheme(theme);
        if (theme == null) {
            // With no theme, every LED effect value is zeroed.
            keyboardView.setLedEffect(0, null, 0, 0, 0, null);
        } else {
            // Folder themes pass 0 as the first LED value, and all other themes pass their
            // minKeys.
            keyboardView.setLedEffect(sdCard ? 0 : theme.minKeys, theme.tileMode, theme.maxKeyCount, theme.maxSize,
                    theme.minSize, theme.fontNames);
        }
        final String font = ThemeSettings.getThemeFont(this, addOn.getId().toString());
        // The font used is the one saved for this theme, else the theme's fontPath, else none. For
        // example, with nothing saved and fontPath "/t/f.ttf", that file is loaded if it exists;
        // otherwise the keys get a null typeface.
        final String fontPath = !TextUtils.isEmpty(font) ? font : theme != null ? theme.fontPath : null;
        // Only a folder theme has a text shadow, taken from ThemePaths.themeSdCard; every other
        // theme gets radius 0 with black.
        final AThemeSdCard shadow = sdCard && theme != null ? ThemePaths.themeSdCard : null;
        keyboardView.setLabelStyle(!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()
                        ? Typeface.createFromFile(fontPath) : null, shadow != null ? shadow.textShadowRadius : 0,
                shadow != null ? parseColor(shadow.textShadowColor) : Color.BLACK);
        if (mKeyboardSwitcher.suggestionStripView != null && theme != null) {
            mKeyboardSwitcher.suggestionStripView.updateTheme(theme);
        }
    }

    /**
     * A malformed colour string falls back to black instead of throwing while the theme is
     * applied.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /** Called after a keyboard was shown; the window follows the new keyboard's size. */
    public void switchKeyboard(boolean forceUpdate) {
        // The window is resized when asked or when it is visible; a hidden window is left as it is
        // unless forceUpdate is set.
        if (forceUpdate || isInputViewShown()) {
            updateInputViewShown();
        }
    }

    public void startShowingInputView(boolean needsToLoadKeyboard) {
        showWindow(true);
        if (needsToLoadKeyboard) {
            loadKeyboard();
        }
    }

    public void stopShowingInputView() {
        showWindow(false);
    }

    /** The language key shows when the user enabled more than one language. */
    public boolean shouldShowLanguageSwitchKey() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The count is of the language subtypes saved in preferences; two or more shows the key.
        return AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(prefs, getResources())).length > 1;
    }

    /** The strip shows the words offered for what is typed. */
    public void updateSuggestionStrip() {
        if (mKeyboardSwitcher.suggestionStripView != null) {
            mKeyboardSwitcher.suggestionStripView.setSuggestions(mInputLogic.mWordComposer.getTypedWord(),
                    mInputLogic.getSuggestions());
        }
    }

    /** A word tapped on the strip. */
    public void pickSuggestion(String word) {
        mInputLogic.pickSuggestion(word);
        updateSuggestionStrip();
    }

    public void setNeutralSuggestionStrip() {
        if (mKeyboardSwitcher.suggestionStripView != null) {
            mKeyboardSwitcher.suggestionStripView.clear();
        }
    }

    /**
     * Offers the text before the cursor as text stickers once it ends with punctuation, when text
     * stickers are on.
     */
    public void handleTextStkSugg() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // At most 1000 characters before the cursor are read, with no styling.
        final CharSequence before = mInputLogic.mConnection.getTextBeforeCursor(1000, 0);
        // The text sticker preference counts as on when it was never set.
        if (prefs.getBoolean(getString(R.string.pref_key_text_sticker), true) && before != null
                && KeyboardPrefs.endsWithPunctuation(before.toString().trim())) {
            showTextStk(before.toString().trim());
        }
    }

    /** The text in each chosen text sticker font and colour, above the strip. */
    @Override
    public void showTextStk(String text) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final ArrayList<TextStickerItem> items = new ArrayList<>();
        // Every chosen colour is paired with every chosen font, so 2 colours and 3 fonts give 6
        // stickers. The text is white on dark colours and black on the others.
        for (String color : KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_COLOR_KEY, prefs)) {
            for (String font : KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_STICKER_KEY, prefs)) {
                items.add(new TextStickerItem(font, color,
                        AppUtils.isDarkColor(Color.parseColor(color)) ? "#FFFFFF" : "#000000"));
            }
        }
        if (!items.isEmpty() && mKeyboardSwitcher.suggestionStripView != null) {
            // The popup is anchored to the strip at offset 0, 0 and only opens when there is at
            // least one sticker and the strip exists.
            new SearchStickerPopup(this, text, items).showAt(mKeyboardSwitcher.suggestionStripView, 0, 0, this);
        }
    }

    /** Offers the stickers whose keyword is the word at the cursor, when sticker predictions are on. */
    private void suggestStickers() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sticker predictions count as on when the preference was never set.
        if (prefs.getBoolean(getString(R.string.pref_key_sticker_predictions), true)) {
            StickerManager.getInstance().showSuggestionsDelayed(mInputLogic.mWordComposer, mInputLogic.mConnection, this);
        }
    }

    /** Text for the editor; while the GIF search is open it goes to the search (the translator commits its result). */
    public void onTextInput(String text) {
        if (MyKeyboardApplication.isInSearchMode && !MyKeyboardApplication.isInTranslatorMode) {
            // Each code point goes through onCodeInput, which sends it to the search.
            // offsetByCodePoints keeps a surrogate pair together, so "a😀" makes two calls, not
            // three.
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                onCodeInput(text.codePointAt(i), -1, -1, false);
            }
            return;
        }
        // In translator mode or outside search, the whole text goes to the editor at once and the
        // strip is cleared.
        mInputLogic.onTextInput(text);
        setNeutralSuggestionStrip();
    }

    /** A key went down on the keyboard view at x, y. */
    public void onPressKey(int code, int x, int y) {
        // Feedback comes first, then the switcher's press handling, then the visual effects at the
        // touch point.
        AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(code, mSettings.getCurrent());
        mKeyboardSwitcher.handleKeyPress(code, getCurrentAutoCapsState(), true, 0);
        showKeyEffects(x, y);
    }

    public void onHoldKey(int code) {
        mKeyboardSwitcher.handleKeyHold(code, getCurrentAutoCapsState(), true, 0);
    }

    public void onReleaseKey(int code) {
        mKeyboardSwitcher.onReleaseKey(code, getCurrentAutoCapsState());
    }

    /**
     * A key's input. Letters, delete and enter go to the editor, or to the GIF search or the
     * translator while one is open; the other codes switch keyboards and panels.
     */
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        // The sticker, language and voice keys are handled here and return before anything reaches
        // the editor or the switcher.
        if (code == Key.CODE_ADD_STICKER) {
            startActivity(new Intent(this, IPhoneStickerHomeActivity.class).putExtra("isFromKb", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if (code == Key.CODE_LANGUAGE_SWITCH) {
            switchToNextLanguage();
            return;
        }
        if (code == Key.CODE_SHORTCUT) {
            // The voice key hands input to the voice input method.
            final InputMethodInfo voiceIme = RichInputMethodManager.getInstance().getShortcutIme();
            // With no voice input method found, the key does nothing.
            if (voiceIme != null) {
                switchInputMethod(voiceIme.getId());
            }
            return;
        }
        // Because && binds tighter than ||, this matches shift or any negative code other than
        // delete; these go only to the switcher, as TouchEvents.
        if (code == Key.CODE_SHIFT || code < 0 && code != Key.CODE_DELETE) {
            mKeyboardSwitcher.handleTouchEvent(new TouchEvent(code, x, y, isKeyRepeat), getCurrentAutoCapsState(), 0);
            return;
        }
        if (MyKeyboardApplication.isInSearchMode) {
            // While searching, no suggestions or stickers are offered, since the editor is not
            // written to.
            inputToSearch(code);
        } else {
            mInputLogic.onCodeInput(code, mSettings.getCurrent());
            updateSuggestionStrip();
            // The stickers of the text at the cursor follow each key; text stickers a sentence's end.
            if (code > 0) {
                suggestStickers();
            }
            // Only a positive code that is neither a letter nor a digit, such as '.' or a space,
            // checks for a sentence end to offer text stickers.
            if (code > 0 && !Character.isLetterOrDigit(code)) {
                handleTextStkSugg();
            }
        }
        // The switcher gets the code after the editor, so shift and layout changes follow what was
        // just typed.
        mKeyboardSwitcher.handleTouchEvent(new TouchEvent(code, x, y, isKeyRepeat), getCurrentAutoCapsState(), 0);
    }

    private void inputToSearch(int code) {
        final IPhoneKeyboardSwitcher2 switcher = mKeyboardSwitcher;
        // The translator takes precedence over the GIF search; when neither view exists, the input
        // is dropped.
        if (MyKeyboardApplication.isInTranslatorMode && switcher.translatorView != null) {
            if (code == Key.CODE_DELETE) {
                switcher.translatorView.deleteBackward();
            } else {
                // The translator treats enter like any other character, while the GIF search
                // submits on it.
                switcher.translatorView.insertChar(code);
            }
        } else if (switcher.gifSearchView != null) {
            if (code == Key.CODE_DELETE) {
                switcher.gifSearchView.deleteBackward();
            } else if (code == Key.CODE_ENTER) {
                switcher.gifSearchView.submitSearch();
            } else {
                switcher.gifSearchView.inputCharacter(code);
            }
        }
    }

    /** Moves to the next of the enabled languages and loads its keyboard. */
    private void switchToNextLanguage() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int count = AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(prefs, getResources())).length;
        if (count > 1) {
            // The position wraps around: with 3 languages, position 2 moves to (2 + 1) % 3 = 0.
            Settings.writeCurrentSubtypesPosition(prefs,
                    (Settings.readCurrentSubtypesPosition(prefs, getResources()) + 1) % count);
            loadKeyboard();
        }
    }

    /**
     * Commits a sticker or GIF as rich content when the editor takes its type, granting the
     * editor read access to the uri.
     */
    public static boolean doCommitContent(LatinIME ime, InputConnection inputConnection, EditorInfo editorInfo,
            String mimeType, Uri contentUri, String description) {
        // Returning false means nothing was committed, so the caller can fall back to another way
        // of sending.
        if (inputConnection == null || editorInfo == null) {
            return false;
        }
        boolean accepted = false;
        for (String type : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes(mimeType, type)) {
                accepted = true;
            }
        }
        if (!accepted) {
            return false;
        }
        final InputContentInfoCompat content = new InputContentInfoCompat(contentUri,
                new ClipDescription(description, new String[] {mimeType}), null);
        int flags = 0;
        // From API 25 the read grant travels with the commit through the flag; below that, the
        // editor's package is granted read access to the uri directly.
        if (android.os.Build.VERSION.SDK_INT >= 25) {
            flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            ime.grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return InputConnectionCompat.commitContent(inputConnection, editorInfo, content, flags, null);
    }

    private String currentThemeId() {
        return MyKeyboardApplication.getKeyboardThemeFactory(this).currentAddOn().getId().toString();
    }

    private RelativeLayout effectLayer() {
        final View container = mKeyboardSwitcher.mainKeyboardContainer;
        // Positioned effects need a RelativeLayout; any other container turns off the falling
        // items and the per-press effects.
        return container instanceof RelativeLayout ? (RelativeLayout) container : null;
    }

    private void loadEffects() {
        setSparkle();
        setAnimation();
        setFalling();
        setNewEffect();
        // The tap effect: the effect view in the switcher's container gets the keyboard's touches.
        final ViewGroup container = IPhoneKeyboardSwitcher2.effectContainer;
        final IPhoneMainKeyboardView2 keyboardView = mKeyboardSwitcher.getMainKeyboardView();
        if (container == null || keyboardView == null) {
            return;
        }
        // The old tap effect is released before a new one is added, so calling loadEffects again
        // does not stack effect views.
        releaseTapEffect();
        final String themeId = currentThemeId();
        if (ThemeSettings.isEffectsEnabled(this, themeId)
                && !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(this).getString("effect_path", ""))) {
            mTapEffectView = new TapEffectView(this, true, themeId);
            container.addView(mTapEffectView);
            keyboardView.setEffect(mTapEffectView);
        }
    }

    private void releaseTapEffect() {
        if (mTapEffectView != null) {
            mTapEffectView.release();
            mTapEffectView = null;
        }
        if (IPhoneKeyboardSwitcher2.effectContainer != null) {
            // This removes every child of the shared effect container, not only the tap effect
            // view.
            IPhoneKeyboardSwitcher2.effectContainer.removeAllViews();
        }
        if (mKeyboardSwitcher.getMainKeyboardView() != null) {
            mKeyboardSwitcher.getMainKeyboardView().setEffect(null);
        }
    }

    private void releaseEffects() {
        releaseTapEffect();
        if (mFallingView != null) {
            mFallingView.stop();
            mFallingView = null;
        }
    }

    /** The first image file in a folder, or null. */
    private static Bitmap firstImage(String folder) {
        // A missing or empty path, or a path that is not a folder, gives null. "First" means the
        // first file in listFiles order that decodes as an image, and that order is not fixed by
        // java.io.File.
        final File[] files = TextUtils.isEmpty(folder) ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /** An effect archive's folder beside it, unpacked on first use; any other path as it is. */
    private static String unpacked(String path) {
        if (path == null || !path.endsWith(".zip")) {
            return path;
        }
        // For "/e/snow.zip", the folder is "/e/snow". When that folder is missing and the zip
        // exists, the zip is unpacked into "/e", and "/e/snow" is returned either way.
        final String folder = path.substring(0, path.length() - ".zip".length());
        if (!new File(folder).isDirectory() && new File(path).isFile()) {
            ZipUtils.unzip(path, new File(path).getParent(), "");
        }
        return folder;
    }

    /** Reloads the sparkle shown around each pressed key. */
    public void setSparkle() {
        final String themeId = currentThemeId();
        mSparkleBitmap = ThemeSettings.isSparkleEnabled(this, themeId)
                ? firstImage(unpacked(ThemeSettings.getSparklePath(this, themeId))) : null;
    }

    /** Reloads the new effect, the animation (a file of the new effects folder) played at each pressed key. */
    public void setNewEffect() {
        final String themeId = currentThemeId();
        final String name = ThemeSettings.getSelectedEffect2(this, themeId);
        // The effect is cleared first, so a disabled effect, an empty name or a failed read all
        // leave it off.
        mNewEffect = null;
        if (ThemeSettings.isEffect2Enabled(this, themeId) && !TextUtils.isEmpty(name)) {
            // The name may come with or without its extension: "stars" and "stars.json" open the
            // same file.
            final File file = new File(ThemePaths.getEffectNewPath(), name.endsWith(".json") ? name : name + ".json");
            try {
                // Lottie's result holds either a value or an error, so JSON that does not parse
                // leaves getValue null and the effect off.
                mNewEffect = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(file), file.getPath()).getValue();
            } catch (IOException e) {
                mNewEffect = null;
            }
        }
    }

    /** Reloads the animation that grows out of each pressed key. */
    public void setAnimation() {
        final String themeId = currentThemeId();
        mAnimationBitmap = ThemeSettings.isAnimationEnabled(this, themeId)
                ? firstImage(ThemeSettings.getSelectedAnimation(this, themeId)) : null;
    }

    /** Reloads the items falling over the keys. */
    public void setFalling() {
        final RelativeLayout layer = effectLayer();
        // The old falling view is stopped and removed before a new one is made, so reloads never
        // stack two over the keys.
        if (mFallingView != null) {
            mFallingView.stop();
            if (layer != null) {
                layer.removeView(mFallingView);
            }
            mFallingView = null;
        }
        final String themeId = currentThemeId();
        final String path = unpacked(ThemeSettings.getFallingPath(this, themeId));
        // Falling items need the RelativeLayout, the theme's toggle and a non-empty path that has
        // been unpacked.
        if (layer != null && ThemeSettings.isFallingEnabled(this, themeId) && !TextUtils.isEmpty(path)) {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mFallingView = new IPhoneMySimAnimView(this, (SensorManager) getSystemService(Context.SENSOR_SERVICE),
                    windowManager.getDefaultDisplay(), windowManager, path);
            // The falling view fills the whole layer, the suggestion strip's area included.
            layer.addView(mFallingView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFallingView.start();
        }
    }

    public void notifySparkle() {
        setSparkle();
    }

    public void notifyAnim() {
        setAnimation();
    }

    public void notifyFalling() {
        setFalling();
    }

    private void showKeyEffects(int x, int y) {
        final RelativeLayout layer = effectLayer();
        if (layer == null) {
            return;
        }
        // Effects are 40 dp across, e.g. 80 px at density 2.0.
        final int size = Math.round(getResources().getDisplayMetrics().density * 40);
        // The key's y is moved down by the strip's height before placing the effect, e.g. a press
        // at y 100 with a 120 px strip lands at 220 in the layer.
        final int stripHeight = getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        if (mSparkleBitmap != null) {
            popImage(layer, mSparkleBitmap, x, y + stripHeight, size, 1.5f);
        }
        if (mAnimationBitmap != null) {
            popImage(layer, mAnimationBitmap, x, y + stripHeight, size, 3f);
        }
        if (mNewEffect != null) {
            final LottieAnimationView effect = new LottieAnimationView(this);
            effect.setComposition(mNewEffect);
            // The new effect is twice the base size, centred on the press: size 80 and x 300 give
            // a 160 px square with its left edge at 220.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size * 2, size * 2);
            params.leftMargin = x - size;
            params.topMargin = y + stripHeight - size;
            layer.addView(effect, params);
            // Each animation view removes itself when it ends, so repeated presses do not leave
            // views in the layer.
            effect.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layer.removeView(effect);
                }
            });
            effect.playAnimation();
        }
    }

    /** The image appears at the key and grows by scale while it fades out. */
    private static void popImage(final RelativeLayout layer, Bitmap bitmap, int x, int y, int size, float scale) {
        final ImageView image = new ImageView(layer.getContext());
        image.setImageBitmap(bitmap);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // The image is centred on the point: size 80 at x 300 puts its left edge at 260.
        params.leftMargin = x - size / 2;
        params.topMargin = y - size / 2;
        layer.addView(image, params);
        // It runs for 500 ms and the view is removed at the end; the sparkle grows to 1.5 times
        // its size and the key animation to 3 times.
        image.animate().scaleX(scale).scaleY(scale).alpha(0f).setDuration(500L).withEndAction(new Runnable() {
            @Override
            public void run() {
                layer.removeView(image);
            }
        }).start();
    }
}
