/*
 * Shows the user's custom themes in a CustomThemeFragment. A create button asks the fragment's
 * adapter to create a new theme, and a back button is routed through onBackPressed. When the
 * activity is launched with the "isFromKb" extra, leaving it first reopens KeyboardMainActivity.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zentelin.keyboard.iphonekeyboard.R;

import app.diy.CustomThemeFragment;

import app.util.ActivityTracker;

public class IPhoneDiySimpleThemeListActivity extends AppCompatActivity {

    public ImageView backButton, createButton;
    public Boolean isFromKeyboard = false;
    public CustomThemeFragment themeListFragment;

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing KeyboardMainActivity forward and removes the
        // activities above it; this activity finishes in either case.
        if (isFromKeyboard) {
            Intent myIntent = new Intent(IPhoneDiySimpleThemeListActivity.this, KeyboardMainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
        finish();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API level 26 the orientation is left unspecified (-1); on every other level it is
        // locked to portrait (1).
        setRequestedOrientation(Build.VERSION.SDK_INT == 26 ? -1 : 1);
        setContentView(R.layout.iphone_activity_diytheme_simple);
        try {
            // A missing extra or any exception leaves the flag false.
            isFromKeyboard = Boolean.valueOf(getIntent().getBooleanExtra("isFromKb", false));
        } catch (Exception e) {
            isFromKeyboard = false;
        }
        backButton = findViewById(R.id.ivback);
        createButton = findViewById(R.id.iv_create_simple);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Relies on the fragment having built its adapter by the time the button is
                // tapped.
                themeListFragment.adapter.createCustomTheme();
            }
        });
        themeListFragment = new CustomThemeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, themeListFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }
}
