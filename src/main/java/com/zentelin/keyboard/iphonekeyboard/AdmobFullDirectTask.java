/*
 * Runnable that scheduleAdmobFull builds when preloading is off; when postAdmobFullShow runs it,
 * it moves to the activity's UI thread to show the prefetched interstitial without reloading.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.app.Activity;
import android.content.Context;

public class AdmobFullDirectTask implements Runnable {
    public final AdManager adManager;
    public final Activity activity;
    public final Context context;

    public AdmobFullDirectTask(AdManager adManager, Activity activity, Context context) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AdmobFullDirectRunnable(this));
    }
}
