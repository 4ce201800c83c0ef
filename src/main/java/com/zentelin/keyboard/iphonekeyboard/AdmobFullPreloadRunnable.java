/*
 * Runs on the UI thread for AdmobFullPreloadTask and shows the preloaded interstitial through
 * showAdmobFull, which also restarts loading if the last load failed.
 */
package com.zentelin.keyboard.iphonekeyboard;

public class AdmobFullPreloadRunnable implements Runnable {
    public final AdmobFullPreloadTask preloadTask;

    public AdmobFullPreloadRunnable(AdmobFullPreloadTask preloadTask) {
        this.preloadTask = preloadTask;
    }

    @Override
    public void run() {
        preloadTask.adManager.showAdmobFull(preloadTask.activity, preloadTask.context);
    }
}
