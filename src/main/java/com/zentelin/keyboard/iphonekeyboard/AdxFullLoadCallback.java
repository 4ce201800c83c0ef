/*
 * Receives the result of loadAdxFull: a loaded interstitial is stored in AdManager.adxFullAd with
 * an AdxFullCallback attached, while a failure clears the ad and the loading flag and marks a
 * retry as pending.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdxFullLoadCallback extends InterstitialAdLoadCallback {
    public final AdManager adManager;
    public final Context context;

    public AdxFullLoadCallback(AdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AdManager.adxFullAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new AdxFullCallback(this));
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdManager.adxFullAd = null;
        AdManager.adxFullLoading = false;
        // No retry happens here; scheduleAdxFull and showAdxFullPreloaded read this flag and call
        // loadAdxFull again.
        AdManager.adxFullRetryPending = true;
    }
}
