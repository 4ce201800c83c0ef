/*
 * Receives the result of loadAdmobFull: a loaded interstitial goes into the static
 * AdManager.admobFullAd with an AdmobFullCallback attached, while a failure clears the ad and the
 * loading flag and marks a retry as pending.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobFullLoadCallback extends InterstitialAdLoadCallback {
    public final AdManager adManager;
    public final Context context;

    public AdmobFullLoadCallback(AdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AdManager.admobFullAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new AdmobFullCallback(this));
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdManager.admobFullAd = null;
        AdManager.admobFullLoading = false;
        // Nothing retries at the moment of failure; scheduleAdmobFull and showAdmobFull read this
        // flag and start the next load.
        AdManager.admobFullRetryPending = true;
    }
}
