/*
 * Runnable for the exit dialog's "Yes" choice. It schedules and shows the full-screen ad through
 * the activity, finishes theme editing, then dismisses the given dialog.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.DialogInterface;

public class DelayedSaveExitTask implements Runnable {

    private final IPhoneCustomActivity activity;
    private final DialogInterface dialog;

    public DelayedSaveExitTask(IPhoneCustomActivity activity, DialogInterface dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        activity.triggerThemeFullAd(activity);
        activity.triggerSaveAd(activity);
        activity.finishThemeEditing();
        dialog.dismiss();
    }
}
