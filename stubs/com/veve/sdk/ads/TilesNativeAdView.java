/*
 * Stand-in for the Veve ad SDK, which is not served. It serves no ads: a tile banner never fills
 * and leaves its container empty.
 */
package com.veve.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;

public class TilesNativeAdView {
    private final ViewGroup container;

    public TilesNativeAdView(Context context, String apiKey, String tagId, ViewGroup container) {
        this.container = container;
    }

    /** No fill: the container stays empty. */
    public void loadAd(VeveAdRequest request) {
        container.removeAllViews();
    }
}
