/*
 * Builds a settings screen whose rows and check boxes read and write keyboard preferences
 * (auto-capitalize, vibration, sound, key popup) through PrefUtils, and whose links open language,
 * dictionary, about, advanced and store pages. onCreate wires every view to a listener, restores
 * each control from stored preferences, then starts IME-state detection and ad loading.
 * Interstitial ads are shown on every N-th counted settings tap and on back press, choosing the ad
 * network from the "SettingFull" preference. A hidden-until-needed edit text lets the user open
 * the soft keyboard on this screen, and the keyboardShown flag keeps showKeyboard and hideKeyboard
 * in step.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.CacheHelper;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.listener.ImeStateListener;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import app.util.ActivityTracker;
import storage.AppPrefs;

public class IPhoneSettingsMainActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String LOG_TAG = "SettingsMainActivity";
    public SeekBar vibrateSeekBar;
    public EditText settingsEditText;
    public ImageView backButton;
    public RelativeLayout autoCapLayout;
    public RelativeLayout vibrateLayout;
    public RelativeLayout soundLayout;
    public RelativeLayout popupLayout;
    public RelativeLayout advancedLayout;
    public CheckBox autoCapCheckBox;
    public CheckBox vibrateCheckBox;
    public CheckBox soundCheckBox;
    public CheckBox popupCheckBox;
    public ImageView showKeyboardButton;
    /**
     * Tracks whether showKeyboard has already opened the soft input, so repeated taps do nothing
     * until hideKeyboard clears it.
     */
    public boolean keyboardShown = false;
    /**
     * Set from the "isFromKb" intent extra in onCreate; when true, back navigation relaunches
     * KeyboardMainActivity instead of only closing this screen.
     */
    public boolean fromKeyboard = false;
    public SeekBar soundSeekBar;

    @Override
    public void onBackPressed() {
        // Whichever branch runs, the interstitial is shown only if "ShowOnBackPressFull" is stored
        // as true (default false), and finish() below always closes this screen.
        if (this.fromKeyboard) {
            Intent backtoKeyboard = new Intent(this, KeyboardMainActivity.class);
            backtoKeyboard.addFlags(67108864);
            startActivity(backtoKeyboard);
            if (this.prefs.getBoolean("ShowOnBackPressFull", false)) {
                showFullAds();
            }
        } else if (this.prefs.getBoolean("ShowOnBackPressFull", false)) {
            showFullAds();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Cases that end in break fall through to startActivity with the intent they built; cases
        // that return handle everything themselves and start nothing.
        switch (view.getId()) {
            case R.id.rl_language:
                // Language and dictionary pages open only while the keyboard is enabled; otherwise
                // the tap is silently ignored.
                if (ActivityTracker.checkKeyboardEnabled(this)) {
                    intent = new Intent(this, IPhoneLanguageManageActivity.class).putExtra("isFromKb", false);
                    break;
                } else {
                    return;
                }
            case R.id.rl_dict:
                if (ActivityTracker.checkKeyboardEnabled(this)) {
                    intent = new Intent();
                    intent.setAction("android.settings.USER_DICTIONARY_SETTINGS");
                    break;
                } else {
                    return;
                }
            case R.id.rating_settings:
                openStoreListing(this);
                return;
            case R.id.about_settings:
                intent = new Intent(this, IPhoneAboutUsActivity.class);
                break;
            case R.id.rl_adv:
                intent = new Intent(this, IPhoneAdvancedSettingsActivity.class);
                break;
            case R.id.cache_settings:
                try {
                    // The size is read before clearing so the toast reports how much was freed;
                    // any failure in either call reports "0 Kb" instead.
                    String cacheSize = CacheHelper.getCacheSize(this);
                    CacheHelper.clearCache(this);
                    Toast.makeText(this, cacheSize + getString(R.string.cache_clean_prompt), 0).show();
                } catch (Exception exception) {
                    Toast.makeText(this, "0 Kb" + getString(R.string.cache_clean_prompt), 0).show();
                }
                // Only the cache row among these links counts toward the interstitial tap counter.
                recordSettingTapAndAd();
                return;
            case R.id.iv_back_app_sett:
                onBackPressed();
                return;
            case R.id.iv_sett_show_kb:
                // Both branches return; showKeyboard repeats the enabled check itself and also
                // skips if the keyboard is already shown.
                if (ActivityTracker.checkKeyboardEnabled(this)) {
                    showKeyboard();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
        startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    public final void openStoreListing(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // Points a VIEW intent at the store details page for this app's own package name; if
            // no app can handle it, the error is logged and nothing else happens.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "Could not launch Store search!", e);
        }
    }

    public AdManager adManager;
    public AppPrefs adCounter;
    /**
     * One editor obtained once in onCreate and reused by loadBannerAds and showFullAds to persist
     * their alternation flags.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Orientation lock failures are ignored so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }
        setContentView(R.layout.iphone_activity_settings);

        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        // prefs, prefsEditor and adManager must be set here, before loadBannerAds and loadFullAds
        // at the end of onCreate, because both read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());
        adCounter = new AppPrefs(getApplicationContext());

        this.advancedLayout = (RelativeLayout) findViewById(R.id.rl_adv);
        this.settingsEditText = (EditText) findViewById(R.id.et_sett);
        this.showKeyboardButton = (ImageView) findViewById(R.id.iv_sett_show_kb);
        this.backButton = (ImageView) findViewById(R.id.iv_back_app_sett);
        // settingsEditText and showKeyboardButton are assigned before initKeyboardDetection runs,
        // since its callback can call hideKeyboard, which uses both.
        this.showKeyboardButton.setVisibility(View.VISIBLE);
        this.advancedLayout.setOnClickListener(this);
        this.showKeyboardButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        findViewById(R.id.rl_language).setOnClickListener(this);
        findViewById(R.id.rating_settings).setOnClickListener(this);
        findViewById(R.id.about_settings).setOnClickListener(this);
        findViewById(R.id.rl_dict).setOnClickListener(this);
        findViewById(R.id.cache_settings).setOnClickListener(this);

        // Each init method finds its own row views, restores the stored state, and installs
        // listeners that write changes back.
        initAutoCapitalize();
        initVibration();
        initSound();
        initPopup();

        initKeyboardDetection();
        loadBannerAds((RelativeLayout) findViewById(R.id.ad_container));
        loadFullAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen closes any soft keyboard opened here and resets the show
        // button.
        hideKeyboard();
        try {
            // Errors from the splash redirect check are swallowed so resume continues.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }

    public final void hideKeyboard() {
        // Making the edit text unfocusable keeps it from grabbing focus and reopening the keyboard
        // on its own.
        this.settingsEditText.setFocusable(false);
        this.settingsEditText.setFocusableInTouchMode(false);
        this.settingsEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (!(currentFocus == null || inputMethodManager == null)) {
            // The window token comes from whatever view currently has focus; if nothing is focused
            // the hide request is skipped, but the flag and button are still reset below.
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
        }
        this.keyboardShown = false;
        this.showKeyboardButton.setVisibility(View.VISIBLE);
    }

    // Shows a full-screen ad on every N-th counted tap, then counts this tap.
    public final void recordSettingTapAndAd() {
        // With a click count of 3, taps arriving at totals 0, 3, 6 show an ad, so the very first
        // counted tap shows one; the counter is incremented after the check.
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            showFullAds();
        }
        adCounter.incrementTotalClickCount();
    }

    public void initAutoCapitalize() {
        autoCapLayout = (RelativeLayout) findViewById(R.id.rl_auto_cap);
        autoCapCheckBox = (CheckBox) findViewById(R.id.autoCapOnOffchk);

        // Defaults to true when nothing is stored for the auto-capitalize key.
        if (PrefUtils.getBooleanOrDefault(this, getResources().getString(R.string.pref_key_auto_capitalize), true)) {
            autoCapCheckBox.setChecked(true);
        } else {
            autoCapCheckBox.setChecked(false);
        }

        // A direct tap on the check box only saves the new state; the row click below handles
        // counting the tap as well.
        autoCapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_auto_capitalize), isChecked);
            }
        });

        // Tapping the row counts the tap, writes the opposite of the current check state, then
        // sets the box to match; setChecked also fires the listener above, which writes the same
        // value again.
        autoCapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordSettingTapAndAd();
                boolean z = true;
                if (autoCapCheckBox.isChecked()) {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_auto_capitalize), false);
                    z = false;
                } else {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_auto_capitalize), true);
                }
                autoCapCheckBox.setChecked(z);
            }
        });
    }

    public final void initKeyboardDetection() {
        // Only the disabled case reacts; the reported id is not used here.
        new ImeStateListener(this).check(new ImeStateListener.InputMethodCheckCallback() {
            @Override
            public void onImeStateChanged(boolean isImeEnabled, int currentId) {
                if (!isImeEnabled) {
                    hideKeyboard();
                }
            }
        });
    }

    public void initPopup() {
        this.popupLayout = (RelativeLayout) findViewById(R.id.rl_popup);
        this.popupCheckBox = (CheckBox) findViewById(R.id.popupOnOffchk);

        // The fallback comes from a boolean resource, so the default popup state is set in
        // resources rather than in code.
        if (PrefUtils.getBooleanOrDefault(this, getResources().getString(R.string.pref_key_popup_on), getResources().getBoolean(R.bool.config_default_key_preview_popup))) {
            this.popupCheckBox.setChecked(true);
        } else {
            this.popupCheckBox.setChecked(false);
        }

        this.popupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_popup_on), isChecked);
            }
        });

        // Same toggle pattern as the auto-capitalize row: count the tap, save the inverted value,
        // then update the box.
        this.popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordSettingTapAndAd();
                boolean z = true;
                if (popupCheckBox.isChecked()) {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_popup_on), false);
                    z = false;
                } else {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_popup_on), true);
                }
                popupCheckBox.setChecked(z);
            }
        });
    }

    public void initSound() {
        this.soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
        this.soundSeekBar = (SeekBar) findViewById(R.id.sb_sound);
        this.soundCheckBox = (CheckBox) findViewById(R.id.soundOnOffchk);

        // Volume is stored as a fraction and shown as a percentage; the default 0.3 gives progress
        // 30, and the int cast truncates, so 0.295 shows as 29.
        int percentVolume = (int) (PrefUtils.getFloat2(this, getResources().getString(R.string.pref_key_sound_volume), 0.3f) * 100.0f);
        this.soundSeekBar.setProgress(percentVolume);
        this.soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the user lets go of the bar, converting back to a fraction, so
                // progress 45 is stored as 0.45.
                PrefUtils.putFloat2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_sound_volume), ((float) soundSeekBar.getProgress()) / 100.0f);
            }
        });

        // The seek bar is dimmed to alpha 0.3 and disabled when sound is off, so the volume can
        // only be changed while sound is on.
        if (PrefUtils.getBooleanOrDefault(this, getResources().getString(R.string.pref_key_sound_enabled), getResources().getBoolean(R.bool.config_default_sound_enabled))) {
            this.soundCheckBox.setChecked(true);
            this.soundSeekBar.setAlpha(1.0f);
            this.soundSeekBar.setEnabled(true);
        } else {
            this.soundCheckBox.setChecked(false);
            this.soundSeekBar.setAlpha(0.3f);
            this.soundSeekBar.setEnabled(false);
        }

        // This listener only saves the flag; it does not dim or enable the seek bar, so only the
        // row click below keeps the bar's look in step.
        this.soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_sound_enabled), isChecked);
            }
        });

        this.soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // f and z start at the "enabled" values and are switched to 0.3 and false only
                // when sound is being turned off.
                float f = 1.0f;
                boolean z = true;
                recordSettingTapAndAd();
                if (soundCheckBox.isChecked()) {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_sound_enabled), false);
                    soundCheckBox.setChecked(false);
                    z = false;
                } else {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_sound_enabled), true);
                    soundCheckBox.setChecked(true);
                }
                SeekBar seekBar = soundSeekBar;
                if (!z) {
                    f = 0.3f;
                }
                seekBar.setAlpha(f);
                soundSeekBar.setEnabled(z);
            }
        });
    }

    public void initVibration() {
        this.vibrateLayout = (RelativeLayout) findViewById(R.id.rl_vibrate);
        this.vibrateSeekBar = (SeekBar) findViewById(R.id.sb_vibrate);
        this.vibrateCheckBox = (CheckBox) findViewById(R.id.vibrateOnOffchk);

        // The stored vibration value is used as progress directly, without the percentage scaling
        // the sound bar uses, with -1 as the fallback when nothing is stored.
        this.vibrateSeekBar.setProgress(PrefUtils.getIntOrDefault(this, getResources().getString(R.string.pref_key_vibration), -1));
        this.vibrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Like the sound bar, the value is saved only when tracking stops, as the raw
                // progress integer.
                PrefUtils.putInt2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_vibration), vibrateSeekBar.getProgress());
            }
        });

        // z carries the enabled state from the branch below into setEnabled, matching the alpha
        // set in each branch.
        boolean z = true;
        if (PrefUtils.getBooleanOrDefault(this, getResources().getString(R.string.pref_key_vibration_enabled), getResources().getBoolean(R.bool.config_default_vibration_enabled))) {
            this.vibrateCheckBox.setChecked(true);
            this.vibrateSeekBar.setAlpha(1.0f);
        } else {
            this.vibrateCheckBox.setChecked(false);
            this.vibrateSeekBar.setAlpha(0.3f);
            z = false;
        }
        this.vibrateSeekBar.setEnabled(z);

        // Saves the vibration flag only; the seek bar's alpha and enabled state change only
        // through the row click below.
        this.vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_vibration_enabled), isChecked);
            }
        });

        // Mirrors the sound row: count the tap, flip and save the flag, update the box, then set
        // the bar to alpha 1.0 and enabled, or 0.3 and disabled.
        this.vibrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float f = 1.0f;
                boolean z = true;
                recordSettingTapAndAd();
                if (vibrateCheckBox.isChecked()) {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_vibration_enabled), false);
                    vibrateCheckBox.setChecked(false);
                    z = false;
                } else {
                    PrefUtils.putBoolean2(IPhoneSettingsMainActivity.this, getResources().getString(R.string.pref_key_vibration_enabled), true);
                    vibrateCheckBox.setChecked(true);
                }
                SeekBar seekBar = vibrateSeekBar;
                if (!z) {
                    f = 0.3f;
                }
                seekBar.setAlpha(f);
                vibrateSeekBar.setEnabled(z);
            }
        });
    }

    public final void showKeyboard() {
        // Does nothing when the keyboard is not enabled or was already shown through this method.
        if (ActivityTracker.checkKeyboardEnabled(this) && !this.keyboardShown) {
            this.showKeyboardButton.setVisibility(View.GONE);
            // The field is emptied and made focusable again, undoing hideKeyboard, before focus is
            // requested so the soft input has a target.
            this.settingsEditText.setText(null);
            this.settingsEditText.setFocusable(true);
            this.settingsEditText.setFocusableInTouchMode(true);
            this.settingsEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (!(currentFocus == null || inputMethodManager == null)) {
                // If no view holds focus after the request, the keyboard is not shown but
                // keyboardShown is still set to true.
                inputMethodManager.showSoftInput(currentFocus, 0);
            }
            this.keyboardShown = true;
        }
    }

    public final void loadFullAds() {
        // "admob" and "adx" schedule one network; "ad-adx" schedules both so either can be shown
        // later by showFullAds; any other value, including the "none" default, schedules nothing.
        if (prefs.getString("SettingFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(this, this);
        } else if (prefs.getString("SettingFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(this, this);
        } else if (prefs.getString("SettingFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(this, this);
            adManager.scheduleAdxFull(this, this);
        }
    }

    public final void loadBannerAds(RelativeLayout layout) {
        if (prefs.getString("SettingBanner", "none").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, layout, true);
        } else if (prefs.getString("SettingBanner", "none").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, layout, true);
        } else if (prefs.getString("SettingBanner", "none").equals("ad-adx")) {
            // In "ad-adx" mode each load alternates networks via a stored flag: the first load
            // (flag default true) uses AdMob and sets the flag false, the next uses AdX and sets
            // it back.
            if (prefs.getBoolean("SettingBannerAds", true)) {
                prefsEditor.putBoolean("SettingBannerAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, layout, true);
            } else {
                prefsEditor.putBoolean("SettingBannerAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, layout, true);
            }
            // The flipped flag is written out here so the next screen load picks the other
            // network.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // Any other setting, including the "none" default, clears and hides the ad container
            // so it takes no space.
            layout.setBackgroundColor(0);
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    public final void showFullAds() {
        // The network choice must match loadFullAds, which only scheduled the networks named by
        // the same "SettingFull" value.
        if (prefs.getString("SettingFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("SettingFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("SettingFull", "none").equals("ad-adx")) {
            // In "ad-adx" mode calls alternate between networks using "SettingFullAds", starting
            // with AdMob when the flag is unset, with the flipped flag persisted below.
            if (prefs.getBoolean("SettingFullAds", true)) {
                prefsEditor.putBoolean("SettingFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("SettingFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }


}
