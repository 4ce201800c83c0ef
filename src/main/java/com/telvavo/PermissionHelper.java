/*
 * Links a permission request made from any context to its answer through the static pending map,
 * keyed by request code. requestPermissions filters out the permissions already held. If none
 * remain, it answers at once. Otherwise it stores the callback, then starts PermissionActivity
 * with the missing names and the code. The activity asks the system, takes the callback back out
 * by its code, finishes itself and reports the answer. request and requestPermission are the same
 * call under other names.
 */
package com.telvavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions from any context and reports the answer to a callback. Permissions
 * already held are reported at once; the rest are asked for by a transparent {@link
 * PermissionActivity}, which finishes as soon as the user answers.
 */
public class PermissionHelper {

    /**
     * Callback order is onGranted then onResult(true) when all are granted, or onDenied, then
     * onDismiss for a PermissionCallback2, then onResult(false).
     */
    public interface PermissionCallback {
        void onGranted();

        /** Called after every answer, granted or not. */
        default void onResult(boolean isGranted) {
        }

        /** permanentlyDenied: the user chose not to be asked again. */
        default void onDenied(boolean permanentlyDenied) {
        }
    }

    /** Also told when the request ends without every permission granted. */
    public interface PermissionCallback2 extends PermissionCallback {
        void onDismiss();
    }

    /**
     * Extras that carry the missing permissions and the request code to PermissionActivity.
     */
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST_CODE = "request_code";
    /**
     * Holds only in memory for the life of the process. A second request with the same code while
     * one waits replaces the first callback, which then hears nothing. An entry is removed as soon
     * as its answer arrives.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    /**
     * When everything is already held, no activity starts and the callback runs synchronously
     * before this returns; onDenied is never called on this path.
     */
    public static void requestPermissions(int requestCode, Context context, PermissionCallback callback, String[] permissions) {
        String[] missing = missingPermissions(context, permissions);
        if (missing.length == 0) {
            callback.onGranted();
            callback.onResult(true);
            return;
        }
        // Stored before the activity starts, so the callback is in place when the answer arrives.
        pending.put(requestCode, callback);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, missing)
                .putExtra(EXTRA_REQUEST_CODE, requestCode);
        // Android requires a new task when an activity is started from a context that is not an
        // activity, such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void request(int requestCode, Context context, PermissionCallback callback, String[] permissions) {
        requestPermissions(requestCode, context, callback, permissions);
    }

    public static void requestPermission(int requestCode, Context context, PermissionCallback callback, String[] permissions) {
        requestPermissions(requestCode, context, callback, permissions);
    }

    /**
     * The permissions not held yet. From Android 13 on, shared storage is not guarded by the
     * storage permissions any more, so they count as held (as MyKeyboardApplication treats them).
     */
    static String[] missingPermissions(Context context, String[] permissions) {
        // Example: on Android 13 with READ_EXTERNAL_STORAGE and CAMERA asked and only CAMERA not
        // granted, this returns just CAMERA; on Android 12 a missing storage permission is
        // returned too.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean storage = permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")
                    || permission.equals("android.permission.READ_EXTERNAL_STORAGE");
            if (storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) continue;
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Shows the system permission dialog and hands the answer to the waiting callback. */
    public static class PermissionActivity extends Activity {
        private int requestCode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The code is kept in a field because the answer is matched to its callback by this
            // value, not by the code the system reports.
            requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
            // When the activity is recreated, as on rotation, the request already on screen is not
            // asked a second time.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(code, permissions, grantResults);
            // Taking the callback out of the map means it gets at most one answer.
            PermissionCallback callback = pending.get(requestCode);
            pending.remove(requestCode);
            // finish() comes first, so the transparent screen closes whether or not a callback is
            // waiting, for example after the process was recreated.
            finish();
            if (callback == null) return;
            // An empty result, as when the request is interrupted, counts as not granted with
            // permanentlyDenied false.
            boolean granted = grantResults.length > 0;
            boolean permanentlyDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    // After a denial, a false rationale answer means the user chose not to be
                    // asked again. Example: CAMERA granted and STORAGE denied that way gives
                    // granted false and permanentlyDenied true.
                    permanentlyDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                }
            }
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied(permanentlyDenied);
                if (callback instanceof PermissionCallback2) {
                    ((PermissionCallback2) callback).onDismiss();
                }
            }
            // Comes last in both branches, after onGranted or after onDenied and onDismiss.
            callback.onResult(granted);
        }
    }
}
