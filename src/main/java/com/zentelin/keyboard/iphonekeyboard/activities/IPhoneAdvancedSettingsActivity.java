/*
 * Runs the keyboard's advanced settings screen: each row is tied to one stored preference, and
 * tapping the row flips that value and the check box that shows it. onCreate locks the screen to
 * portrait, sets the layout and calls initUI, which builds the shared preferences, ad helper and
 * tap counter before running the per-group init methods, because those methods read them. Most row
 * taps pass through maybeShowFullAd, which shows an interstitial on every Nth counted tap. A
 * banner and an interstitial are picked from string preferences, and the "ad-adx" value alternates
 * between two networks from one call to the next. A test text field with an icon lets the user
 * open the soft keyboard here to try the current settings.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.inputmethod.dictionarypack.DictionarySettingsActivity;
import com.android.inputmethod.latin.InputView;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.listener.ImeStateListener;
import com.telvavo.PermissionHelper;

import app.util.ActivityTracker;
import storage.AppPrefs;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Keeps its view references and helpers in public fields that are filled during onCreate, so no
 * field is usable before initUI and the init methods it calls have run.
 */
public class IPhoneAdvancedSettingsActivity extends AppCompatActivity {

    public RelativeLayout swipeColorLayout;
    public CheckBox textStickerCheck;
    /**
     * Default shared preferences, read for the ad network choices and the alternation flags;
     * assigned first thing in initUI.
     */
    public SharedPreferences prefs;
    /**
     * One editor kept for the whole activity; loadBannerAd and showFullAd write their alternation
     * flags through it.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Supplies the running tap total and the divisor that maybeShowFullAd uses to decide when an
     * interstitial is due.
     */
    public AppPrefs interstitialCounter;
    public AdManager adLoader;
    public CheckBox blockOffensiveCheck;
    public CheckBox autoCorrectCheck;
    public CheckBox showSuggCheck;
    public CheckBox stickerSuggCheck;
    public CheckBox personalizedSuggCheck;
    public CheckBox nextWordSuggCheck;
    public CheckBox suggLimitCheck;
    public RelativeLayout blockOffensiveLayout;
    public RelativeLayout autoCorrectLayout;
    public RelativeLayout showSuggLayout;
    public RelativeLayout stickerSuggLayout;
    public RelativeLayout personalizedSuggLayout;
    public RelativeLayout nextWordSuggLayout;
    public RelativeLayout suggLimitLayout;
    public RelativeLayout dynamicPreviewLayout;
    public CheckBox centerCropCheck;
    public RelativeLayout centerCropLayout;
    public CheckBox contactSuggCheck;
    public CheckBox animEmojiCheck;
    public RelativeLayout animEmojiLayout;
    public RelativeLayout textStickerLayout;
    public RelativeLayout popDismissDelayLayout;
    public TextView popDismissDelayText;
    public RelativeLayout longPressDelayLayout;
    public TextView longPressDelayText;
    public RelativeLayout contactSuggLayout;
    public RelativeLayout bigmojiWatermarkLayout;
    public CheckBox bigmojiWatermarkCheck;
    /**
     * Held in a field so the option click handlers built inside showPopDelayDialog can dismiss it;
     * it is replaced each time that dialog opens.
     */
    public AlertDialog delayDialog;
    public RelativeLayout doubleSpaceLayout;
    public CheckBox doubleSpaceCheck;
    public CheckBox enableSwipeCheck;
    public RelativeLayout enableSwipeLayout;
    public RelativeLayout gestureTrailLayout;
    public CheckBox gestureTrailCheck;
    public CheckBox floatingPreviewCheck;
    /**
     * Preview swatch; initSwipeColor replaces its background with the roundrect drawable, and both
     * that method and the color picker later cast the background to GradientDrawable to recolor
     * it.
     */
    public View swipeColorView;

    public AppCompatImageView swipeColorButton;

    public EditText keyboardInput;

    public ImageView keyboardIcon;

    /**
     * True after showKeyboard has opened the test field; hideKeyboard resets it, so showKeyboard
     * does its work once per open.
     */
    public boolean keyboardOpen = false;


    /**
     * prefs and adLoader must be assigned before the init methods and ad calls below, since those
     * read them; every findViewById here depends on setContentView having run first.
     */
    private void initUI() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adLoader = new AdManager(getApplicationContext());
        interstitialCounter = new AppPrefs(getApplicationContext());
        keyboardInput = findViewById(R.id.et_adv_sett);
        keyboardIcon = findViewById(R.id.iv_adv_sett_show_kb);
        // The icon is the user's only way to open the test keyboard; showKeyboard hides it and
        // hideKeyboard shows it again.
        keyboardIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back_adv_sett).setOnClickListener(view -> onBackPressed());
        keyboardIcon.setOnClickListener(v -> {
            // Checked here and again inside showKeyboard, so a tap does nothing while the keyboard
            // is not enabled in the system.
            if (ActivityTracker.checkKeyboardEnabled(IPhoneAdvancedSettingsActivity.this)) {
                showKeyboard();
            }
        });
        findViewById(R.id.rl_addondict).setOnClickListener(v -> {
            final Intent intent = new Intent(IPhoneAdvancedSettingsActivity.this, DictionarySettingsActivity.class);
            // Opens the dictionary pack screen as a main action, passing the client id string from
            // resources as the "clientId" extra.
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("clientId", getResources().getString(R.string.dictionary_pack_client_id));
            startActivity(intent);
        });

        // initAllOptions and initBehaviorOptions look up their own rows, while initViews first
        // looks up the swipe rows that initSwipeTyping and setSwipeOptionsEnabled share.
        initAllOptions();
        initViews();
        initBehaviorOptions();
        initInputMethodCheck();
        // The banner container is passed as a RelativeLayout, so the ad_container view in the
        // layout must be of that type.
        loadBannerAd(findViewById(R.id.ad_container));
        scheduleFullAd();
    }

    /**
     * Opens the soft keyboard on the test field by clearing its text, making it focusable again
     * (hideKeyboard turns that off), giving it focus and then asking InputMethodManager to show
     * input for the focused view.
     */
    public final void showKeyboard() {
        if (!ActivityTracker.checkKeyboardEnabled(this)) return;
        if (!keyboardOpen) {
            keyboardIcon.setVisibility(View.GONE);
            keyboardInput.setText(null);
            keyboardInput.setFocusable(true);
            keyboardInput.setFocusableInTouchMode(true);
            keyboardInput.requestFocus();
            // getSystemService can return null, and focus may not have settled, so both are
            // checked before showSoftInput is called with no flags.
            final Object systemService = this.getSystemService(INPUT_METHOD_SERVICE);
            final View currentFocus = this.getCurrentFocus();
            if (currentFocus != null && systemService != null) {
                ((InputMethodManager) systemService).showSoftInput(currentFocus, 0);
            }
            // Set even when no view held focus and nothing was shown; a later tap then does
            // nothing until hideKeyboard resets the flag.
            keyboardOpen = true;
        }
    }

    /**
     * Makes the test field non-focusable so it cannot take focus again on its own, then hides the
     * soft keyboard and shows the icon again.
     */
    public final void hideKeyboard() {
        keyboardInput.setFocusable(false);
        keyboardInput.setFocusableInTouchMode(false);
        keyboardInput.clearFocus();
        final Object systemService = this.getSystemService(INPUT_METHOD_SERVICE);
        // Focus is read after clearFocus, so the window token comes from whichever view holds
        // focus then; if none does, the hide call is skipped, but the flag and icon still reset.
        final View currentFocus = this.getCurrentFocus();
        if (currentFocus != null && systemService != null) {
            ((InputMethodManager) systemService).hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
        }
        keyboardOpen = false;
        keyboardIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an interstitial on back only when "ShowOnBackPressFull" is true (default false), then
     * finishes directly without calling the superclass.
     */
    @Override
    public void onBackPressed() {
        if (prefs.getBoolean("ShowOnBackPressFull", false)) {
            showFullAd();
        }
        finish();
    }

    private void initAdvancedSettingsData() {
        // The layout must be set before initUI, because every view lookup there depends on it.
        setContentView(R.layout.iphone_activity_advanced_settings);
        initUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait request is wrapped so that any exception it throws is ignored and creation
        // goes on.
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        initAdvancedSettingsData();
    }

    /**
     * Picks the banner source from "AdvanceSettingBanner" (default "none"): "admob" and "adx" each
     * load a native ad into the container, "ad-adx" alternates, and any other value empties and
     * hides the container.
     */
    public final void loadBannerAd(final RelativeLayout bannerContainer) {
        if (prefs.getString("AdvanceSettingBanner", "none").equals("admob")) {
            adLoader.loadAdmobNative(getApplicationContext(), this, bannerContainer, true);
        } else if (prefs.getString("AdvanceSettingBanner", "none").equals("adx")) {
            adLoader.loadAdxNative(getApplicationContext(), this, bannerContainer, true);
        } else if (prefs.getString("AdvanceSettingBanner", "none").equals("ad-adx")) {
            // Alternation: the flag starts true, so the first visit writes false and loads AdMob,
            // the next writes true and loads Adx. For example, three visits in a row get AdMob,
            // Adx, AdMob.
            if (prefs.getBoolean("AdvanceSettingBannerAds", true)) {
                prefsEditor.putBoolean("AdvanceSettingBannerAds", false);
                adLoader.loadAdmobNative(getApplicationContext(), this, bannerContainer, true);
            } else {
                prefsEditor.putBoolean("AdvanceSettingBannerAds", true);
                adLoader.loadAdxNative(getApplicationContext(), this, bannerContainer, true);
            }
            // commit writes the flipped flag to storage at once, so the next screen opening reads
            // the new value.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // For "none" or any value not recognized, the container is cleared and removed from
            // the layout.
            bannerContainer.setBackgroundColor(Color.TRANSPARENT);
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Preloads the interstitial for the network chosen in "AdvanceSettingFull"; "ad-adx" preloads
     * both because showFullAd may ask for either one; other values preload nothing.
     */
    public final void scheduleFullAd() {
        if (prefs.getString("AdvanceSettingFull", "none").equals("admob")) {
            adLoader.scheduleAdmobFull(this, this);
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("adx")) {
            adLoader.scheduleAdxFull(this, this);
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("ad-adx")) {
            adLoader.scheduleAdmobFull(this, this);
            adLoader.scheduleAdxFull(this, this);
        }
    }

    /**
     * Shows the interstitial preloaded by scheduleFullAd. "ad-adx" alternates on its own
     * "AdvanceSettingFullAds" flag, so the interstitial sequence runs apart from the banner
     * sequence.
     */
    public final void showFullAd() {
        if (prefs.getString("AdvanceSettingFull", "none").equals("admob")) {
            adLoader.postAdmobFullShow();
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("adx")) {
            adLoader.postAdxFullShow();
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("AdvanceSettingFullAds", true)) {
                prefsEditor.putBoolean("AdvanceSettingFullAds", false);
                adLoader.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("AdvanceSettingFullAds", true);
                adLoader.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Shows an interstitial when the stored tap total is a multiple of getClickCount, then counts
     * this tap. With a click count of 3 and a total that starts at 0, taps with totals 0, 3 and 6
     * show an ad. getClickCount must be positive, because % by zero throws ArithmeticException.
     */
    public final void maybeShowFullAd() {
        if (interstitialCounter.getTotalClickCount() % interstitialCounter.getClickCount() == 0) {
            showFullAd();
        }
        // The increment comes after the check, so the tap that makes the total a multiple of N
        // shows the ad only on the following call.
        interstitialCounter.incrementTotalClickCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen resets the test field to its closed state, which also clears
        // keyboardOpen.
        hideKeyboard();
        try {
            // Any exception from the splash redirect check is ignored, so resuming always
            // completes.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the test keyboard whenever the listener reports this keyboard as not enabled; only
     * isEnabled is read, and imeCount is ignored.
     */
    public final void initInputMethodCheck() {
        ImeStateListener imeStateListener = new ImeStateListener(this);
        imeStateListener.setCallback(new ImeStateListener.InputMethodCheckCallback() {
            @Override
            public void onImeStateChanged(boolean isEnabled, int imeCount) {
                if (!isEnabled) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Gesture trail toggle, default on. It shows the pattern every boolean row here follows: set
     * the check box from the stored value first, then attach listeners, so the initial setChecked
     * writes nothing.
     */
    public void initGestureTrail() {
        String key = getResources().getString(R.string.pref_key_show_gesture_preview_trail);
        boolean isUsingTrail = PrefUtils.getBooleanOrDefault(this, key, true);

        if (isUsingTrail) {
            gestureTrailCheck.setChecked(true);
        } else {
            gestureTrailCheck.setChecked(false);
        }
        // Persists any change of the check box, including a direct tap on the box itself.
        gestureTrailCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_show_gesture_preview_trail), isChecked);
        });
        // A row tap counts toward the interstitial, writes the opposite value and then flips the
        // box. The flip also fires the listener above, which writes the same value a second time.
        gestureTrailLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (gestureTrailCheck.isChecked()) {


                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_show_gesture_preview_trail), false);
                gestureTrailCheck.setChecked(false);


            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_show_gesture_preview_trail), true);
                gestureTrailCheck.setChecked(true);
            }
        });


    }

    /**
     * Floating preview toggle, default on, bound to the dynamic preview row; it works the same way
     * as the gesture trail toggle.
     */
    public void initFloatingPreview() {
        String key = getResources().getString(R.string.pref_key_floating_preview);
        boolean isUsingPreview = PrefUtils.getBooleanOrDefault(this, key, true);

        if (isUsingPreview) {
            floatingPreviewCheck.setChecked(true);
        } else {
            floatingPreviewCheck.setChecked(false);
        }
        floatingPreviewCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_floating_preview), isChecked);
        });
        dynamicPreviewLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (floatingPreviewCheck.isChecked()) {


                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_floating_preview), false);
                floatingPreviewCheck.setChecked(false);


            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_floating_preview), true);
                floatingPreviewCheck.setChecked(true);
            }
        });


    }

    /**
     * Animated emoji toggle, default on; it looks up its own row and box before binding them.
     */
    public void initAnimEmoji() {
        animEmojiLayout = findViewById(R.id.rl_anim_emoji);
        animEmojiCheck = findViewById(R.id.cb_anim_emoji);
        String key = getResources().getString(R.string.pref_key_anim_emoji);
        boolean isTextSticker = PrefUtils.getBooleanOrDefault(this, key, true);

        if (isTextSticker) {
            animEmojiCheck.setChecked(true);
        } else {
            animEmojiCheck.setChecked(false);
        }
        animEmojiCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_anim_emoji), isChecked);
        });
        animEmojiLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (animEmojiCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_anim_emoji), false);
                animEmojiCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_anim_emoji), true);
                animEmojiCheck.setChecked(true);
            }
        });
    }

    /**
     * Text sticker toggle, default on, with the same read, bind and flip pattern.
     */
    public void initTextSticker() {
        textStickerLayout = findViewById(R.id.rl_text_sticker);
        textStickerCheck = findViewById(R.id.cb_text_sticker);
        String key = getResources().getString(R.string.pref_key_text_sticker);
        boolean isTextSticker = PrefUtils.getBooleanOrDefault(this, key, true);

        if (isTextSticker) {
            textStickerCheck.setChecked(true);
        } else {
            textStickerCheck.setChecked(false);
        }
        textStickerCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_text_sticker), isChecked);
        });
        textStickerLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (textStickerCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_text_sticker), false);
                textStickerCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_text_sticker), true);

                textStickerCheck.setChecked(true);
            }
        });
    }

    /**
     * Shows the stored swipe color on the preview swatch. The cast needs the roundrect resource to
     * be a shape drawable; what getInt2 returns for an unset key is up to PrefUtils.
     */
    public void initSwipeColor() {
        swipeColorView.setBackgroundResource(R.drawable.roundrect);
        GradientDrawable gradientDrawable = (GradientDrawable) swipeColorView.getBackground();
        int color = PrefUtils.getInt2(IPhoneAdvancedSettingsActivity.this, "swipeColor");
        gradientDrawable.setColor(color);
        // The picker it opens writes the same "swipeColor" key that this method reads.
        swipeColorButton.setOnClickListener(view -> {
            showColorPicker(true);
        });
    }

    /**
     * Enables or disables the rows and button that depend on swipe typing and fades their icons,
     * labels and check boxes. The two check boxes are only faded, not disabled.
     */
    public void setSwipeOptionsEnabled(boolean enabled, float alpha) {
        dynamicPreviewLayout.setEnabled(enabled);
        gestureTrailLayout.setEnabled(enabled);
        swipeColorLayout.setEnabled(enabled);
        swipeColorButton.setEnabled(enabled);
        findViewById(R.id.iv_dynamic_preview).setAlpha(alpha);
        findViewById(R.id.tv_dynamic_preview1).setAlpha(alpha);
        findViewById(R.id.tv_dynamic_preview2).setAlpha(alpha);
        floatingPreviewCheck.setAlpha(alpha);
        findViewById(R.id.iv_show_gesture_trail).setAlpha(alpha);
        findViewById(R.id.tv_show_gesture_trail).setAlpha(alpha);
        gestureTrailCheck.setAlpha(alpha);
        findViewById(R.id.iv_swipe_clr).setAlpha(alpha);
        findViewById(R.id.tv_swipe_clr1).setAlpha(alpha);
        findViewById(R.id.tv_swipe_clr2).setAlpha(alpha);
        swipeColorView.setAlpha(alpha);
        swipeColorButton.setAlpha(alpha);
    }

    /**
     * Swipe typing toggle, default on. Its state decides the dependent rows: on gives alpha 1.0
     * and enabled, off gives alpha 0.3 and disabled. It needs initViews to have looked up those
     * rows first.
     */
    public void initSwipeTyping() {
        enableSwipeCheck = findViewById(R.id.cb_enable_swipe);
        String key = getResources().getString(R.string.pref_key_swipe_typing);
        boolean isSwipeTyping = PrefUtils.getBooleanOrDefault(this, key, true);
        float alpha = 0;

        if (isSwipeTyping) {
            enableSwipeCheck.setChecked(true);
            alpha = 1.0f;
        } else {
            enableSwipeCheck.setChecked(false);
            alpha = 0.3f;
        }
        setSwipeOptionsEnabled(isSwipeTyping, alpha);
        // A direct tap on this box persists the value but does not call setSwipeOptionsEnabled;
        // only the row tap below refreshes the dependent rows.
        enableSwipeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_swipe_typing), isChecked);
        });
        // Flips the stored value and the box, then enables or fades the dependent rows to match
        // the new state.
        enableSwipeLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            boolean enabled = false;
            float alpha_ = 0;
            if (enableSwipeCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_swipe_typing), false);
                enableSwipeCheck.setChecked(false);
                enabled = false;
                alpha_ = 0.3f;

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_swipe_typing), true);
                enableSwipeCheck.setChecked(true);
                alpha_ = 1.0f;
                enabled = true;
            }
            setSwipeOptionsEnabled(enabled, alpha_);
        });
    }

    /**
     * Offensive word blocking toggle. When nothing is stored, the default comes from the
     * config_block_potentially_offensive boolean resource, not from a constant.
     */
    public void initBlockOffensive() {
        blockOffensiveLayout = findViewById(R.id.rl_block_offensive);
        blockOffensiveCheck = findViewById(R.id.cb_block_offensive);
        String key = getResources().getString(R.string.pref_key_block_offensive);
        boolean blockOffensive = PrefUtils.getBooleanOrDefault(this, key, getResources().getBoolean(R.bool.config_block_potentially_offensive));

        if (blockOffensive) {
            blockOffensiveCheck.setChecked(true);
        } else {
            blockOffensiveCheck.setChecked(false);
        }
        blockOffensiveCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_block_offensive), isChecked);
        });
        blockOffensiveLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (blockOffensiveCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_block_offensive), false);
                blockOffensiveCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_block_offensive), true);
                blockOffensiveCheck.setChecked(true);
            }
        });
    }

    /**
     * Bigmoji watermark toggle, default off; the local variable name is reused from the
     * offensive-word method.
     */
    public void initBigmojiWatermark() {
        bigmojiWatermarkLayout = findViewById(R.id.rl_bigmoji_watermark);
        bigmojiWatermarkCheck = findViewById(R.id.cb_bigmoji_watermark);
        String key = getResources().getString(R.string.pref_key_bigmoji_watermark);
        boolean blockOffensive = PrefUtils.getBooleanOrDefault(this, key, false);

        if (blockOffensive) {
            bigmojiWatermarkCheck.setChecked(true);
        } else {
            bigmojiWatermarkCheck.setChecked(false);
        }
        bigmojiWatermarkCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_bigmoji_watermark), isChecked);
        });
        bigmojiWatermarkLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (bigmojiWatermarkCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_bigmoji_watermark), false);
                bigmojiWatermarkCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_bigmoji_watermark), true);
                bigmojiWatermarkCheck.setChecked(true);
            }
        });
    }

    /**
     * Autocorrect toggle, default off.
     */
    public void initAutoCorrect() {
        autoCorrectLayout = findViewById(R.id.rl_auto_correct);
        autoCorrectCheck = findViewById(R.id.cb_auto_correct);
        String key = getResources().getString(R.string.pref_key_auto_correct);
        boolean autoCorrect = PrefUtils.getBooleanOrDefault(this, key, false);

        if (autoCorrect) {
            autoCorrectCheck.setChecked(true);
        } else {
            autoCorrectCheck.setChecked(false);
        }
        autoCorrectCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_auto_correct), isChecked);
        });
        autoCorrectLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (autoCorrectCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_auto_correct), false);
                autoCorrectCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_auto_correct), true);
                autoCorrectCheck.setChecked(true);
            }
        });
    }

    /**
     * Suggestion display toggle stored under the predictions key, default on.
     */
    public void initShowSugg() {
        showSuggLayout = findViewById(R.id.rl_show_sugg);
        showSuggCheck = findViewById(R.id.cb_show_sugg);
        String key = getResources().getString(R.string.pref_key_predictions);
        boolean showSugs = PrefUtils.getBooleanOrDefault(this, key, true);

        if (showSugs) {
            showSuggCheck.setChecked(true);
        } else {
            showSuggCheck.setChecked(false);
        }
        showSuggCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_predictions), isChecked);
        });
        showSuggLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (showSuggCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_predictions), false);
                showSuggCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_predictions), true);
                showSuggCheck.setChecked(true);
            }
        });
    }

    /**
     * Sticker suggestion toggle, default on.
     */
    public void initStickerSugg() {
        stickerSuggLayout = findViewById(R.id.rl_sticker_sugg);
        stickerSuggCheck = findViewById(R.id.cb_sticker_sugg);
        String key = getResources().getString(R.string.pref_key_sticker_predictions);
        boolean stickerSugg = PrefUtils.getBooleanOrDefault(this, key, true);

        if (stickerSugg) {
            stickerSuggCheck.setChecked(true);
        } else {
            stickerSuggCheck.setChecked(false);
        }
        stickerSuggCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_sticker_predictions), isChecked);
        });
        stickerSuggLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (stickerSuggCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_sticker_predictions), false);
                stickerSuggCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_sticker_predictions), true);
                stickerSuggCheck.setChecked(true);
            }
        });
    }

    /**
     * Personalized suggestion toggle, default on.
     */
    public void initPersonalizedSugg() {
        personalizedSuggLayout = findViewById(R.id.rl_personalized_sugg);
        personalizedSuggCheck = findViewById(R.id.cb_personalized_sugg);
        String key = getResources().getString(R.string.pref_key_personalized_predictions);
        boolean personalized = PrefUtils.getBooleanOrDefault(this, key, true);

        if (personalized) {
            personalizedSuggCheck.setChecked(true);
        } else {
            personalizedSuggCheck.setChecked(false);
        }
        personalizedSuggCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_personalized_predictions), isChecked);
        });
        personalizedSuggLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (personalizedSuggCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_personalized_predictions), false);
                personalizedSuggCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_personalized_predictions), true);
                personalizedSuggCheck.setChecked(true);
            }
        });
    }

    /**
     * Next word suggestion toggle, default on.
     */
    public void initNextWordSugg() {
        nextWordSuggLayout = findViewById(R.id.rl_next_word_sugg);
        nextWordSuggCheck = findViewById(R.id.cb_next_word_sugg);
        String key = getResources().getString(R.string.pref_key_next_word_predictions);
        boolean nextWordSugg = PrefUtils.getBooleanOrDefault(this, key, true);

        if (nextWordSugg) {
            nextWordSuggCheck.setChecked(true);
        } else {
            nextWordSuggCheck.setChecked(false);
        }
        nextWordSuggCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_next_word_predictions), isChecked);
        });
        nextWordSuggLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (nextWordSuggCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_next_word_predictions), false);
                nextWordSuggCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_next_word_predictions), true);
                nextWordSuggCheck.setChecked(true);
            }
        });
    }

    /**
     * Suggestion limit toggle, default off.
     */
    public void initSuggLimit() {
        suggLimitLayout = findViewById(R.id.rl_sugg_limit);
        suggLimitCheck = findViewById(R.id.cb_sugg_limit);
        String key = getResources().getString(R.string.pref_key_predictions_limit);
        boolean suggLimit = PrefUtils.getBooleanOrDefault(this, key, false);

        if (suggLimit) {
            suggLimitCheck.setChecked(true);
        } else {
            suggLimitCheck.setChecked(false);
        }
        suggLimitCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_predictions_limit), isChecked);
        });
        suggLimitLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (suggLimitCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_predictions_limit), false);
                suggLimitCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_predictions_limit), true);
                suggLimitCheck.setChecked(true);
            }
        });
    }

    /**
     * Center crop toggle, default on. Its row tap does not call maybeShowFullAd, so taps here
     * never count toward an interstitial.
     */
    public void initCenterCrop() {
        centerCropLayout = findViewById(R.id.rl_center_crop);
        centerCropCheck = findViewById(R.id.cb_center_crop);
        String key = getResources().getString(R.string.pref_key_center_crop);
        boolean centerCrop = PrefUtils.getBooleanOrDefault(this, key, true);

        if (centerCrop) {
            centerCropCheck.setChecked(true);
        } else {
            centerCropCheck.setChecked(false);
        }
        centerCropCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_center_crop), isChecked);
        });
        centerCropLayout.setOnClickListener(view -> {
            if (centerCropCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_center_crop), false);
                centerCropCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_center_crop), true);
                centerCropCheck.setChecked(true);
            }
        });
    }

    /**
     * Contact suggestion toggle, default off, whose row tap first asks for READ_CONTACTS through
     * PermissionHelper.
     */
    public void initContactSugg() {
        contactSuggLayout = findViewById(R.id.rl_contact_sugg);
        contactSuggCheck = findViewById(R.id.cb_contact_sugg);
        String key = getResources().getString(R.string.pref_key_contact_predictions);
        boolean contactSugg = PrefUtils.getBooleanOrDefault(this, key, false);

        if (contactSugg) {
            contactSuggCheck.setChecked(true);
        } else {
            contactSuggCheck.setChecked(false);
        }
        contactSuggCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_contact_predictions), isChecked);
        });
        contactSuggLayout.setOnClickListener(view -> {
            PermissionHelper.requestPermissions(3, this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The value flips, and the tap counts toward an interstitial, only after the
                    // permission is granted.
                    maybeShowFullAd();
                    if (contactSuggCheck.isChecked()) {
                        PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_contact_predictions), false);
                        contactSuggCheck.setChecked(false);
                    } else {
                        PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_contact_predictions), true);
                        contactSuggCheck.setChecked(true);
                    }
                }

                // On denial, forever or not, nothing happens: the stored value and the box stay as
                // they were.
                @Override
                public void onDenied(boolean foreverDenied) {

                }
            }, new String[]{Manifest.permission.READ_CONTACTS});

        });
    }

    /**
     * Double-space period toggle, default on.
     */
    public void initDoubleSpace() {
        doubleSpaceLayout = findViewById(R.id.rl_double_space);
        doubleSpaceCheck = findViewById(R.id.cb_double_space);
        String key = getResources().getString(R.string.pref_key_double_space_period);
        boolean doubleSpace = PrefUtils.getBooleanOrDefault(this, key, true);

        if (doubleSpace) {
            doubleSpaceCheck.setChecked(true);
        } else {
            doubleSpaceCheck.setChecked(false);
        }
        doubleSpaceCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_double_space_period), isChecked);
        });
        doubleSpaceLayout.setOnClickListener(view -> {
            maybeShowFullAd();
            if (doubleSpaceCheck.isChecked()) {

                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_double_space_period), false);
                doubleSpaceCheck.setChecked(false);

            } else {
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_double_space_period), true);
                doubleSpaceCheck.setChecked(true);
            }
        });
    }

    /**
     * Shows the long-press delay on its row. -1 marks a value never set and shows "Default"; a
     * stored 450 shows "450ms".
     */
    public void initLongPressDelay() {
        longPressDelayLayout = findViewById(R.id.rl_long_press_delay);
        longPressDelayText = findViewById(R.id.tv_long_press_delay);
        String key = getResources().getString(R.string.pref_key_long_press_delay);

        int delay = PrefUtils.getIntOrDefault(this, key, -1);
        if (delay == -1) {
            longPressDelayText.setText("Default");
        } else {
            longPressDelayText.setText(delay + "ms");
        }

        longPressDelayLayout.setOnClickListener(view -> {
            showLongPressDialog();

        });
    }

    /**
     * Shows the preview dismiss delay, stored as a string. When none is stored it falls back to
     * the config_key_preview_linger_timeout integer written as text.
     */
    public void initPopDismissDelay() {
        popDismissDelayLayout = findViewById(R.id.rl_pop_dismiss_delay);
        popDismissDelayText = findViewById(R.id.tv_pop_dismiss_delay);
        String key = getResources().getString(R.string.pref_key_preview_pop_delay);

        String delay = PrefUtils.getStringOrDefault(this, key, Integer.toString(getResources().getInteger(R.integer.config_key_preview_linger_timeout)));
        // Only the exact string "0" shows "No Delay"; every other value, including ones not
        // produced by the dialog, shows "Default".
        if (delay.equals("0")) {
            popDismissDelayText.setText("No Delay");
        } else {
            popDismissDelayText.setText("Default");
        }

        popDismissDelayLayout.setOnClickListener(view -> {
            showPopDelayDialog();

        });
    }

    /**
     * Opens a slider for the long-press delay, where each slider step is 10 ms. The delay sets the
     * starting position and the position sets the stored delay.
     */
    public void showLongPressDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.iphone_layout_long_press_delay, null);
        SeekBar seekBar = view.findViewById(R.id.sb_lp_delay);
        TextView pText = view.findViewById(R.id.tv_prog);
        String key = getResources().getString(R.string.pref_key_long_press_delay);

        int lpDelay = PrefUtils.getIntOrDefault(this, key, -1);

        int prog = 0;
        // An unset value (-1) starts the slider at 30, shown as 300ms, but nothing is stored until
        // the slider moves.
        if (lpDelay == -1) {
            pText.setText("300ms");
            pText.setText("300ms");
            prog = 30;
        } else {
            pText.setText(lpDelay + "ms");
            pText.setText(lpDelay + "ms");

            // Integer division, so a stored 455 starts the slider at 45, and moving it stores a
            // multiple of 10.
            prog = lpDelay / 10;
        }
        seekBar.setProgress(prog);

        // Attached after setProgress, so opening the dialog writes nothing; every later change, by
        // hand or not, is stored right away.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 45 becomes 450, which goes to the dialog text, the row text on the
                // screen and the long-press delay pref together.
                int prog = progress * 10;
                pText.setText(prog + "ms");
                longPressDelayText.setText(prog + "ms");
                PrefUtils.putInt2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_long_press_delay), prog);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        builder.setView(view);
        builder.show();
    }

    /**
     * Opens a two-choice dialog for the preview dismiss delay, marks the choice that matches the
     * stored string, and stores a new choice when an option is tapped.
     */
    public void showPopDelayDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.iphone_layout_pop_delay, null);
        RelativeLayout delayNo = view.findViewById(R.id.rl_no_delay);
        RelativeLayout delayDef = view.findViewById(R.id.rl_default);
        ImageView radioNo = view.findViewById(R.id.ivrb_no_delay);
        ImageView radioDef = view.findViewById(R.id.ivrb_default);


        String key = getResources().getString(R.string.pref_key_preview_pop_delay);

        String popDelay = PrefUtils.getStringOrDefault(this, key, Integer.toString(getResources().getInteger(R.integer.config_key_preview_linger_timeout)));

        // Uses the same "0" rule as initPopDismissDelay, so the row text and the marked option
        // always agree.
        if (popDelay.equals("0")) {
            radioNo.setImageResource(R.drawable.checkbox_select_delay);
            radioDef.setImageResource(R.drawable.checkbox_unselect);
        } else {
            radioNo.setImageResource(R.drawable.checkbox_unselect);
            radioDef.setImageResource(R.drawable.checkbox_select_delay);
        }
        // Stores "0", updates the row label and closes the dialog.
        delayNo.setOnClickListener(v -> {
            radioNo.setImageResource(R.drawable.checkbox_select_delay);
            radioDef.setImageResource(R.drawable.checkbox_unselect);
            popDismissDelayText.setText("No Delay");
            PrefUtils.putString2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_preview_pop_delay), "0");


            delayDialog.dismiss();
        });
        // Stores the config default as a string, the same value the readers fall back to, so
        // picking Default and never picking anything read alike.
        delayDef.setOnClickListener(v -> {
            radioNo.setImageResource(R.drawable.checkbox_unselect);
            radioDef.setImageResource(R.drawable.checkbox_select_delay);
            popDismissDelayText.setText("Default");
            PrefUtils.putString2(IPhoneAdvancedSettingsActivity.this, getResources().getString(R.string.pref_key_preview_pop_delay), Integer.toString(getResources().getInteger(R.integer.config_key_preview_linger_timeout)));

            delayDialog.dismiss();
        });
        builder.setView(view);
        // delayDialog is assigned before show, so it is already set when either option's click
        // handler runs.
        delayDialog = builder.create();
        delayDialog.show();

    }

    /**
     * Groups the behavior rows; each method looks up its own views, so their order among
     * themselves does not matter.
     */
    public void initBehaviorOptions() {
        initDoubleSpace();
        initPopDismissDelay();
        initLongPressDelay();
        initBigmojiWatermark();
        initTextSticker();
        initCenterCrop();
        initAnimEmoji();
    }

    /**
     * Groups the text and suggestion rows; like the behavior group, each method finds its own
     * views.
     */
    public void initAllOptions() {

        initBlockOffensive();
        initAutoCorrect();
        initShowSugg();
        initPersonalizedSugg();
        initStickerSugg();
        initContactSugg();
        initNextWordSugg();
        initSuggLimit();

    }

    /**
     * Looks up the shared swipe views first, because initSwipeTyping's call to
     * setSwipeOptionsEnabled and the later swipe methods all use these fields.
     */
    public void initViews() {
        enableSwipeLayout = findViewById(R.id.rl_enable_swipe);
        dynamicPreviewLayout = findViewById(R.id.rl_dynamic_preview);
        gestureTrailLayout = findViewById(R.id.rl_show_gesture_trail);
        swipeColorLayout = findViewById(R.id.rl_swipe_color);

        floatingPreviewCheck = findViewById(R.id.cb_dynamic_preview);
        gestureTrailCheck = findViewById(R.id.cb_show_gesture_trail);
        swipeColorView = findViewById(R.id.swipeColorview);
        swipeColorButton = findViewById(R.id.swipe_Color_Btn);
        initSwipeTyping();
        initFloatingPreview();
        initGestureTrail();
        initSwipeColor();

    }

    /**
     * Opens a color picker for the gesture trail. It starts at green rather than the stored color,
     * alpha is turned off, and 50 preset colors are offered; the swipe argument is not read.
     */
    @SuppressLint("ResourceType")
    public void showColorPicker(boolean swipe) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);

        // Presets color1 to color50 are resolved from resources in that order, against this
        // activity's theme.
        dialog.withPresets(ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color1), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color2), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color3), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color4), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color5), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color6), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color7), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color8), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color9), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color10), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color11), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color12), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color13), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color14), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color15), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color16), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color17), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color18), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color19), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color20), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color21), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color22), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color23), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color24), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color25), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color26), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color27), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color28), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color29), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color30), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color31), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color32), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color33), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color34), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color35), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color36), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color37), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color38), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color39), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color40), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color41), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color42), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color43), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color44), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color45), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color46), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color47), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color48), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color49), ContextCompat.getColor(IPhoneAdvancedSettingsActivity.this, R.color.color50));


        // When a color is picked, the swatch is recolored, the color is stored, InputView is
        // updated and the pick counts as a tap toward an interstitial.
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(IPhoneAdvancedSettingsActivity.this, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                GradientDrawable gradientDrawable = (GradientDrawable) swipeColorView.getBackground();
                gradientDrawable.setColor(color);
                // Marks that the swipe color was set from this screen, next to the color value
                // itself.
                PrefUtils.putBoolean2(IPhoneAdvancedSettingsActivity.this, "isSwipeColorExternal", true);
                // Same key that initSwipeColor reads, so the swatch shows this color the next time
                // the screen opens.
                PrefUtils.putInt2(IPhoneAdvancedSettingsActivity.this, "swipeColor", color);
                // Passes the new color straight to InputView, so the keyboard can use it without
                // waiting for the stored preference to be read again.
                InputView.updateSwipeColor(color);
                maybeShowFullAd();

            }
        });
        // Shown through the support fragment manager under the tag "Swipe Color".
        dialog.show(getSupportFragmentManager(), "Swipe Color");
    }

}
