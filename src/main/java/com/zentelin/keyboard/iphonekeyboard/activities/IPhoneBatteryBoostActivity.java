/*
 * Runs a battery boost screen: on creation it reads memory info, calls
 * AppProcessKiller.killBackgroundApps, and waits for the boost Lottie animation to end. If the
 * activity is still alive at that point, the three animations are hidden, the result layout is
 * shown and the counter animates up to a random whole number. Reboosting restarts the screen as a
 * new instance so the whole sequence runs again. Back and close both return to
 * KeyboardMainActivity.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCounterTextView;

import java.text.DecimalFormat;

import app.base.BaseActivity2;

import app.util.ActivityTracker;
import app.util.ActivityUtils;
import app.util.AppProcessKiller;
import app.util.MemoryUtils;
import app.util.RandomUtils;

public class IPhoneBatteryBoostActivity extends BaseActivity2 {

    public RelativeLayout postBoostLayout;
    public IPhoneCounterTextView counterView;
    public ImageView reboostButton;
    public LottieAnimationView boostAnimation;
    public LottieAnimationView percentageAnimation;
    public LottieAnimationView waveAnimation;
    public ActivityManager.MemoryInfo memoryInfo;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, KeyboardMainActivity.class);
        // NEW_TASK with CLEAR_TOP brings an existing KeyboardMainActivity forward and clears the
        // activities above it; finish then closes this screen as well.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapped so that an exception from locking the orientation does not stop the rest of the
        // setup.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        setContentView(R.layout.iphone_activity_battery_boost);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();
        counterView = (IPhoneCounterTextView) findViewById(R.id.counter);
        boostAnimation = (LottieAnimationView) findViewById(R.id.boost_animation_view);
        percentageAnimation = findViewById(R.id.percentage);
        waveAnimation = findViewById(R.id.wave);
        // The pattern "0" makes the counter show whole numbers with no decimals.
        counterView.setDecimalFormat(new DecimalFormat("0"));

        reboostButton = findViewById(R.id.iv_reboost);
        postBoostLayout = findViewById(R.id.post_boost_layout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        reboostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and starting a fresh instance reruns onCreate, and with it startBoost,
                // from the beginning.
                finish();
                Intent intent = new Intent(IPhoneBatteryBoostActivity.this, IPhoneBatteryBoostActivity.class);
                startActivity(intent);
            }
        });

        // Runs after all views are bound, because the listener it registers touches them.
        startBoost();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the splash redirect check is swallowed, so resuming continues.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void startBoost() {
        // Stored before background apps are killed; the result screen does not read it.
        memoryInfo = MemoryUtils.getMemoryInfo(this);
        AppProcessKiller.killBackgroundApps(this, null);

        // Once the boost animation ends, show the result with a random counter value
        boostAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            @SuppressLint("WrongConstant")
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animation can end after the activity has closed, so the views are updated
                // only if ActivityUtils reports the activity alive.
                if (ActivityUtils.isActivityAlive(IPhoneBatteryBoostActivity.this)) {
                    postBoostLayout.setVisibility(View.VISIBLE);
                    boostAnimation.setVisibility(View.GONE);
                    percentageAnimation.setVisibility(View.GONE);
                    waveAnimation.setVisibility(View.GONE);
                    // The displayed value comes from RandomUtils with bounds 3 and 12 and the
                    // source from getRandom, not from memoryInfo; animateCount receives 2000 as
                    // its first argument.
                    int toCount = RandomUtils.randomInRange(getRandom(), 3, 12);
                    counterView.animateCount(2000, toCount);
                }
            }
        });
    }
}
