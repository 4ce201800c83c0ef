/*
 * Hosts a crop screen. onCreate reads the launching intent's extras into fields, wires the back
 * and Done buttons, and adds a CropFragment to the container only on a fresh start. Done passes
 * that fragment to CropFragmentPermissionsDispatcher.cropImage. applyCroppedImage takes the output
 * Uri and sends it either to the user theme screen or to the DIY screen, chosen by the
 * isFromUserTheme extra, then finishes. imageUri, fromFile and prefsEditor are static, so they
 * keep the values from the most recently created instance.
 */
package com.isseiaoki.simplecropview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;

import app.diy.DiyBackgroundFragment;
import app.diy.GifBackgroundFragment;
import storage.ThemePaths;

public class CropActivity extends AppCompatActivity {

    // true when opened from the user theme screen
    public boolean fromUserTheme;
    public SharedPreferences prefs;
    /**
     * Static and assigned in onCreate, so it stays null until an instance has been created.
     */
    public static SharedPreferences.Editor prefsEditor;

    // back button
    public ImageView backButton;
    // "image_uri" extra
    public static String imageUri;
    // "fromFile" extra
    public static String fromFile = null;

    /**
     * Routes the toolbar's up action through the same back handling that the back ImageView uses.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds an explicit intent with no extras; onCreate reads "fromFile" and "isFromUserTheme"
     * through getExtras(), so callers add extras before starting.
     */
    public static Intent createIntent(@NonNull final Activity activity) {
        final Intent intent = new Intent(activity, CropActivity.class);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 26 leaves the orientation unspecified; every other level locks the screen to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.iphone_activity_crop);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // getStringExtra yields null when the key is absent.
        imageUri = getIntent().getStringExtra("image_uri");
        fromFile = getIntent().getExtras().getString("fromFile", null);
        fromUserTheme = getIntent().getExtras().getBoolean("isFromUserTheme", false);

        backButton = (ImageView) findViewById(R.id.iv_crop_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second CropFragment.
        if (savedInstanceState == null) {
            final CropFragment fragment = CropFragment.newInstance();

            final FragmentManager fragmentManager = getSupportFragmentManager();
            // The Done handler looks the fragment up by this same container id, so the two ids
            // must match.
            fragmentManager.beginTransaction().add(me.jfenn.colorpickerdialog.R.id.container, fragment).commit();

        }

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done calls the fragment's cropImage without any permission check.
                CropFragmentPermissionsDispatcher.cropImage((CropFragment) getSupportFragmentManager().findFragmentById(me.jfenn.colorpickerdialog.R.id.container));
            }

        });

    }

    // Applies the cropped image to the calling screen and closes this activity
    public void applyCroppedImage(final Uri outputUri){
        // A false flag (also the default when the extra is missing) sends the result to the DIY
        // screen.
        if(fromUserTheme) {

            // Relies on the static instance being set, meaning the user theme screen must already
            // exist.
            IPhoneUserThemeActivity.instance.cropImage(outputUri);
            IPhoneUserThemeActivity.putBoolPref("bg_select", true);
            IPhoneUserThemeActivity.putIntPref("blur_progress", 0);
            IPhoneUserThemeActivity.putIntPref("blur_progress_per", 0);
        } else {

            // The DIY branch resets blur to 0, clears the GIF selection and the temporary names,
            // and marks a background as selected.
            ThemePaths.skinsEnabled = false;
            IPhoneDiyActivity.instance.populateColorItems();
            IPhoneDiyActivity.instance.cropImage(outputUri);
            IPhoneDiyActivity.saveBoolean("bg_select", true);
            IPhoneDiyActivity.saveInt("blur_progress", 0);
            IPhoneDiyActivity.saveInt("blur_progress_per", 0);
            IPhoneDiyActivity.saveBoolean("gif_select", false);
            IPhoneDiyActivity.instance.putPreference("bg_name_tmp", "");
            IPhoneDiyActivity.instance.putPreference("gif_name_tmp", "");

            try {
                // Each adapter is null-checked because its fragment may never have been created,
                // and any exception is swallowed so finish still runs.
                if (DiyBackgroundFragment.adapter != null) {
                    DiyBackgroundFragment.adapter.notifyDataSetChanged();
                }
                if (GifBackgroundFragment.gifAdapter != null) {
                    GifBackgroundFragment.gifAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignore){

            }

        }
        // Runs in both branches, closing the crop screen once the result has been handed over.
        finish();
    }

}
