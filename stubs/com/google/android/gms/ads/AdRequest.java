/*
 * Stand-in for Google Mobile Ads (play-services-ads 20.x API), which is not served here at the
 * version the code calls. It serves no ads: every load reports "no fill" through the caller's
 * own callback, and a rewarded ad never grants a reward.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Stand-in only: answers every load with "no fill", on the main thread after the current message. */
    public static void answerNoFill(AdLoadCallback<?> callback) {
        answer(() -> callback.onAdFailedToLoad(noFill()));
    }

    static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /**
     * This Builder takes no targeting options, unlike Google's.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
