/*
 * Full-screen callback that AdxFullLoadCallback attaches to each Adx interstitial; it clears
 * AdManager's Adx load flags and sets AdConfig.showPlatformEnabled false while the ad shows and
 * true once it is gone, and after a dismissal it starts the next load.
 */
package com.zentelin.keyboard.iphonekeyboard;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import storage.AdConfig;

public class AdxFullCallback extends FullScreenContentCallback {
    public final AdxFullLoadCallback loadCallback;

    public AdxFullCallback(AdxFullLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdManager.adxFullLoading = false;
        AdManager.adxFullRetryPending = false;
        AdConfig.showPlatformEnabled = true;
        // loadAdxFull skips the request while adxFullLoading is true, so both flags are cleared
        // before this reload.
        loadCallback.adManager.loadAdxFull(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.adxFullLoading = false;
        AdConfig.showPlatformEnabled = true;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdManager.adxFullLoading = false;
        AdConfig.showPlatformEnabled = false;
    }
}
