/*
 * Hosts a CustomKeyboardFragment for editing a keyboard theme, with a save button and a back path
 * guarded by a bottom-sheet "quit without saving" dialog. onCreate attaches the fragment, then
 * builds the dialog 400 ms later through showExitDialog; until that runs, exitDialog is null and
 * back presses do nothing. The system back key and the back button only show that dialog. "Yes"
 * dismisses it and runs DelayedSaveExitTask 300 ms later, while "No" rebuilds it. The networks for
 * the dialog's native ad and for the full-screen ads come from default SharedPreferences strings,
 * where "ad-adx" alternates networks using a stored boolean flag.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;

import app.diy.CustomKeyboardFragment;

import app.util.ActivityTracker;

public class IPhoneCustomActivity extends AppCompatActivity {
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    /**
     * Static so other code can check it; it is true from onCreate or onResume until onPause or
     * onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Static reference to the most recently created instance; it is set in onCreate and not
     * cleared by this class.
     */
    public static IPhoneCustomActivity instance;
    public static boolean isFromKeyboard = false;
    public ImageView backButton, saveButton;
    public CustomKeyboardFragment themeFragment;
    /**
     * Static copy of the stored text shadow value, read in onCreate just before the stored value
     * is reset to 0.
     */
    public static float textShadowValue;

    public AdManager adHelper;
    /**
     * Builder for the exit dialog. It is null until the delayed build in onCreate runs, and is
     * reset to null if that build fails.
     */
    public CFAlertDialog.Builder exitDialog = null;

    @Override
    public void onBackPressed() {
        // Does not call super, so a back press never closes the activity directly; it only shows
        // the exit dialog.
        dismissExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 1 requests portrait orientation; any failure here is ignored.
            setRequestedOrientation(1);
        } catch (Exception e) {
        }
        setContentView(R.layout.iphone_activity_custom);
        instance = this;
        isActive = true;

        try {
            // Static; it stays false when the extra is absent.
            isFromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }
        backButton = findViewById(R.id.iv_custom_back);
        saveButton = findViewById(R.id.iv_custom_save);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Schedules the full-screen ad, shows it, then asks the fragment to finish; any
                // exception is swallowed.
                try {
                    triggerThemeFullAd(IPhoneCustomActivity.this);
                    triggerSaveAd(IPhoneCustomActivity.this);
                    themeFragment.finishWithResult();
                } catch (Exception e) {
                }
            }
        });
        if (themeFragment == null) {
            themeFragment = new CustomKeyboardFragment(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, themeFragment).commit();
        // Copies the saved shadow value into the static field, then stores 0, so the next launch
        // starts from 0 unless something writes the value again.
        textShadowValue = PrefUtils.getFloat2(getApplicationContext(), "text_shadow_value", 0f);
        PrefUtils.putFloat2(getApplicationContext(), "text_shadow_value", 0f);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // prefs and adHelper must exist before the delayed dialog build runs, because loadBannerAd
        // reads both.
        adHelper = new AdManager(getApplicationContext());
        // Build the exit dialog ahead of time so a back press can show it directly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                triggerExitDialog(IPhoneCustomActivity.this);
            }
        }, 400L);
    }

    /**
     * These static forwarders let runnables, such as DelayedSaveExitTask and the delayed dialog
     * build, call the instance methods.
     */
    public static void triggerThemeFullAd(IPhoneCustomActivity activity) {
        activity.showThemeFullAd();
    }

    public static void triggerSaveAd(IPhoneCustomActivity activity) {
        activity.showSaveAd();
    }

    public static void triggerExitDialog(IPhoneCustomActivity activity) {
        activity.showExitDialog();
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the fragment to finish with the keyboard. If that throws, the activity finishes itself
     * instead; with no fragment, nothing happens.
     */
    public void finishThemeEditing() {
        try {
            if (themeFragment != null) {
                themeFragment.finishWithKeyboard();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Only builds the dialog. It inflates a header, loads a native ad into the header's container,
     * and keeps the configured builder in exitDialog for dismissExitDialog to show.
     * setCancelable(false) means only the two buttons close the dialog. On any exception
     * exitDialog is reset to null, so later back presses do nothing.
     */
    public final void showExitDialog() {
        View header = View.inflate(getApplicationContext(), R.layout.iphone_exit_header, null);
        loadBannerAd(header.findViewById(R.id.ad_container));
        try {
            (exitDialog = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setHeaderView(header)
                    .setTitle("Quit without saving.")
                    .setMessage("Do you want to discard your created theme?")
                    .setCancelable(false)
                    .addButton("Yes", -1, getResources().getColor(R.color.yellow_clr),
                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialog, which) -> onSaveConfirmed(dialog, which))
                    .addButton("No", -1, getResources().getColor(R.color.green_clr),
                            CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialog, which) -> onDiscardConfirmed(dialog, which)))
                    .create();

        } catch (Exception e) {
            exitDialog = null;
        }
    }

    /**
     * "Yes" handler: closes the dialog at once, then after 300 ms DelayedSaveExitTask runs the ad
     * steps and finishThemeEditing.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        new Handler().postDelayed(new DelayedSaveExitTask(this, dialog), 300L);
    }

    /**
     * "No" handler: closes the dialog and builds a fresh one. The rebuild loads a new native ad
     * and, in "ad-adx" mode, flips the alternation flag.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Rebuild the dialog for the next back press.
        showExitDialog();
    }

    /**
     * Shows the prebuilt exit dialog if it exists. If showing throws, it falls back to
     * finishThemeEditing so the user can still leave.
     */
    public final void dismissExitDialog() {
        try {
            if (exitDialog != null) {
                exitDialog.show();
            }
        } catch (Exception e) {
            finishThemeEditing();
        }
    }


    /**
     * Picks the native ad network from "LEDDiyBackNative" (default "admob"). "admob" or "adx"
     * loads that network, "ad-adx" alternates between them, and any other value hides the
     * container. Example: with the flag false it loads AdMob and stores true, so the next call
     * loads Adx and stores false.
     */
    public final void loadBannerAd(RelativeLayout container) {
        if (prefs.getString("LEDDiyBackNative", "admob").equals("admob")) {
            adHelper.loadAdmobNative(getApplicationContext(), this, container, false);
        } else if (prefs.getString("LEDDiyBackNative", "admob").equals("adx")) {
            adHelper.loadAdxNative(getApplicationContext(), this, container, false);
        } else if (prefs.getString("LEDDiyBackNative", "admob").equals("ad-adx")) {
            // Alternate between the two networks on each call.
            if (prefs.getBoolean("LEDDiyBackNativeAds", false)) {
                adHelper.loadAdxNative(getApplicationContext(), this, container, false);
                prefsEditor.putBoolean("LEDDiyBackNativeAds", false);
            } else {
                adHelper.loadAdmobNative(getApplicationContext(), this, container, false);
                prefsEditor.putBoolean("LEDDiyBackNativeAds", true);
            }
            // commit writes the flag to storage before returning, so the next call reads the new
            // value.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Schedules full-screen ads according to "LEDDiyThemeFull" (default "none"). "admob" or "adx"
     * schedules that network. "ad-adx" schedules both, so either one is ready when showSaveAd
     * alternates. Any other value schedules nothing.
     */
    public final void showThemeFullAd() {
        if (prefs.getString("LEDDiyThemeFull", "none").equals("admob")) {
            adHelper.scheduleAdmobFull(this, this);
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("adx")
                || prefs.getString("LEDDiyThemeFull", "none").equals("ad-adx")) {
            if (prefs.getString("LEDDiyThemeFull", "none").equals("ad-adx")) {
                adHelper.scheduleAdmobFull(this, this);
            }
            adHelper.scheduleAdxFull(this, this);
        }
    }

    /**
     * Shows the scheduled full-screen ad for the same preference. In "ad-adx" mode the flag
     * defaults to true, so the first call shows AdMob and stores false, and the next call shows
     * Adx and stores true.
     */
    public final void showSaveAd() {
        if (prefs.getString("LEDDiyThemeFull", "none").equals("admob")) {
            adHelper.postAdmobFullShow();
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("adx")) {
            adHelper.postAdxFullShow();
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("ad-adx")) {
            // Alternate between the two networks on each call.
            if (prefs.getBoolean("LEDDiyThemeFullAds", true)) {
                prefsEditor.putBoolean("LEDDiyThemeFullAds", false);
                adHelper.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("LEDDiyThemeFullAds", true);
                adHelper.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
}
