/*
 * Full-screen callback that AdmobFullLoadCallback attaches to each interstitial it loads; it keeps
 * AdManager's static load flags and AdConfig.showPlatformEnabled in step with the ad's life,
 * setting it false while the ad shows and true once it is gone, and after a dismissal it starts
 * the next load.
 */
package com.zentelin.keyboard.iphonekeyboard;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import storage.AdConfig;

public class AdmobFullCallback extends FullScreenContentCallback {
    public final AdmobFullLoadCallback loadCallback;

    public AdmobFullCallback(AdmobFullLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdManager.admobFullLoading = false;
        AdManager.admobFullRetryPending = false;
        AdConfig.showPlatformEnabled = true;
        // loadAdmobFull only sends a request while admobFullLoading is false, which is why the
        // flags are cleared before this call.
        loadCallback.adManager.loadAdmobFull(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.admobFullLoading = false;
        AdConfig.showPlatformEnabled = true;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdManager.admobFullLoading = false;
        AdConfig.showPlatformEnabled = false;
    }
}
