/*
 * Runs a one-shot memory boost screen. On creation it records available memory, calls the
 * background-app killer, and waits for the Lottie boost animation to finish. When the animation
 * ends and the activity is still alive, it swaps the animation for the result layout. That layout
 * shows current available and total memory, with a counter animated to the change in available
 * memory since the snapshot. The close button returns to KeyboardMainActivity, and the reboost
 * button finishes this instance and launches a fresh one, which takes a new snapshot.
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
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCounterTextView;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;

import java.text.DecimalFormat;

import app.base.BaseActivity2;

import app.util.ActivityTracker;
import app.util.ActivityUtils;
import app.util.AppProcessKiller;
import app.util.MemoryUtils;

public class IPhoneRamBoostActivity extends BaseActivity2 {

    public RelativeLayout postBoostLayout;
    public LottieAnimationView boostAnimationView;
    public IPhoneCustomTextViewMainTitle totalRamTitle;
    public TextView availableRamText;
    public IPhoneCounterTextView releasedRamCounter;
    /**
     * Available-memory reading taken before the killer runs; when it is null the released-amount
     * counter is hidden instead of animated.
     */
    public ActivityManager.MemoryInfo initialMemoryInfo;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    @Override
    public void onBackPressed() {
        // Back and the close button both leave to KeyboardMainActivity; CLEAR_TOP drops activities
        // above an existing instance of it, and finish removes this screen from the stack.
        Intent intent = new Intent(this, KeyboardMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to lock orientation is swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.iphone_activity_ram_boost);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        boostAnimationView = findViewById(R.id.boost_animation_view);
        postBoostLayout = findViewById(R.id.post_boost_layout);
        releasedRamCounter = findViewById(R.id.released_ram_text_view);
        availableRamText = findViewById(R.id.available_ram_text_view);
        totalRamTitle = findViewById(R.id.total_ram_text_view);
        // The counter shows two fixed decimals, so a formatted value of 1.5 appears as 1.50
        // followed by the unit suffix set after the boost.
        releasedRamCounter.setDecimalFormat(new DecimalFormat("0.00"));

        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.iv_reboost)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing and relaunching runs onCreate again, so the snapshot, the kill call
                // and a new animation listener all happen afresh.
                finish();
                Intent intent = new Intent(IPhoneRamBoostActivity.this, IPhoneRamBoostActivity.class);
                startActivity(intent);
            }
        });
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
            // Runs on every resume; any exception from the redirect check is ignored so resuming
            // never fails on it.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void startBoost() {
        // The snapshot is taken before killBackgroundApps so the later difference covers memory
        // that changed from before that call until the animation ends.
        initialMemoryInfo = MemoryUtils.getMemoryInfo(this);
        AppProcessKiller.killBackgroundApps(this, null);
        // Results are filled in only from this end callback; nothing here starts the animation
        // itself.
        boostAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            @SuppressLint("WrongConstant")
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animation can end after the activity has finished, so views are touched only
                // while it is still alive.
                if (ActivityUtils.isActivityAlive(IPhoneRamBoostActivity.this)) {
                    postBoostLayout.setVisibility(View.VISIBLE);
                    boostAnimationView.setVisibility(View.GONE);

                    // Update available and total RAM
                    ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(IPhoneRamBoostActivity.this);
                    if (memoryInfo != null) {
                        String availableRam = MemoryUtils.formatSize(memoryInfo.availMem).format2(" ");
                        String totalRam = MemoryUtils.formatSize(memoryInfo.totalMem).format2(" ");
                        availableRamText.setText(availableRam);
                        totalRamTitle.setText(totalRam);
                        if (initialMemoryInfo != null) {
                            // Byte difference in available memory, formatted into a value and a
                            // unit; Math.abs keeps the counter target non-negative whichever way
                            // available memory moved, and the suffix takes the same unit.
                            MemoryUtils.FileSize formatSize = MemoryUtils.formatSize(memoryInfo.availMem - initialMemoryInfo.availMem);
                            float releasedAmount = Math.abs((float) formatSize.value);
                            releasedRamCounter.setSuffix(" " + formatSize.unit);
                            // Counts from 0 up to the released amount over 2000 ms.
                            releasedRamCounter.animateCount(2000L, 0.0f, releasedAmount);
                        } else {
                            releasedRamCounter.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a current memory reading, all three memory figures are hidden.
                        availableRamText.setVisibility(View.GONE);
                        totalRamTitle.setVisibility(View.GONE);
                        releasedRamCounter.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
