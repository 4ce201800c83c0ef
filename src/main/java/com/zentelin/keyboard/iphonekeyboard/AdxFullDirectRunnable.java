/*
 * Runs on the UI thread for AdxFullDirectTask and shows the prefetched Adx interstitial through
 * showAdxFull, which starts no further load.
 */
package com.zentelin.keyboard.iphonekeyboard;

public class AdxFullDirectRunnable implements Runnable {
    public final AdxFullDirectTask directTask;

    public AdxFullDirectRunnable(AdxFullDirectTask directTask) {
        this.directTask = directTask;
    }

    @Override
    public void run() {
        directTask.adManager.showAdxFull(directTask.activity, directTask.context);
    }
}
