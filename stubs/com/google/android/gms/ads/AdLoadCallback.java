/*
 * Stand-in for Google Mobile Ads (play-services-ads 20.x API), which is not served here at the
 * version the code calls. It serves no ads: every load reports "no fill" through the caller's
 * own callback, and a rewarded ad never grants a reward.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
