/*
 * Runnable that scheduleAdxFull builds when preloading is on; postAdxFullShow posts it, and it
 * moves to the activity's UI thread to show the ad kept by loadAdxFull.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.app.Activity;
import android.content.Context;

public class AdxFullPreloadTask implements Runnable {
    public final AdManager adManager;
    public final Activity activity;
    public final Context context;

    public AdxFullPreloadTask(AdManager adManager, Activity activity, Context context) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AdxFullPreloadRunnable(this));
    }
}
