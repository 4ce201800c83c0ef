/*
 * Permission gate screen. Its button requests storage access, or image-media access on API 33 and
 * above, through the Permissions library. Once access is granted, it routes to the tutorial if it
 * is unfinished, to IPhoneCopyDataActivity if the copied data is missing, and otherwise to the
 * user-theme or main keyboard screen. The same routing exists in both onGranted and
 * onRequestPermissionsResult, so a change to one should be made in the other. onStart clears
 * AdConfig.facebookEnabled while this screen is active, and onDestroy restores it from a
 * preference.
 */
package com.lorvilin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.quataro.QuataRoActivity;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import storage.AdConfig;
import storage.ThemePaths;

import permissions.dispatcher.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

public class TelvaVoActivity extends AppCompatActivity {

    int permission_request_code = 23;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iphone_activity_permission);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());

        findViewById(R.id.btn_grant_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermissions();
            }
        });

        findViewById(R.id.txt_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TelvaVoActivity.this, IPhonePrivacyPolicyActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes onStart by restoring the flag from "isLoadOnResumeAppOpen", which defaults to
        // true.
        AdConfig.facebookEnabled = prefs.getBoolean("isLoadOnResumeAppOpen", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Routes only when verifyPermissions accepts grantResults; otherwise the user stays here
        // and can tap the button again.
        if (PermissionUtils.verifyPermissions(grantResults)) {

            Intent intent;

            if (!prefs.getBoolean("isTutorialDone", false)) {
                intent = new Intent(TelvaVoActivity.this, QuataRoActivity.class);
            } else {

                // Holds the file name of the first bundled font, used as a marker that the asset
                // copy already happened. If listing throws, it keeps its initial value.
                String str = "";

                try {
                    String[] fontAssets = getAssets().list("TextStickerFonts");
                    // getName strips any directory part. For example, if the first asset is
                    // "a.ttf", the check below looks for getTextStkFontPath()/a.ttf.
                    str = new File(fontAssets[0]).getName();
                } catch (Exception ignored) {
                }

                // The copy screen is chosen when the font marker is missing, the sticker path is
                // null, or the sticker directory does not exist. The null test comes before new
                // File, so the || short-circuit avoids passing null.
                if (!(new File(ThemePaths.getTextStkFontPath(), str).exists()) || ThemePaths.getStkCustomPath() == null || !(new File(ThemePaths.getStkCustomPath()).exists()))
                    intent = new Intent(TelvaVoActivity.this, IPhoneCopyDataActivity.class);
                else {
                    if (prefs.getBoolean("IsShowPhotoSetOption", false) &&
                            !ThemePaths.isSkipUserTheme() && ThemePaths.isUserThemeAbsent()) {
                        intent = new Intent(TelvaVoActivity.this, IPhoneUserThemeActivity.class);
                    } else {
                        intent = new Intent(TelvaVoActivity.this, KeyboardMainActivity.class);
                    }
                }
            }

            startActivity(intent);
            // Finishes immediately so Back from the next screen does not return to this gate.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared on every start, so the flag stays off while this screen is in front.
        AdConfig.facebookEnabled = false;
    }

    private void requestStoragePermissions() {

        // Below API 33, both legacy external storage permissions are requested. From API 33, the
        // array is replaced by READ_MEDIA_IMAGES alone.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",};

        if (Build.VERSION.SDK_INT >= 33) {
            perms = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        }

        // The two nulls are the optional rationale and options arguments, so the library uses its
        // defaults.
        Permissions.check(
                TelvaVoActivity.this,
                perms,
                null,
                null,
                new PermissionHandler() {

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        // Denial does nothing beyond the default handler, leaving the user on this
                        // screen.
                        super.onDenied(context, deniedPermissions);
                    }

                    @Override
                    public void onGranted() {
                        // Same routing as onRequestPermissionsResult.
                        Intent intent;

                        if (!prefs.getBoolean("isTutorialDone", false)) {
                            intent = new Intent(TelvaVoActivity.this, QuataRoActivity.class);
                        } else {

                            String str = "";

                            try {
                                String[] fontAssets = getAssets().list("TextStickerFonts");
                                str = new File(fontAssets[0]).getName();
                            } catch (Exception ignored) {
                            }

                            if (!(new File(ThemePaths.getTextStkFontPath(), str).exists()) || ThemePaths.getStkCustomPath() == null || !(new File(ThemePaths.getStkCustomPath()).exists()))
                                intent = new Intent(TelvaVoActivity.this, IPhoneCopyDataActivity.class);
                            else {
                                if (prefs.getBoolean("IsShowPhotoSetOption", false) &&
                                        !ThemePaths.isSkipUserTheme() && ThemePaths.isUserThemeAbsent()) {
                                    intent = new Intent(TelvaVoActivity.this, IPhoneUserThemeActivity.class);
                                } else {
                                    intent = new Intent(TelvaVoActivity.this, KeyboardMainActivity.class);
                                }
                            }
                        }

                        startActivity(intent);

                        // Unlike onRequestPermissionsResult, this path closes the screen one
                        // second after starting the next one rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                });
    }
}
