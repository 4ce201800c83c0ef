package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.DialogInterface;

/**
 * Runs the activity's beforeDialogDismiss hook before dismissing, while the dialog is still open.
 */
public class ThemeDismisser implements Runnable {
    public final IPhoneUserThemeActivity activity;
    public final DialogInterface dialog;

    public ThemeDismisser(IPhoneUserThemeActivity activity, DialogInterface dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.activity.beforeDialogDismiss();
        this.dialog.dismiss();
    }
}
