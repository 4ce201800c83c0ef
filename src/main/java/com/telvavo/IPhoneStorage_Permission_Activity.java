/*
 * Screen that obtains WRITE_EXTERNAL_STORAGE and then closes itself. onCreate passes the request
 * to PermissionHelper.requestPermission, whose callback finishes on grant or dismissal. A separate
 * path, checkOrRequestPermission paired with onRequestPermissionsResult, asks the system directly
 * under REQUEST_CODE only when the permission is missing, re-checks once the answer comes back and
 * closes in both cases. onDestroy dismisses permissionDialog if one exists.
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

public class IPhoneStorage_Permission_Activity extends Activity {

    public AlertDialog permissionDialog;
    /**
     * onRequestPermissionsResult acts only on this code, and any other code just reaches the
     * superclass.
     */
    public static final int REQUEST_CODE = 100;
    public String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * When the permission is already granted, the screen closes straight away without a system
     * prompt.
     */
    public final void checkOrRequestPermission() {
        if (ContextCompat.checkSelfPermission(IPhoneStorage_Permission_Activity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(IPhoneStorage_Permission_Activity.this, permissions, REQUEST_CODE);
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

        // Only API 26 gets an unspecified orientation, and all other levels are fixed to portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.iphone_activity_permission_storage);

        // onGranted and onDismiss both call finish, so the screen closes on either report from the
        // helper, while onResult is left empty.
        PermissionHelper.requestPermission(0, this, new PermissionHelper.PermissionCallback2() {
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
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check avoids dismissing a null dialog, and dismissing one prevents it from staying
        // attached after the window is gone.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // The decision comes from checkSelfPermission rather than grantResults, so an
            // interrupted request with empty results counts as denied unless the permission is
            // held.
            if (ContextCompat.checkSelfPermission(IPhoneStorage_Permission_Activity.this, this.permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                closeActivity();
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]);
                closeActivity();
                // 1 is the value of Toast.LENGTH_LONG, and the method's WrongConstant suppression
                // allows the raw literal.
                Toast.makeText(getBaseContext(), "Unable to get Permission", 1).show();
            }
        }
    }
}
