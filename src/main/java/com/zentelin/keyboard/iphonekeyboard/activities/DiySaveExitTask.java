/*
 * Runnable that calls the given IPhoneDiyActivity's callLoadThemeFullAd, callShowThemeFullAd and
 * finishEditing in that order, then dismisses the dialog it was built with.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.DialogInterface;

public class DiySaveExitTask implements Runnable {
    private final IPhoneDiyActivity context;
    private final DialogInterface dialog;

    public DiySaveExitTask(IPhoneDiyActivity ctx, DialogInterface dlg) {
        context = ctx;
        dialog = dlg;
    }

    @Override
    public void run() {
        context.callLoadThemeFullAd(context);
        context.callShowThemeFullAd(context);
        context.finishEditing();
        dialog.dismiss();
    }
}
