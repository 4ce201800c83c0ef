/*
 * Stand-in for the nabinbhandari Android-Permissions library (not served; the first commit holds
 * only its generated c_2). Permissions already held go to onGranted at once; the others are asked
 * for from the calling activity, whose onRequestPermissionsResult receives the answer.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permission Denied.", Toast.LENGTH_SHORT).show();
    }
}
