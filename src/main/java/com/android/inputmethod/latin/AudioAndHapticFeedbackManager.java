/*
 * Gives each key press its vibration and its click, as the current SettingsValues ask for them.
 * init must run once before performHapticAndAudioFeedback, because that method reads the stored
 * context, audio manager and vibrator. The vibration comes first and does not depend on the sound
 * settings. The click then comes from the current theme's sound file, played through one reused
 * MediaPlayer, or else from the system key click chosen by key code.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.io.File;

import app.util.ThemeSettings;

/**
 * The click and the vibration of a key press, as the settings ask for them. The click is the
 * theme's key sound file when it has one, else the system's key click.
 */
public final class AudioAndHapticFeedbackManager {
    /**
     * The one shared instance; init fills its fields in place, so every caller of getInstance sees
     * the same services.
     */
    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private Context mContext;
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    private MediaPlayer mPlayer;
    private String mPlayerPath;

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        // The application context is kept so the stored context does not depend on how long the
        // caller lives.
        sInstance.mContext = context.getApplicationContext();
        sInstance.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sInstance.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void performHapticAndAudioFeedback(final int code, final SettingsValues settingsValues) {
        if (settingsValues.mVibrateOn && mVibrator != null && mVibrator.hasVibrator()) {
            // A duration of 0 or less in the settings means the 20 ms default, e.g. 35 vibrates
            // for 35 ms and -1 for 20 ms.
            mVibrator.vibrate(settingsValues.mKeypressVibrationDuration > 0
                    ? settingsValues.mKeypressVibrationDuration : 20);
        }
        // There is no click when sound is off, before init, or when the ringer is silent or
        // vibrate-only; the vibration above has already happened by then.
        if (!settingsValues.mSoundOn || mAudioManager == null
                || mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        // The theme's sound is looked up on every press, so a theme change alters the click
        // without another init.
        final String themeId = MyKeyboardApplication.getKeyboardThemeFactory(mContext).currentAddOn().getId().toString();
        final String soundPath = ThemeSettings.getSoundPath(mContext, themeId);
        // A saved path whose file no longer exists falls through to the system click below.
        if (!TextUtils.isEmpty(soundPath) && new File(soundPath).exists()) {
            playFile(soundPath, settingsValues.mKeypressSoundVolume);
            return;
        }
        final int sound;
        if (code == Key.CODE_DELETE) {
            sound = AudioManager.FX_KEYPRESS_DELETE;
        } else if (code == Key.CODE_ENTER) {
            sound = AudioManager.FX_KEYPRESS_RETURN;
        } else if (code == Key.CODE_SPACE) {
            sound = AudioManager.FX_KEYPRESS_SPACEBAR;
        } else {
            sound = AudioManager.FX_KEYPRESS_STANDARD;
        }
        // The settings volume goes to the system effect; the theme file path passes the same value
        // to both channels.
        mAudioManager.playSoundEffect(sound, settingsValues.mKeypressSoundVolume);
    }

    /**
     * Keeps one MediaPlayer prepared for the last path played: the same path replays it, and a new
     * path releases the old player first. Any failure releases the player and clears both fields,
     * so the next press tries to build it again.
     */
    private void playFile(final String path, final float volume) {
        try {
            if (mPlayer == null || !path.equals(mPlayerPath)) {
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(path);
                // prepare runs synchronously, so the first press with a new sound file waits for
                // the file to load.
                mPlayer.prepare();
                mPlayerPath = path;
            }
            mPlayer.setVolume(volume, volume);
            // Rewinding restarts a click that is still playing, so fast typing does not skip
            // presses.
            mPlayer.seekTo(0);
            mPlayer.start();
        } catch (Exception e) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;
            mPlayerPath = null;
        }
    }
}
