/*
 * Opens a full-screen, portrait screen with a guide layout, then shows a VoiceDialogEnable on top
 * of it with animation turned on. The dialog closes on any touch, on cancel, or by itself after
 * 4000 ms, and its dismiss listener finishes the activity. While the activity is started, the
 * shared AdConfig.facebookEnabled flag is forced to false. On destroy it is restored from the
 * "isLoadOnResumeAppOpen" preference.
 */
package com.android.inputmethod.latin.voice_dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;

import storage.AdConfig;

public class VoiceDialogActivity extends Activity {
    VoiceDialogEnable voiceDialog;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_activity_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any exception from the orientation request is swallowed, so the dialog still appears if
        // the request fails.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        // Read here so onDestroy can use it when it restores the shared flag.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        voiceDialog = new VoiceDialogEnable(VoiceDialogActivity.this);
        voiceDialog.setCanceledOnTouchOutside(true);
        voiceDialog.setCancelable(true);
        voiceDialog.setAnimationEnable(true);
        // Every way the dialog closes ends here, so the activity never stays open behind a closed
        // dialog.
        voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VoiceDialogActivity.this.finish();
            }
        });
        voiceDialog.show();
        // The Handler uses the main thread's looper because onCreate runs there; after 4000 ms it
        // calls dismiss, which plays the exit animation first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                voiceDialog.dismiss();
            }
        }, 4000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the preference was never written, the flag goes back to true.
        AdConfig.facebookEnabled = prefs.getBoolean("isLoadOnResumeAppOpen", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the flag stays off while
        // the activity is visible.
        AdConfig.facebookEnabled = false;
    }
}
