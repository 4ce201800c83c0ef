/*
 * Runs on the UI thread for AdmobFullDirectTask and shows the prefetched interstitial through
 * showAdmobFullDirect, which starts no further load.
 */
package com.zentelin.keyboard.iphonekeyboard;

public class AdmobFullDirectRunnable implements Runnable {
    public final AdmobFullDirectTask directTask;

    public AdmobFullDirectRunnable(AdmobFullDirectTask directTask) {
        this.directTask = directTask;
    }

    @Override
    public void run() {
        directTask.adManager.showAdmobFullDirect(directTask.activity, directTask.context);
    }
}
