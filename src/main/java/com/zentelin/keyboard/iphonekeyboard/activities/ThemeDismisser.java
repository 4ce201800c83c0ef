package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.DialogInterface;

/**
 * Leaves the editor for the home screen after the quit prompt, then dismisses the dialog.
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
        this.activity.openKeyboardMain();
        this.dialog.dismiss();
    }
}
