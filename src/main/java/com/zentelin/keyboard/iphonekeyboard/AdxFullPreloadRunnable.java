/*
 * Runs on the UI thread for AdxFullPreloadTask and shows the ad through showAdxFullPreloaded,
 * which does not check canShowAds.
 */
package com.zentelin.keyboard.iphonekeyboard;

public class AdxFullPreloadRunnable implements Runnable {
    public final AdxFullPreloadTask preloadTask;

    public AdxFullPreloadRunnable(AdxFullPreloadTask preloadTask) {
        this.preloadTask = preloadTask;
    }

    @Override
    public void run() {
        preloadTask.adManager.showAdxFullPreloaded(preloadTask.activity, preloadTask.context);
    }
}
