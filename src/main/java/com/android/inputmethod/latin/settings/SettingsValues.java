/*
 * Takes one snapshot of the keyboard settings when constructed, from the preferences, the
 * resources and the current configuration. Values are final, so a change shows up only when
 * Settings builds a new instance. The voice key state comes from RichInputMethodManager, so that
 * must be initialised before the first snapshot for the key to appear.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.zentelin.keyboard.iphonekeyboard.R;

/**
 * The values of the keyboard settings at one moment, read from the default preferences under the
 * keys the settings screens write.
 */
public class SettingsValues {
    public final boolean mHasHardwareKeyboard;
    public final boolean mShowsVoiceInputKey;
    public final boolean mIsSplitKeyboardEnabled;
    public final boolean mKeyPreviewPopupOn;
    public final int mKeyPreviewPopupDismissDelay;
    public final boolean mHasCustomKeyPreviewAnimationParams;
    public final float mKeyPreviewShowUpStartXScale;
    public final float mKeyPreviewShowUpStartYScale;
    public final int mKeyPreviewShowUpDuration;
    public final float mKeyPreviewDismissEndXScale;
    public final float mKeyPreviewDismissEndYScale;
    public final int mKeyPreviewDismissDuration;
    public final boolean mSoundOn;
    public final float mKeypressSoundVolume;
    public final boolean mVibrateOn;
    public final int mKeypressVibrationDuration;
    public final boolean mAutoCap;
    public final boolean mUseDoubleSpacePeriod;
    public final int mLongPressDelay;
    public final boolean mShowsGestureTrail;
    public final boolean mShowsFloatingPreview;
    /** The keyboard's background picture fills it and is cropped, rather than stretched. */
    public final boolean mCenterCrop;
    private final boolean mShowBigmojiWatermark;
    private final boolean mAnimEmojiShare;

    public SettingsValues(final Context context, final SharedPreferences prefs, final Resources res) {
        // True only when the configuration reports a QWERTY hardware keyboard.
        mHasHardwareKeyboard = res.getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
        // The voice key shows while a voice input method is there to switch to; the keyboard is
        // split on a large screen held sideways.
        mShowsVoiceInputKey = RichInputMethodManager.getInstance().isShortcutImeReady();
        // For example, a screen whose smallest width is 600 dp, held in landscape, is split; in
        // portrait it is not.
        mIsSplitKeyboardEnabled = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && res.getConfiguration().smallestScreenWidthDp >= 600;
        mKeyPreviewPopupOn = prefs.getBoolean(res.getString(R.string.pref_key_popup_on),
                res.getBoolean(R.bool.config_default_key_preview_popup));
        // The delay is stored as a string and parsed; a stored value that is not a number makes
        // parseInt throw, and the constructor fails with it.
        mKeyPreviewPopupDismissDelay = Integer.parseInt(prefs.getString(res.getString(R.string.pref_key_preview_pop_delay),
                Integer.toString(res.getInteger(R.integer.config_key_preview_linger_timeout))));
        // The preview grows from 70% as it shows and shrinks to it as it goes, unless it lingers.
        mHasCustomKeyPreviewAnimationParams = mKeyPreviewPopupDismissDelay > 0;
        mKeyPreviewShowUpStartXScale = 0.7f;
        mKeyPreviewShowUpStartYScale = 0.7f;
        mKeyPreviewShowUpDuration = 50;
        mKeyPreviewDismissEndXScale = 0.7f;
        mKeyPreviewDismissEndYScale = 0.7f;
        // The shrink lasts as long as the linger delay: a delay of 100 gives a 100 ms dismiss
        // animation.
        mKeyPreviewDismissDuration = mKeyPreviewPopupDismissDelay;
        // A missing or negative stored delay gives 300 ms; a stored 0 or more is used as is.
        mLongPressDelay = prefs.getInt(res.getString(R.string.pref_key_long_press_delay), -1) < 0 ? 300
                : prefs.getInt(res.getString(R.string.pref_key_long_press_delay), -1);
        mShowsGestureTrail = prefs.getBoolean(res.getString(R.string.pref_key_show_gesture_preview_trail), true);
        mShowsFloatingPreview = prefs.getBoolean(res.getString(R.string.pref_key_floating_preview), true);
        mCenterCrop = prefs.getBoolean(res.getString(R.string.pref_key_center_crop), true);
        // The settings screen switch and the keyboard menu's switch must both be on.
        mSoundOn = prefs.getBoolean(res.getString(R.string.pref_key_sound_enabled),
                res.getBoolean(R.bool.config_default_sound_enabled))
                && prefs.getBoolean(res.getString(R.string.settings_key_sound_on), true);
        // Defaults to 0.3 when never set.
        mKeypressSoundVolume = prefs.getFloat(res.getString(R.string.pref_key_sound_volume), 0.3f);
        mVibrateOn = Settings.readVibrationEnabled(prefs, res);
        // -1 when never set; the stored value is passed on unchanged.
        mKeypressVibrationDuration = prefs.getInt(res.getString(R.string.pref_key_vibration), -1);
        mAutoCap = prefs.getBoolean(res.getString(R.string.pref_key_auto_capitalize), true);
        mUseDoubleSpacePeriod = prefs.getBoolean(res.getString(R.string.pref_key_double_space_period), true);
        mShowBigmojiWatermark = prefs.getBoolean(res.getString(R.string.pref_key_bigmoji_watermark), false);
        mAnimEmojiShare = prefs.getBoolean(res.getString(R.string.pref_key_anim_emoji), true);
    }

    /**
     * Read once at construction, like every other value here.
     */
    public boolean isShowBigmojiWatermark() {
        return mShowBigmojiWatermark;
    }

    public boolean isAnimEmojiShare() {
        return mAnimEmojiShare;
    }
}
