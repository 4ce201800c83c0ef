/*
 * Keeps one shared switcher that owns the keyboard's input view and moves between the main keys,
 * the emoji and quick-text pager, the setting page, the GIF search panel and the translator panel.
 * initialize must run first to attach the LatinIME and create the KeyboardSwitcherImpl, which
 * receives this object as its listener. createInputView applies the theme, inflates the layout and
 * caches its child views in public fields. loadKeyboard then builds a KeyboardLayoutSet, and
 * showKeyboard draws one of its keyboards. The background comes from theme attributes or a theme
 * file and is sized to the keyboard body plus the suggestion strip.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.internal.KeyboardStateTracker;
import com.android.inputmethod.keyboard.internal.KeyboardSwitcherImpl;
import com.android.inputmethod.keyboard.theme.ThemeFileSource;
import com.android.inputmethod.keyboard.theme.ThemeFileSourceImpl;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.LanguageOnSpacebarUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import app.res.ResourceIds.StyleableIds;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneQuickTextPagerView;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneSettingPageViewContainer;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneTranslatorView;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.listener.FloatValueListener;
import com.zentelin.keyboard.iphonekeyboard.listener.IndexListener;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneInputView2;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneLanguageGuide;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMainKeyboardView2;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMelonsGifSearchView;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMelonsVideoView;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneSuggestionStripView2;

import compat.HardwareSupport;
import input.TouchEvent;
import pl.droidsonroids.gif.GifDrawable;
import storage.ThemePaths;
import app.util.DisplayUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.DrawableUtils;
import app.util.PermissionDialog;
import app.util.ThemeSettings;
import app.util.TypedArrayUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class IPhoneKeyboardSwitcher2
		implements KeyboardSwitcherImpl.SwitcherListener, IndexListener, FloatValueListener {
	/**
	 * Each state carries the element id that onToggleKeyboard passes to showKeyboard;
	 * SYMBOLS_SHIFTED uses 6, the same id setSymbolsShiftedKeyboard uses, and HIDDEN and OTHER
	 * carry -1.
	 */
	public enum KeyboardSwitchState {
		HIDDEN(-1),

		SYMBOLS_SHIFTED(6), EMOJI(10),

		OTHER(-1);

		final int mKeyboardId;

		private KeyboardSwitchState(final int keyboardId) {
			mKeyboardId = keyboardId;
		}
	}

	/**
	 * Called from createInputView once a main keyboard view exists, and from
	 * setKeyboardViewListener on the listener being replaced.
	 */
	public interface KeyboardViewListener {
		void keyboardViewIsNotNull();
	}

	public static final String TAG = "KeyboardSwitcher2";

	/**
	 * Created eagerly, so its fields stay null until initialize and createInputView fill them.
	 */
	public static final IPhoneKeyboardSwitcher2 sInstance = new IPhoneKeyboardSwitcher2();

	/**
	 * These static accessors let the anonymous Runnable in loadKeyboard read and replace fields;
	 * each setter returns the value it stored.
	 */
	public static IPhoneLanguageGuide setLanguageGuide(IPhoneKeyboardSwitcher2 switcher,
			IPhoneLanguageGuide languageGuide) {
		switcher.languageGuide = languageGuide;
		return languageGuide;
	}

	public static IPhoneKeyboardSwitcher2 getInstance() {
		return sInstance;
	}

	/**
	 * Must run before any method that uses latinIme, richInputMethodManager or
	 * keyboardSwitcherImpl, since only attachLatinIme assigns them.
	 */
	public static void initialize(final LatinIME latinIme) {
		sInstance.attachLatinIme(latinIme);
	}

	// Reads the whole theme file; a failed read keeps the bytes read so far.
	public static byte[] readAllBytes(ThemeFileSource themeFileSource, String bgFileName) throws IOException {
		InputStream inputStream = themeFileSource.open(bgFileName);
		ByteArrayOutputStream outputStream = null;
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			outputStream = new ByteArrayOutputStream();
			// Copies one byte at a time; the BufferedInputStream keeps this from becoming one read
			// on the source stream per byte.
			for (int value; (value = bufferedInputStream.read()) != -1;) {
				outputStream.write(value);
			}
		} catch (IOException ex) {
		} catch (Throwable th) {
			if (inputStream != null) {
				inputStream.close();
			}
			// Any failure other than an IOException closes the source and is rethrown, so no
			// partial bytes are returned in that case.
			throw th;
		}
		byte[] bgTheme = outputStream.toByteArray();
		// Reached after a full read or after a swallowed IOException, so the source is closed on
		// both paths.
		if (inputStream != null) {
			inputStream.close();
		}
		return bgTheme;
	}

	public static Context getContextOf(IPhoneKeyboardSwitcher2 switcher) {
		return switcher.context;
	}

	public static IPhoneMainKeyboardView2 getMainKeyboardViewOf(IPhoneKeyboardSwitcher2 switcher) {
		return switcher.mainKeyboardView;
	}

	public static ViewStub getLanguageGuideStub(IPhoneKeyboardSwitcher2 switcher) {
		return switcher.languageGuideStub;
	}

	public static ViewStub setLanguageGuideStub(IPhoneKeyboardSwitcher2 switcher, ViewStub languageGuideStub) {
		switcher.languageGuideStub = languageGuideStub;
		return languageGuideStub;
	}

	public static IPhoneLanguageGuide getLanguageGuideOf(IPhoneKeyboardSwitcher2 switcher) {
		return switcher.languageGuide;
	}

	/**
	 * The view fields below are assigned by createInputView from the inflated layout; they are
	 * null before its first call, and each later call replaces them.
	 */
	public View mainKeyboardFrame;

	public IPhoneMainKeyboardView2 mainKeyboardView;

	public IPhoneQuickTextPagerView quickTextPagerView;

	public IPhoneSuggestionStripView2 suggestionStripView;

	public IPhoneMelonsGifSearchView gifSearchView;

	public IPhoneTranslatorView translatorView;

	public IPhoneMelonsVideoView melonsVideoView;
	/**
	 * Set to null once inflated, so the language guide is inflated at most once for each input
	 * view.
	 */
	public ViewStub languageGuideStub;

	public IPhoneLanguageGuide languageGuide;

	public LatinIME latinIme;

	/**
	 * Built anew by each loadKeyboard; while it is null, getKeyboardMode returns -1.
	 */
	public KeyboardLayoutSet keyboardLayoutSet;

	/**
	 * Receives the subtype locale only after a keyboard layout loads without error.
	 */
	public final KeyboardStateTracker stateTracker = new KeyboardStateTracker();

	public IPhoneSettingPageViewContainer settingPageContainer;

	public KeyboardSwitcherImpl keyboardSwitcherImpl;

	/**
	 * Set by showPermissionDialog; dismissPopups dismisses it and clears it.
	 */
	public Dialog dialog;
	public IPhoneInputView2 inputView;
	public KeyboardThemeAddOn keyboardTheme;
	/**
	 * Themed wrapper made by applyTheme; being non-null also tells applyTheme that a theme is
	 * already in place.
	 */
	public Context context;
	/**
	 * Read once in attachLatinIme and reused when refreshTheme rebuilds the input view.
	 */
	public boolean hardwareAccelerated;
	public RichInputMethodManager richInputMethodManager;

	public View mainKeyboardContainer;

	public KeyboardViewListener listener;

	/**
	 * Its height is set after each loadKeyboard to the keyboard view's height plus the suggestion
	 * strip height.
	 */
	public LinearLayout keyboardBackgroundLayout;

	/** Holds the tap effect view drawn over the keys. */
	public static ViewGroup effectContainer;

	/**
	 * Frees view resources without changing visibility; each null check lets it run before
	 * createInputView.
	 */
	public void releaseViews() {
		if (mainKeyboardView != null) {
			mainKeyboardView.releaseResources();
			mainKeyboardView.clearState();
		}
		if (quickTextPagerView != null) {
			quickTextPagerView.release();
		}

		if (settingPageContainer != null) {
			settingPageContainer.reset();
		}
	}

	/**
	 * Closes the permission dialog and hides and resets the setting page; each step is skipped
	 * when its target is null.
	 */
	public void dismissPopups() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (settingPageContainer != null) {
			settingPageContainer.reset();
			settingPageContainer.setVisibility(View.GONE);
		}
	}

	public int getKeyboardMode() {
		return keyboardLayoutSet == null ? -1 : keyboardLayoutSet.getMode();
	}

	public View getMainKeyboardFrame() {
		return mainKeyboardFrame;
	}

	public Keyboard getKeyboard() {
		return mainKeyboardView != null ? mainKeyboardView.getKeyboard() : null;
	}

	// Maps the element id of the shown keyboard to a mode value.
	public int getCurrentKeyboardMode() {
		final Keyboard keyboard = getKeyboard();
		if (keyboard == null) {
			return 0;
		}
		// Element ids follow the setters below: 3 and 4 (shift-locked) give 3, 2 (automatic shift)
		// gives 5, 1 (manual shift) gives 1, and 0, 5, 6 or any other id gives 0, as does the
		// absence of a keyboard.
		switch (keyboard.mId.mElementId) {
		case 3:
		case 4:
			return 3;
		case 2:
			return 5;
		case 1:
			return 1;
		default:
			return 0;
		}
	}

	public KeyboardSwitchState getKeyboardSwitchState() {
		// Hidden only when the emoji pager is not shown and the layout set or the main view is
		// missing or not shown. Emoji is tested before symbols, so a visible pager gives EMOJI
		// even while the main view holds keyboard 6.
		final boolean hidden = !isEmojiShown()
				&& (keyboardLayoutSet == null || (mainKeyboardView == null || !mainKeyboardView.isShown()));
		if (hidden) {
			return KeyboardSwitchState.HIDDEN;
		} else if (isEmojiShown()) {
			return KeyboardSwitchState.EMOJI;
		} else if (isInKeyboardIds(6)) {
			return KeyboardSwitchState.SYMBOLS_SHIFTED;
		}
		return KeyboardSwitchState.OTHER;
	}

	public IPhoneMainKeyboardView2 getMainKeyboardView() {
		return mainKeyboardView;
	}

	public VideoView getMelonsVideoView() {
		return melonsVideoView;
	}

	/**
	 * The pager counts as active whenever it is shown; otherwise the main keyboard view is
	 * returned, even if it is null.
	 */
	public View getActiveView() {
		if (isEmojiShown()) {
			return quickTextPagerView;

		}
		return mainKeyboardView;
	}

	/**
	 * Installs the IME and builds the KeyboardSwitcherImpl with this object as its listener, so
	 * its callbacks land in the overridden methods here.
	 */
	public final void attachLatinIme(LatinIME ime) {
		latinIme = ime;
		richInputMethodManager = RichInputMethodManager.getInstance();
		keyboardSwitcherImpl = new KeyboardSwitcherImpl(this);
		hardwareAccelerated = HardwareSupport.isHardwareAccelerated(latinIme);
	}

	/**
	 * Compares only the low eight bits, so 0x103 and 3 are both symbol mode, while 0x104 is not.
	 */
	public final boolean isSymbolMode(int currentMode) {
		return (currentMode & 0xFF) == 3;
	}

	/**
	 * True only when the settings report a hardware keyboard and the requested state is HIDDEN;
	 * resetViews then uses GONE.
	 */
	public boolean shouldHideForHardwareKeyboard(SettingsValues settings, KeyboardSwitchState toggle) {
		return settings.mHasHardwareKeyboard && toggle == KeyboardSwitchState.HIDDEN;
	}

	public boolean isEmojiShown() {
		return quickTextPagerView != null && quickTextPagerView.isShown();
	}

	/**
	 * Returns false whenever the main view is missing or not shown, even when its keyboard id
	 * matches; an empty id list also gives false.
	 */
	public boolean isInKeyboardIds(int... keyboardIds) {
		if (mainKeyboardView != null && mainKeyboardView.isShown()) {
			final int id = mainKeyboardView.getKeyboard().mId.mElementId;
			for (final int keyboardId : keyboardIds) {
				if (id == keyboardId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs createInputView to have run, because the main keyboard view is used without a null
	 * check once the pager is not shown.
	 */
	public boolean isKeyboardReady() {
		if (isEmojiShown()) {
			return false;
		}
		return mainKeyboardView.isReady();
	}

	public boolean isSettingPageShown() {
		return settingPageContainer != null && settingPageContainer.isShown();
	}

	/**
	 * The builder gets the default screen size from resources, while the width and height passed
	 * in go only to the layout load below.
	 */
	public void loadKeyboard(final EditorInfo editorInfo, final SettingsValues settingsValues, final int keyboardWidth,
			final int keyboardHeight) {
		final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, editorInfo);
		final Resources res = context.getResources();
		builder.setScreenSize(
				ResourceUtils.getDefaultKeyboardWidth(res), ResourceUtils.getDefaultKeyboardHeight(res));

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final InputMethodSubtype[] languageSwitcherActiveSubtypes = AdditionalSubtypeUtils
				.createAdditionalSubtypesArray(Settings.readCurrentSubtypes(prefs, res));
		RichInputMethodSubtype globalCurrentSubtype;
		// Uses the subtypes stored in preferences when there are any, at the stored position; a
		// position past the end falls back to 0, so with 3 stored subtypes, position 5 selects
		// index 0. The broadcast is sent only on this path.
		if (languageSwitcherActiveSubtypes != null && languageSwitcherActiveSubtypes.length > 0) {
			int position = Settings.readCurrentSubtypesPosition(prefs, latinIme.getResources());
			if (position >= languageSwitcherActiveSubtypes.length)
				position = 0;
			globalCurrentSubtype = new RichInputMethodSubtype(languageSwitcherActiveSubtypes[position]);
			latinIme.sendBroadcast(
					new Intent("com.zentelin.anysoft.iphonekeyboard.inputmethod.dictionarypack.newdict"));
		} else {
			// With no stored subtypes, the input method manager's current subtype is used.
			globalCurrentSubtype = richInputMethodManager.getCurrentSubtype();
		}
		builder.setSubtype(globalCurrentSubtype);

		builder.setVoiceKey(settingsValues.mShowsVoiceInputKey);
		builder.setLanguageSwitchKey(latinIme.shouldShowLanguageSwitchKey());
		builder.setSplitKeyboard(settingsValues.mIsSplitKeyboardEnabled);

		keyboardLayoutSet = builder.build();
		// A load failure is only logged; the new layout set stays assigned and the state tracker
		// keeps its old locale.
		try {
			keyboardSwitcherImpl.loadKeyboardLayout(keyboardWidth, keyboardHeight);
			stateTracker.setLocale(richInputMethodManager.getCurrentSubtypeLocale(), context);
		} catch (KeyboardLayoutSet.KeyboardLayoutSetException e) {
			Log.w(TAG, "loading keyboard failed: " + e.mKeyboardId, e.getCause());
		}
		// Deferred with post, so heights are read later, once the view has been laid out, rather
		// than during this call. For example, a 600 px keyboard view and a 120 px strip give the
		// background layout 720 px.
		mainKeyboardView.post(new Runnable() {
			@Override
			public void run() {
				int stripHeight = IPhoneKeyboardSwitcher2.getContextOf(IPhoneKeyboardSwitcher2.this).getResources()
						.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
				keyboardBackgroundLayout.getLayoutParams().height = IPhoneKeyboardSwitcher2
						.getMainKeyboardViewOf(IPhoneKeyboardSwitcher2.this).getHeight() + stripHeight;
				// The language guide appears only when the theme step is not skipped, at least two
				// subtypes are stored and at least two of them are supported by
				// IPhoneLanguageGuide; with 3 stored and 1 supported, nothing is shown.
				if (!ThemeSettings.isThemeSkipped(MyKeyboardApplication.getContext())) {
					InputMethodSubtype[] inputMethodSubtypes = AdditionalSubtypeUtils
							.createAdditionalSubtypesArray(Settings.readCurrentSubtypes(
									PreferenceManager.getDefaultSharedPreferences(MyKeyboardApplication.getContext()),
									MyKeyboardApplication.getContext().getResources()));
					if (inputMethodSubtypes != null && inputMethodSubtypes.length >= 2) {
						List<InputMethodSubtype> subtypes = new ArrayList<>();
						for (InputMethodSubtype subtype : inputMethodSubtypes) {
							if (IPhoneLanguageGuide.isLanguageSupported(subtype.getLocale())) {
								subtypes.add(subtype);
							}
						}
						if (subtypes.size() >= 2) {
							// Any exception while inflating or laying out the guide is swallowed,
							// and the keyboard stays as it is.
							try {
								if (IPhoneKeyboardSwitcher2.getLanguageGuideStub(IPhoneKeyboardSwitcher2.this) != null) {
									IPhoneKeyboardSwitcher2.setLanguageGuide(IPhoneKeyboardSwitcher2.this,
											(IPhoneLanguageGuide) IPhoneKeyboardSwitcher2
													.getLanguageGuideStub(IPhoneKeyboardSwitcher2.this).inflate());
									IPhoneKeyboardSwitcher2.setLanguageGuideStub(IPhoneKeyboardSwitcher2.this, null);
								}
								IPhoneKeyboardSwitcher2.getLanguageGuideOf(IPhoneKeyboardSwitcher2.this)
										.setVisibility(View.VISIBLE);
								ThemeSettings.markDefaultsApplied(MyKeyboardApplication.getContext());
								// Captured each time the guide is shown; the click listener hides
								// the guide only after more than 2000 ms, so a tap at 1500 ms
								// leaves it visible.
								final long startTime = System.currentTimeMillis();
								ViewGroup.LayoutParams params = IPhoneKeyboardSwitcher2
										.getLanguageGuideOf(IPhoneKeyboardSwitcher2.this).getLayoutParams();
								// Without existing params the guide gets full display width and
								// keyboard height; otherwise only the height is matched to the
								// keyboard view.
								if (params == null) {
									params = new RelativeLayout.LayoutParams(
											DisplayUtils.getDisplayWidth(MyKeyboardApplication.getContext()),
											IPhoneKeyboardSwitcher2.getMainKeyboardViewOf(IPhoneKeyboardSwitcher2.this)
													.getHeight());
								} else {
									params.height = IPhoneKeyboardSwitcher2
											.getMainKeyboardViewOf(IPhoneKeyboardSwitcher2.this).getHeight();
								}
								IPhoneKeyboardSwitcher2.getLanguageGuideOf(IPhoneKeyboardSwitcher2.this)
										.setLayoutParams(params);
								// Hands the guide the start and end of the space key as reported
								// by the main keyboard view.
								IPhoneKeyboardSwitcher2.getLanguageGuideOf(IPhoneKeyboardSwitcher2.this).setSpaceKeyRange(
										IPhoneKeyboardSwitcher2.getMainKeyboardViewOf(IPhoneKeyboardSwitcher2.this)
												.getSpaceKeyFrom(),
										IPhoneKeyboardSwitcher2.getMainKeyboardViewOf(IPhoneKeyboardSwitcher2.this)
												.getSpaceKeyTo());

								IPhoneKeyboardSwitcher2.getLanguageGuideOf(IPhoneKeyboardSwitcher2.this)
										.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// ignore taps during the first two seconds
										if (System.currentTimeMillis() - startTime > 2000L) {
											IPhoneKeyboardSwitcher2.getLanguageGuideOf(IPhoneKeyboardSwitcher2.this)
													.setVisibility(View.GONE);
										}
									}
								});
							} catch (Exception e) {
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The theme is applied before inflation because the inflater uses the context that applyTheme
	 * creates; on the first call that context is still null until applyTheme sets it.
	 */
	public View createInputView(boolean isHardwareAccelerated) {
		if (mainKeyboardView != null) {
			mainKeyboardView.clearView();
		}
		applyTheme(latinIme, MyKeyboardApplication.getKeyboardThemeFactory(latinIme).currentAddOn());

		inputView = (IPhoneInputView2) LayoutInflater.from(context)
				.inflate(
						R.layout.iphone_input_view2,
						null);

		mainKeyboardFrame = inputView.findViewById(R.id.main_keyboard_frame);
		quickTextPagerView = (IPhoneQuickTextPagerView) inputView
				.findViewById(R.id.emoji_palettes_view);

		settingPageContainer = (IPhoneSettingPageViewContainer) inputView
				.findViewById(R.id.setting_page_view);

		mainKeyboardView = (IPhoneMainKeyboardView2) inputView.findViewById(R.id.keyboard_view);
		mainKeyboardView.setHardwareAcceleratedDrawingEnabled(isHardwareAccelerated);
		mainKeyboardView.setKeyboardActionListener(latinIme);

		melonsVideoView = (IPhoneMelonsVideoView) inputView.findViewById(R.id.melons_video);

		languageGuideStub = (ViewStub) inputView.findViewById(R.id.language_guide_stub);

		mainKeyboardContainer = inputView.findViewById(R.id.keyboard_container);

		suggestionStripView = (IPhoneSuggestionStripView2) inputView
				.findViewById(R.id.suggestion_strip_view);
		gifSearchView = (IPhoneMelonsGifSearchView) inputView.findViewById(R.id.gif_search_view);
		// Must follow the mainKeyboardContainer lookup, since the background is set on that view.
		updateDefaultBackground();
		// The listener runs before translatorView, keyboardBackgroundLayout and effectContainer
		// are reassigned, so at that point those fields still hold references from the previous
		// input view, or null.
		if (listener != null && mainKeyboardView != null) {
			listener.keyboardViewIsNotNull();
		}

		translatorView = (IPhoneTranslatorView) inputView.findViewById(R.id.translator_view);
		keyboardBackgroundLayout = (LinearLayout) inputView.findViewById(R.id.ll_kb_bg);
		effectContainer = (ViewGroup) inputView.findViewById(R.id.fl_tap_effect);

		return inputView;
	}

	/**
	 * This and the key, release, hold and touch methods pass coordinates straight to the
	 * KeyboardSwitcherImpl, which needs attachLatinIme to have run.
	 */
	public void handleTouchEvent(final TouchEvent touchEvent, int posX, int posY) {
		keyboardSwitcherImpl.onTouchEvent(latinIme, touchEvent, posX, posY);
	}

	public void onReleaseKey(int posX, int posY) {
		keyboardSwitcherImpl.onReleaseKey(posX, posY);
	}

	public void dismissKeyPreview() {
		if (mainKeyboardView != null)
			mainKeyboardView.dismissPreviewState();
	}

	public void handleKeyPress(int posX, int posY, boolean isCompose, int distance) {
		keyboardSwitcherImpl.onPressKey(posX, posY, isCompose, distance);
	}

	/**
	 * The page index is ignored; any page change resets and hides the setting page.
	 */
	@Override
	public void onPageChanged(int which) {
		settingPageContainer.reset();
		settingPageContainer.setVisibility(View.GONE);
	}

	public void handleKeyHold(int posX, int posY, boolean isCompose, int distance) {
		keyboardSwitcherImpl.onHoldKey(posX, posY, isCompose, distance);
	}

	@SuppressLint("WrongConstant")
	public void restoreInputView() {
		// The translator is checked first while it is visible; otherwise the GIF search view is
		// closed. Either way, input returns to the stored editor without restarting.
		if (translatorView != null && translatorView.getVisibility() == View.VISIBLE) {
			suggestionStripView.setVisibility(View.VISIBLE);
			translatorView.setVisibility(View.GONE);
			// Restarts input with the editor info that showTranslator saved before it switched to
			// its own text field.
			latinIme.onStartInputView(translatorView.getEditorInfo(), false);
		} else if (latinIme == null
				|| (gifSearchView == null || suggestionStripView == null))
			return;
		else {
			gifSearchView.setVisibility(View.GONE);
			suggestionStripView.setVisibility(View.VISIBLE);
			// Restarts input with the editor info that showGifSearch saved before it switched to
			// its search field.
			latinIme.onStartInputView(gifSearchView.getEditorInfo(), false);
		}
	}

	/**
	 * Resizes only the video view, to the default keyboard height from resources.
	 */
	public void refreshKeyboardHeight() {
		final Resources res = context.getResources();
		final int defaultMainKeyboardHeight = ResourceUtils.getDefaultKeyboardHeight(res);
		applyVideoLayout(defaultMainKeyboardHeight);
	}

	/**
	 * Left empty; of the two double-tap callbacks, only the cancel callback acts, by cancelling
	 * the current gesture.
	 */
	@Override
	public void startDoubleTapShiftKeyTimer() {
	}

	public void reloadLayoutSet() {
		if (keyboardLayoutSet != null) {
			keyboardLayoutSet.reload();
		}
	}

	/**
	 * Reloads only when a keyboard is set or the emoji pager is shown.
	 */
	public void reloadKeyboardIfPresent() {
		final Keyboard keyboard = getKeyboard();
		if (keyboard == null && !isEmojiShown()) {
			return;
		}

		keyboardSwitcherImpl.reloadIfNeeded();
	}

	@Override
	@SuppressLint("WrongConstant")
	public void setEmojiKeyboard() {
		// INVISIBLE keeps the layout space of the keyboard and strip, and the pager takes the
		// container's current height so it covers the same area.
		mainKeyboardView.setVisibility(View.INVISIBLE);
		suggestionStripView.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams quickTextViewParams = quickTextPagerView.getLayoutParams();
		quickTextViewParams.height = mainKeyboardContainer.getHeight();
		DebugLog.e(TAG, "mMainKeyboardContainer height = " + quickTextViewParams.height);
		quickTextPagerView.setLayoutParams(quickTextViewParams);
		quickTextPagerView.setCloseText(context.getText(R.string.change_lang_regular));
		// Mode 0 here; showQuickTextPage uses the same steps with mode 1.
		quickTextPagerView.setup(latinIme, 0);
		quickTextPagerView.setVisibility(View.VISIBLE);
		settingPageContainer.setVisibility(View.GONE);
	}

	@Override
	public void updateTouchPosition(int posX, int posY) {
		keyboardSwitcherImpl.updateTouch(posX, posY);
	}

	public void updateCursorState(final int cursorY, final int keyHeight) {
		keyboardSwitcherImpl.updateCursorPosition(cursorY, keyHeight);
	}

	/**
	 * Each setter below maps a state to an element id for showKeyboard: alphabet 0, manual shift
	 * 1, automatic shift 2, shift locked 3, shift-lock shifted 4, symbols 5, symbols shifted 6.
	 */
	@Override
	public void setSymbolsShiftedKeyboard() {
		showKeyboard(6, KeyboardSwitchState.SYMBOLS_SHIFTED, false);
	}

	@Override
	public void setAlphabetShiftLockedKeyboard() {
		showKeyboard(3, KeyboardSwitchState.OTHER, false);
	}

	@Override
	public void setAlphabetManualShiftedKeyboard() {
		showKeyboard(1, KeyboardSwitchState.OTHER, false);
	}

	@Override
	public void setAlphabetAutomaticShiftedKeyboard() {
		showKeyboard(2, KeyboardSwitchState.OTHER, false);
	}

	@Override
	public void setSymbolsKeyboard() {
		showKeyboard(5, KeyboardSwitchState.OTHER, false);
	}

	@Override
	public void setAlphabetShiftLockShiftedKeyboard() {
		showKeyboard(4, KeyboardSwitchState.OTHER, false);
	}

	@Override
	public void setAlphabetKeyboard() {
		showKeyboard(0, KeyboardSwitchState.OTHER, false);
	}

	@Override
	public void cancelDoubleTapShiftKeyTimer() {
		IPhoneMainKeyboardView2 mainKeyboardView1 = getMainKeyboardView();
		if (mainKeyboardView1 != null) {
			mainKeyboardView1.cancelGesture();
		}
	}

	/**
	 * Skipped when there is no video view; otherwise it sets the default keyboard width and the
	 * body height plus the strip height, for example 600 + 120 = 720 px.
	 */
	public final void applyVideoLayout(int mainKeyboardBodyHeight) {
		if (melonsVideoView != null) {
			final int width = ResourceUtils.getDefaultKeyboardWidth(context.getResources());
			ViewGroup.LayoutParams params = melonsVideoView.getLayoutParams();
			params.width = width;
			params.height = mainKeyboardBodyHeight + context.getResources().getDimensionPixelSize(
					R.dimen.config_suggestions_strip_height);
			melonsVideoView.setLayoutParams(params);
		}
	}

	/**
	 * With forceUpdateView false, resetViews first sets every panel's visibility; onIndexSelected
	 * passes true so the visibility stays as it is. Needs loadKeyboard to have built the layout
	 * set.
	 */
	public void showKeyboard(int keyboardId, KeyboardSwitchState toggleState, boolean forceUpdateView) {
		final Settings settings = Settings.getInstance();
		final SettingsValues currentSettingsValues = settings.getCurrent();
		if (!forceUpdateView) {
			resetViews(currentSettingsValues, toggleState);
		}
		final IPhoneMainKeyboardView2 keyboardView = mainKeyboardView;
		Keyboard oldKeyboard = keyboardView.getKeyboard();
		Keyboard newKeyboard = keyboardLayoutSet.getKeyboard(keyboardId);
		keyboardView.setKeyboard(newKeyboard);
		inputView.setKeyboardTopPadding(newKeyboard.mTopPadding);
		keyboardView.setKeyPreviewPopup(currentSettingsValues.mKeyPreviewPopupOn, currentSettingsValues.mKeyPreviewPopupDismissDelay);
		keyboardView.setKeyPreviewAnimation(currentSettingsValues.mHasCustomKeyPreviewAnimationParams,
				currentSettingsValues.mKeyPreviewShowUpStartXScale, currentSettingsValues.mKeyPreviewShowUpStartYScale,
				currentSettingsValues.mKeyPreviewShowUpDuration,
				currentSettingsValues.mKeyPreviewDismissEndXScale, currentSettingsValues.mKeyPreviewDismissEndYScale,
				currentSettingsValues.mKeyPreviewDismissDuration);
		keyboardView.setShortcutImeReady(richInputMethodManager.isShortcutImeReady());
		// The spacebar language animates when there was no previous keyboard or the subtype
		// changed; a shift toggle within the same subtype gives false.
		boolean languageOnSpacebarAnimAndPadding = (oldKeyboard == null
				|| !newKeyboard.mId.mSubtype.equals(oldKeyboard.mId.mSubtype));
		int languageOnSpacebarFormatType = LanguageOnSpacebarUtils
				.getLanguageOnSpacebarFormatType(newKeyboard.mId.mSubtype);
		boolean hasMultipleEnabledIMEsOrSubtypes = this.richInputMethodManager.hasMultipleEnabledIMEsOrSubtypes(true);
		keyboardView.setLanguageOnSpacebar(languageOnSpacebarAnimAndPadding,
				languageOnSpacebarFormatType, hasMultipleEnabledIMEsOrSubtypes);
		this.latinIme.switchKeyboard(false);
	}

	@Override
	public boolean isSettingPageOpen() {
		return isSettingPageShown();
	}

	public void closeSettingsPage() {
		if (isSettingPageShown()) {
			settingPageContainer.hide();
		}
	}

	@Override
	public void showPermissionDialog() {
		// Stored so that dismissPopups can close it later.
		dialog = PermissionDialog.showFontSizeDialog(context, mainKeyboardFrame, this);
	}

	@Override
	@SuppressLint("WrongConstant")
	public boolean showGifSearch() {
		// Saves the current editor before input is restarted on a plain text field with a search
		// action; restoreInputView later restarts with the saved editor.
		gifSearchView.setEditorInfo(latinIme.getCurrentInputEditorInfo());
		EditorInfo view = new EditorInfo();
		view.inputType = InputType.TYPE_CLASS_TEXT;
		view.imeOptions = EditorInfo.IME_ACTION_SEARCH;
		latinIme.onStartInputView(view, false);
		suggestionStripView.setVisibility(View.INVISIBLE);
		gifSearchView.setVisibility(View.VISIBLE);
		gifSearchView.requestSearchFocus();
		gifSearchView.setInputService(latinIme);
		gifSearchView.setBodyHeight(mainKeyboardView.getHeight());
		// While this flag is set, resetViews leaves the suggestion strip alone, so the INVISIBLE
		// state set above survives keyboard switches.
		MyKeyboardApplication.isInSearchMode = true;
		return false;
	}

	@Override
	public boolean showTranslator() {
		translatorView.setEditorInfo(latinIme.getCurrentInputEditorInfo());
		EditorInfo view = new EditorInfo();
		view.inputType = InputType.TYPE_CLASS_TEXT;
		view.imeOptions = EditorInfo.IME_ACTION_SEARCH;
		latinIme.onStartInputView(view, false);
		suggestionStripView.setVisibility(View.INVISIBLE);
		translatorView.setVisibility(View.VISIBLE);
		translatorView.focusSearch();
		translatorView.setInputService(latinIme);
		translatorView.setBodyHeight(mainKeyboardView.getHeight());
		MyKeyboardApplication.isInSearchMode = true;
		MyKeyboardApplication.isInTranslatorMode = true;
		// Always returns false after showing the panel.
		return false;
	}

	/**
	 * Notifies the listener being replaced, not the new one; the new listener is first notified by
	 * the next createInputView.
	 */
	public void setKeyboardViewListener(KeyboardViewListener listener) {
		if (this.listener != null) {
			this.listener.keyboardViewIsNotNull();
		}
		this.listener = listener;
	}

	@SuppressLint("WrongConstant")
	public final void resetViews(SettingsValues currentSettingsValues, KeyboardSwitchState toggleState) {
		int visibility;
		// GONE only for a hardware keyboard with the HIDDEN state; every other state shows the
		// main keyboard.
		if (shouldHideForHardwareKeyboard(currentSettingsValues, toggleState)) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		mainKeyboardView.setVisibility(visibility);

		if (!MyKeyboardApplication.isInSearchMode) {
			suggestionStripView.setVisibility(visibility);

		}
		mainKeyboardFrame.setVisibility(visibility);

		// The container is always shown, and the pager and setting page are cleared, so the main
		// keyboard is the only panel left visible.
		mainKeyboardContainer.setVisibility(View.VISIBLE);
		quickTextPagerView.setVisibility(View.GONE);
		quickTextPagerView.release();
		settingPageContainer.setVisibility(View.GONE);
		settingPageContainer.removeAllViews();
	}

	@SuppressLint("WrongConstant")
	public void onToggleKeyboard(final KeyboardSwitchState toggle) {
		// Asking for the state already shown hides the window and resets to the alphabet keyboard;
		// for example, EMOJI while the pager is shown closes it.
		final KeyboardSwitchState current = getKeyboardSwitchState();
		Log.w(TAG, "onToggleKeyboard() : Current = " + current + " : Toggle = " + toggle);
		if (current == toggle) {
			latinIme.stopShowingInputView();
			latinIme.hideWindow();
			setAlphabetKeyboard();

		} else {
			latinIme.startShowingInputView(true);
			if (toggle == KeyboardSwitchState.EMOJI) {
				setEmojiKeyboard();
			} else {
				// Clears the pager and setting page before showing the main keyboard so that
				// neither is left covering it.
				quickTextPagerView.release();
				quickTextPagerView.setVisibility(View.GONE);
				settingPageContainer.setVisibility(View.GONE);
				settingPageContainer.reset();
				mainKeyboardFrame.setVisibility(View.VISIBLE);
				mainKeyboardView.setVisibility(View.VISIBLE);
				showKeyboard(toggle.mKeyboardId, toggle, false);
			}
		}
	}

	/**
	 * Uses the default keyboard height from resources as the body height.
	 */
	public final void updateDefaultBackground() {
		updateBackground(
				ResourceUtils.getDefaultKeyboardHeight(
						context.getResources()));
	}

	/**
	 * Keeps an existing container background; otherwise it reads one from theme attributes, or
	 * from a theme file when the add-on's subLabel is "sdcard". The result is sized to the default
	 * width and the odd body height plus the strip, so 600 becomes 601 + 120 = 721 px.
	 */
	public final void updateBackground(int mainKeyboardBodyHeight) {
		Drawable resultDrawable;

		// the body height is kept odd
		if (mainKeyboardBodyHeight % 2 == 0) {
			mainKeyboardBodyHeight += 1;
		}
		KeyboardThemeAddOn oldTheme = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn();
		KeyboardThemeAddOn newTheme = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn();
		Drawable drawable = mainKeyboardContainer.getBackground();
		if (drawable == null) {
			if (!newTheme.subLabel.equals("sdcard")) {
				int[] keyboardAttrs = StyleableIds.Styleable.KEYBOARD_ATTRS;
				// Reads the old add-on's attributes and the new add-on's transformed ones, passing
				// the new array first and the old second; both arrays are recycled once the
				// drawable is read.
				TypedArray oldAttr = oldTheme.getPackageContext()
						.obtainStyledAttributes(oldTheme.getInputViewResId(), keyboardAttrs);
				TypedArray newAttr = newTheme.getPackageContext()
						.obtainStyledAttributes(newTheme.getInputViewResId(),
								newTheme.getAttrTransform().transform(keyboardAttrs));
				drawable = TypedArrayUtils
						.getDrawableWithFallback(newAttr, oldAttr, 0);
				oldAttr.recycle();
				newAttr.recycle();
				resultDrawable = drawable;
			} else {
				AThemeSdCard themeSdCard = ThemePaths.themeSdCard;
				// A colour background is parsed with Integer.parseInt and set directly, skipping
				// the sizing step at the end.
				if (themeSdCard.isBgColorApply) {
					mainKeyboardContainer.setBackgroundColor(Integer.parseInt(themeSdCard.bgColor));
					return;
				}

				Drawable dr = null;
				ThemeFileSource themeFileSource = new ThemeFileSourceImpl(newTheme.tag);
				TypedValue typedValue = new TypedValue();
				try {
					// Names without ".gif" are decoded as drawables; a GIF is set unsized from its
					// full bytes, and the method returns.
					if (!themeSdCard.background.contains(".gif")) {
						InputStream inputStream = themeFileSource.open(themeSdCard.background);
						Resources res = context.getResources();
						dr = Drawable.createFromResourceStream(res, typedValue, inputStream, null);
						resultDrawable = dr;
					} else {
						try {
							dr = new GifDrawable(readAllBytes(themeFileSource, themeSdCard.background));
							mainKeyboardContainer.setBackground(dr);
							return;
						} catch (Exception e) {
							// fall back to a webp file of the same name
							try {
								// The fallback keeps the name up to and including its last dot and
								// adds "webp", so "bg.gif" becomes "bg.webp".
								InputStream inputStream2 = themeFileSource.open(
										themeSdCard.background.substring(0, themeSdCard.background.lastIndexOf(".") + 1) + "webp");
								dr = Drawable
										.createFromResourceStream(context.getResources(), typedValue, inputStream2, null);
								resultDrawable = dr;
							} catch (Exception e2) {
								resultDrawable = dr;
							}
						}
					}
				} catch (Exception e2) {
					// On any read failure, whatever drawable was decoded so far, possibly null,
					// still goes to the sizing step.
					resultDrawable = dr;
				}
			}
		} else {
			resultDrawable = drawable;
		}

		mainKeyboardContainer.setBackground(DrawableUtils.toSizedDrawable(
				resultDrawable, ResourceUtils.getDefaultKeyboardWidth(context.getResources()),
				mainKeyboardBodyHeight + context.getResources()
						.getDimensionPixelSize(R.dimen.config_suggestions_strip_height),
				Settings.getInstance().getCurrent().mCenterCrop));


	}

	@Override
	@SuppressLint("WrongConstant")
	public void showSettingPageWithHeight() {
		// Unlike showSettingPage, the main keyboard stays visible and the container wraps its
		// content, with the keyboard height passed to the page itself.
		settingPageContainer.setVisibility(View.VISIBLE);
		quickTextPagerView.setVisibility(View.GONE);
		quickTextPagerView.release();
		settingPageContainer.reset();
		ViewGroup.LayoutParams layoutParams = settingPageContainer.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		settingPageContainer.setLayoutParams(layoutParams);

		settingPageContainer.showWithHeight(this, mainKeyboardView.getHeight());
	}

	@Override
	@SuppressLint("WrongConstant")
	public void showSettingPage() {
		// Hides the keys but keeps their space, and gives the setting page exactly the main
		// keyboard's height.
		mainKeyboardView.setVisibility(View.INVISIBLE);
		settingPageContainer.setVisibility(View.VISIBLE);
		quickTextPagerView.setVisibility(View.GONE);
		quickTextPagerView.release();
		settingPageContainer.reset();
		ViewGroup.LayoutParams layoutParams = settingPageContainer.getLayoutParams();
		layoutParams.height = mainKeyboardView.getHeight();
		settingPageContainer.setLayoutParams(layoutParams);

		settingPageContainer.showWithIme(latinIme);
	}

	/**
	 * Rebuilds and installs a new input view only when applyTheme reports a change and an input
	 * view already exists.
	 */
	public void refreshTheme() {
		if (applyTheme(latinIme, MyKeyboardApplication.getKeyboardThemeFactory(
				latinIme).currentAddOn())
				&& mainKeyboardView != null) {
			latinIme.setInputView(
					createInputView(hardwareAccelerated));
		}
	}

	@Override
	@SuppressLint("WrongConstant")
	public void showQuickTextPage() {
		mainKeyboardView.setVisibility(View.INVISIBLE);
		suggestionStripView.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams quickTextViewParams = quickTextPagerView.getLayoutParams();
		quickTextViewParams.height = mainKeyboardContainer.getHeight();
		DebugLog.e(TAG, "mMainKeyboardContainer height = " + quickTextViewParams.height);
		quickTextPagerView.setLayoutParams(quickTextViewParams);
		quickTextPagerView.setCloseText(context.getText(R.string.change_lang_regular));
		quickTextPagerView.setup(latinIme, 1);
		quickTextPagerView.setVisibility(View.VISIBLE);
		settingPageContainer.setVisibility(View.GONE);
	}

	public final boolean applyTheme(Context context, KeyboardThemeAddOn currentKeyboardTheme) {
		// Returns false when a context exists and the add-on is equal to the current one;
		// otherwise it stores the add-on, makes a new themed context and clears the layout cache
		// so layouts are rebuilt.
		if (this.context != null && currentKeyboardTheme.equals(this.keyboardTheme)) {
			return false;
		}
		this.keyboardTheme = currentKeyboardTheme;
		this.context = new ContextThemeWrapper(context, R.style.Theme_AppCompat);
		KeyboardLayoutSet.resetCache();
		return true;
	}

	@Override
	public void onProgress(float value) {
		// Progress goes to the main keyboard view and is dropped while no view exists.
		if (mainKeyboardView != null)
			mainKeyboardView.setProgress(value);
	}

	@Override
	public void onIndexSelected(int selectedIndex) {
		final Keyboard oldKeyboard = getKeyboard();
		if (oldKeyboard != null) {
			final int keyboardId = oldKeyboard.mId.mElementId;
			KeyboardLayoutSet.resetCache();
			keyboardLayoutSet.setKeyboardHeight(selectedIndex);
			showKeyboard(keyboardId, getKeyboardSwitchState(), true);
			float ratio = selectedIndex / (float) ResourceUtils
					.getDefaultKeyboardHeight(context.getResources());
			ThemeSettings.saveKeyboardHeightRatio(context, ratio);
			updateBackground(selectedIndex);
			applyVideoLayout(selectedIndex);
		}
	}
}
