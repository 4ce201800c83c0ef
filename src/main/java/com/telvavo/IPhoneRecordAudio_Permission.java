/*
 * Screen that obtains RECORD_AUDIO and then closes itself. onCreate hands the prompt to
 * PermissionHelper.requestPermission with a callback that finishes on grant or dismissal. A second
 * path, checkOrRequestPermission together with onRequestPermissionsResult, uses REQUEST_CODE
 * directly: it requests only when the permission is not held, then re-checks when the result
 * arrives and closes either way. onDestroy dismisses permissionDialog when it is set.
 */
package com.telvavo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentelin.keyboard.iphonekeyboard.R;

public class IPhoneRecordAudio_Permission extends Activity {

    public AlertDialog permissionDialog;
    /**
     * Results with any other request code reach only the superclass handler.
     */
    public static final int REQUEST_CODE = 100;
    public String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * If the permission is already held, the screen closes without prompting.
     */
    public final void checkOrRequestPermission() {
        if (ContextCompat.checkSelfPermission(IPhoneRecordAudio_Permission.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(IPhoneRecordAudio_Permission.this, permissions, REQUEST_CODE);
        } else {
            closeActivity();
        }
    }

    /**
     * Close activity method.
     */
    public final void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 26 leaves orientation unspecified, while every other level is locked to portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.iphone_activity_permission_record_audio);

        // Both onGranted and onDismiss finish the activity, so it closes whichever of the two the
        // helper reports. onResult does nothing.
        PermissionHelper.requestPermission(1, this, new PermissionHelper.PermissionCallback2() {
            @Override
            public void onResult(boolean isGranted) {

            }

            @Override
            public void onGranted() {
                finish();
            }

            @Override
            public void onDismiss() {
                finish();
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only when one was assigned, so that it does not outlive the
        // window.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // The outcome is read from the live permission state rather than grantResults. A
            // cancelled request with empty arrays therefore takes the denied branch unless the
            // permission is already held.
            if (ContextCompat.checkSelfPermission(IPhoneRecordAudio_Permission.this, this.permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                closeActivity();
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]);
                closeActivity();
                // The literal 1 equals Toast.LENGTH_LONG, and the WrongConstant suppression on the
                // method covers passing it.
                Toast.makeText(getBaseContext(), "Unable to get Permission", 1).show();
            }
        }
    }
}
