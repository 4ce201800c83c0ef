/*
 * Loads and shows banner, native, interstitial and rewarded ads through the Google Mobile Ads SDK
 * for two parallel sets of preference keys, the Admob and the Adx ones, plus a tiles banner view.
 * Each loader first checks AdPositions.canShowAds, the remove-ads flag in AppPrefs and a
 * per-format boolean preference, and hides the target container when a check fails; the two
 * full-screen schedule methods are the exceptions. Interstitials live in static fields shared with
 * the load and full-screen callback classes. The schedule methods build a Runnable that the post
 * methods later run on the main looper to show the ad. Native ads are either loaded straight into
 * a container or prefetched into a view that the show methods attach later.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.veve.sdk.ads.TilesNativeAdView;
import com.veve.sdk.ads.VeveAdRequest;

import storage.AdCallback;
import storage.AppPrefs;

public class AdManager {
    /**
     * Set by AdxFullLoadCallback.onAdLoaded and by prefetchAdxFull, and shown by showAdxFull and
     * showAdxFullPreloaded; only a failed load through AdxFullLoadCallback sets it back to null,
     * so after a show it still holds the shown ad until a new load replaces it.
     */
    public static InterstitialAd adxFullAd;
    public static InterstitialAd admobFullAd;
    /**
     * Guard for loadAdmobFull: true while a request is out, so repeated calls start at most one
     * load; the load-failure callback and every full-screen callback set it back to false.
     */
    public static boolean admobFullLoading = false;
    /**
     * Set to true by a failed load in AdmobFullLoadCallback; scheduleAdmobFull and showAdmobFull
     * react to it by clearing both flags and calling loadAdmobFull again, and a dismissal clears
     * it.
     */
    public static boolean admobFullRetryPending = false;
    public static boolean adxFullLoading = false;
    public static boolean adxFullRetryPending = false;
    /**
     * Static, so each new AdManager replaces it and every instance then reads the remove-ads state
     * from the most recently constructed one.
     */
    public static AppPrefs premiumState;
    /**
     * Replaced on each showLoading call, so hideLoading dismisses only the dialog from the latest
     * call.
     */
    public ProgressDialog loadingDialog;

    public TilesNativeAdView veveBannerView;
    /**
     * Default shared preferences holding the per-format on/off flags and the ad unit ids; absent
     * flags read as false, except the two preload flags, which read as true.
     */
    public SharedPreferences preferences;
    public RewardedAd admobRewardAd;
    public RewardedAd adxRewardAd;
    /**
     * nativeAdView, nativeContainer and nativeEnabled are shared by loadAdmobNative,
     * loadAdmobNativePortrait and loadAdxNativePortrait; each call reassigns the container, so a
     * load callback from an earlier request draws into whichever container was passed last.
     */
    public NativeAdView nativeAdView;
    public RelativeLayout nativeContainer;
    /**
     * Cleared by a native load failure in any of those three loaders and never set back to true in
     * this class, so after one failure later successful loads hide their container instead of
     * showing the ad.
     */
    public boolean nativeEnabled = true;
    /**
     * Filled by scheduleAdmobFull and posted by postAdmobFullShow, so scheduleAdmobFull must run
     * before the post for there to be a task to run.
     */
    public Handler admobDelayHandler;
    public Runnable admobPreloadTask;
    public Handler adxDelayHandler;
    public Runnable adxPreloadTask;

    /**
     * The Adx-only counterparts used by loadAdxNative, kept apart so its results and failures do
     * not affect the shared native fields.
     */
    public boolean adxNativeEnabled = true;
    public NativeAdView adxNativeAdView;
    public RelativeLayout adxNativeContainer;
    /**
     * True means a prefetched banner view is ready: the prefetch listener sets it in onAdLoaded,
     * and showAdmobNativeBanner clears it when it attaches the view; admobBannerFailed marks a
     * failed prefetch waiting for a retry.
     */
    public boolean admobBannerLoading = false;
    public boolean admobBannerFailed = false;
    public NativeAdView admobPrefetchedBannerView;
    /**
     * Same meaning as the banner pair, for the prefetched full-size native view used by
     * showAdmobNativeFull.
     */
    public boolean admobNativeFullLoading = false;
    public boolean admobNativeFullFailed = false;
    public NativeAdView admobPrefetchedFullView;

    /**
     * Builds the remove-ads state and preferences that every loader reads; nothing is loaded until
     * a load or show method is called.
     */
    public AdManager(Context context) {
        premiumState = new AppPrefs(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The dialog can be cancelled by the user, and any exception from building or showing it is
     * swallowed, so a failure here never stops the ad request that follows.
     */
    public void showLoading(Activity activity, String message) {
        try {
            loadingDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when showLoading has never run; dismiss errors are swallowed.
     */
    public void hideLoading(Activity activity) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The banner container is hidden when ads are not allowed or have been removed; otherwise a
     * TilesNativeAdView is built around it and told to load.
     */
    public void loadVeveBanner(FrameLayout bannerAd, Context context) {
        try {
            AdPositions adPositions = AdPositions.getInstance(context);
            boolean adsAllowed = adPositions.canShowAds(context);
            if (!adsAllowed || premiumState.isRemoveAds())
                bannerAd.setVisibility(View.GONE);
            else {
                VeveAdRequest adRequest = new VeveAdRequest();
                String veve_font = "font/rotunda_regular.otf";
                adRequest.setFontPathName(veve_font);

                // The font colour is passed as the decimal string of the colour int, so
                // Color.BLACK (0xFF000000) becomes "-16777216".
                int veve_color = Color.BLACK;
                String font_color = String.valueOf(veve_color);
                adRequest.setFontColor(font_color);

                adRequest.setAdsContainerMarginLeft(10);
                adRequest.setAdsContainerMarginRight(10);

                // The API key and tag id come from preferences, and the literal "none" is passed
                // when either is missing.
                veveBannerView = new TilesNativeAdView(context, preferences.getString("CUST_API_KEY", "none"), preferences.getString("CUST_TAG_ID", "none"), bannerAd);
                veveBannerView.loadAd(adRequest);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The AdView is added to the banner container only in onAdLoaded, after the container's old
     * views are removed; a failure or a failed gate clears and hides the container.
     */
    public void loadAdmobBanner(final Context context, final RelativeLayout banner, AdSize loadAdSize, boolean isTop) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()
                && preferences.getBoolean("isAdmobBanner", false)) {
            final AdView admobBanner = new AdView(context);
            admobBanner.setAdUnitId(preferences.getString("AdmobBanner", context.getResources().getString(R.string.AdmobBanner)));
            admobBanner.setAdSize(getAdaptiveBannerSize(context));
            AdRequest request = new AdRequest.Builder().build();

            admobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    banner.setBackgroundColor(Color.TRANSPARENT);
                    banner.removeAllViews();
                    banner.setVisibility(View.GONE);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    banner.setBackgroundColor(Color.TRANSPARENT);
                    banner.removeAllViews();
                    banner.addView(admobBanner);
                }
            });
            admobBanner.loadAd(request);

            // Layout params are set right after loadAd, and they go with the view when onAdLoaded
            // adds it, pinning it to the top or bottom and centring it horizontally.
            RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (isTop)
                bannerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            else
                bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            admobBanner.setLayoutParams(bannerParam);
        } else {
            banner.setBackgroundColor(Color.TRANSPARENT);
            banner.removeAllViews();
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the screen width from pixels into density-independent pixels for the anchored adaptive
     * size; for example, 1080 px at density 2.75 gives 392.7, which the int cast cuts to 392.
     */
    public final AdSize getAdaptiveBannerSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Single-flight load: admobFullLoading is set before the request and cleared by the callbacks;
     * AdmobFullLoadCallback stores the ad in admobFullAd and attaches AdmobFullCallback, which
     * starts the next load after a dismissal.
     */
    public void loadAdmobFull(Context context) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobFull", false)) {
                if (!admobFullLoading) {
                    admobFullLoading = true;

                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, preferences.getString("AdmobFull", context.getResources().getString(R.string.AdmobFull)), adRequest,
                            new AdmobFullLoadCallback(this, context));
                }
            }
        }
    }

    /**
     * Loads an interstitial into the same static field as loadAdmobFull, but leaves the loading
     * and retry flags untouched and attaches a callback that only calls the defaults, so a
     * dismissal does not start another load; scheduleAdmobFull uses it when preloading is off.
     */
    public void prefetchAdmobFull(Context context) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobFull", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, preferences.getString("AdmobFull", context.getResources().getString(R.string.AdmobFull)), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        admobFullAd = interstitialAd;
                        admobFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
            }
        }
    }

    /**
     * Chooses how the later postAdmobFullShow will show the ad: with isAdmobPreLoad on, the task
     * shows the ad kept by loadAdmobFull through showAdmobFull; with it off, a fresh ad is fetched
     * now and the task shows it through showAdmobFullDirect.
     */
    public void scheduleAdmobFull(Activity activity, Context context) {
        try {
            if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
                if (preferences.getBoolean("isAdmobPreLoad", true)) {
                    admobPreloadTask = new AdmobFullPreloadTask(this, activity, context);
                    // In preload mode this method starts a load only after a failed one; otherwise
                    // it relies on an ad already loaded by loadAdmobFull or by the reload that
                    // follows a dismissal.
                    if (admobFullRetryPending) {
                        admobFullLoading = false;
                        admobFullRetryPending = false;
                        loadAdmobFull(context);
                    }
                } else {
                    prefetchAdmobFull(context);
                    admobPreloadTask = new AdmobFullDirectTask(this, activity, context);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The container is stored in the shared field before the gate, so both the success path and
     * the hide path below act on it.
     */
    public void loadAdmobNative(Context context, Activity activity, final RelativeLayout adLayout, final boolean isNativeSmall) {
        nativeContainer = adLayout;
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()
                && preferences.getBoolean("isAdmobNative", false)) {
            AdLoader.Builder builder = new AdLoader.Builder(context, preferences.getString("AdmobNative", context.getResources().getString(R.string.AdmobNative)));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // isNativeSmall picks the banner layout; otherwise the full layout with a
                    // media view is used, and populateNativeAdView is told which so it binds the
                    // media view only for the full one.
                    if (!isNativeSmall) nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_full_ads, null);
                    else nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_banner_ads, null);
                    populateNativeAdView(nativeAd, nativeAdView, isNativeSmall);

                    // Old views are removed first, so each loaded ad replaces the previous one
                    // instead of stacking on it.
                    nativeContainer.removeAllViews();
                    if (nativeEnabled) {
                        nativeContainer.addView(nativeAdView);
                    } else {
                        nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        nativeContainer.removeAllViews();
                        nativeContainer.setVisibility(View.GONE);
                    }
                }
            });

            // Video in native ads starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // The failure also disables display for the portrait loaders, since they share
                    // nativeEnabled.
                    nativeEnabled = false;
                    nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                    nativeContainer.removeAllViews();
                    nativeContainer.setVisibility(View.GONE);
                }
            }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
        } else {
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each asset view of the inflated layout by id and fills it from the ad, hiding views
     * whose asset is null; each layout passed here must contain these ids with the matching widget
     * types, or the casts and getters throw.
     */
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean isNativeSmall) {
        if (!isNativeSmall) adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store and rating are filled in but always kept hidden.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
        }
        adView.getStarRatingView().setVisibility(View.GONE);

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after all asset views are set and filled, so the SDK registers the ad against the
        // finished view.
        adView.setNativeAd(nativeAd);
        nativeAd.getMediaContent().getVideoController();
    }

    /**
     * Same flow as loadAdmobNative, except the non-small case inflates native_potrait_ads.
     */
    public void loadAdmobNativePortrait(Context context, Activity activity, final RelativeLayout adLayout, final boolean isNativeSmall) {
        nativeContainer = adLayout;
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()
                && preferences.getBoolean("isAdmobNative", false)) {
            AdLoader.Builder builder = new AdLoader.Builder(context, preferences.getString("AdmobNative", context.getResources().getString(R.string.AdmobNative)));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    if (!isNativeSmall)
                        nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_potrait_ads, null);
                    else
                        nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_banner_ads, null);
                    populateNativeAdView(nativeAd, nativeAdView, isNativeSmall);

                    nativeContainer.removeAllViews();
                    if (nativeEnabled) {
                        nativeContainer.addView(nativeAdView);
                    } else {
                        nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        nativeContainer.removeAllViews();
                        nativeContainer.setVisibility(View.GONE);
                    }
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    nativeEnabled = false;
                    nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                    nativeContainer.removeAllViews();
                    nativeContainer.setVisibility(View.GONE);
                }
            }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
        } else {
            nativeContainer.removeAllViews();
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a new rewarded ad on every call while a loading dialog is shown; on success it reports
     * true to the callback, attaches a callback that clears the field on show, dismissal or show
     * failure, then hides the dialog and shows the ad; on failure it reports false. When a gate
     * fails, neither the dialog nor the callback is touched.
     */
    public void showAdmobReward(final Context context, final Activity activity, final OnUserEarnedRewardListener rewardedListener, final AdCallback callback) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobReward", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                showLoading(activity, "Loading Reward Video...");

                RewardedAd.load(context, preferences.getString("AdmobReward", context.getResources().getString(R.string.AdmobReward)), adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@androidx.annotation.NonNull RewardedAd rewardedAd) {
                        admobRewardAd = rewardedAd;
                        callback.onAdResult(true);
                        admobRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                admobRewardAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                admobRewardAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                admobRewardAd = null;
                            }
                        });

                        if (admobRewardAd != null) {
                            hideLoading(activity);
                            admobRewardAd.show(activity, rewardedListener);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                        callback.onAdResult(false);
                        admobRewardAd = null;
                        hideLoading(activity);
                    }
                });
            }
        }
    }

    /**
     * Same flow as showAdmobReward, using the Adx preference keys and the adxRewardAd field.
     */
    public void showAdxReward(final Context context, final Activity activity, final OnUserEarnedRewardListener rewardedListener, final AdCallback callback) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdxReward", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                showLoading(activity, "Loading Reward Video...");
                RewardedAd.load(context, preferences.getString("AdxReward", context.getResources().getString(R.string.AdxReward)), adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@androidx.annotation.NonNull RewardedAd rewardedAd) {
                        adxRewardAd = rewardedAd;
                        callback.onAdResult(true);
                        adxRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adxRewardAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                adxRewardAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                adxRewardAd = null;
                            }
                        });
                        if (adxRewardAd != null) {
                            hideLoading(activity);
                            adxRewardAd.show(activity, rewardedListener);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                        callback.onAdResult(false);
                        adxRewardAd = null;
                        hideLoading(activity);
                    }
                });
            }
        }
    }

    /**
     * Unlike loadAdmobBanner, this always uses the fixed AdSize.BANNER size; the ad is added to
     * the container only once it loads, and any failed gate or failed load clears and hides the
     * container.
     */
    public void loadAdxBanner(final Context context, final RelativeLayout banner, AdSize loadAdSize, boolean isTop) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdxBanner", false)) {
                final AdView adxBanner = new AdView(context);
                adxBanner.setAdUnitId(preferences.getString("AdxBanner", context.getResources().getString(R.string.AdxBanner)));
                adxBanner.setAdSize(AdSize.BANNER);
                AdRequest request = new AdRequest.Builder().build();

                adxBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        banner.setVisibility(View.GONE);
                        banner.setBackgroundColor(Color.TRANSPARENT);
                        banner.removeAllViews();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        banner.setBackgroundColor(Color.TRANSPARENT);
                        banner.removeAllViews();
                        banner.addView(adxBanner);
                    }
                });
                adxBanner.loadAd(request);

                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (isTop)
                    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else
                    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adxBanner.setLayoutParams(bannerParams);

            } else {
                banner.setVisibility(View.GONE);
                banner.setBackgroundColor(Color.TRANSPARENT);
                banner.removeAllViews();
            }
        } else {
            banner.setVisibility(View.GONE);
            banner.setBackgroundColor(Color.TRANSPARENT);
            banner.removeAllViews();
        }
    }

    /**
     * Single-flight load guarded by adxFullLoading; AdxFullLoadCallback stores the ad and attaches
     * AdxFullCallback, which reloads after each dismissal.
     */
    public void loadAdxFull(Context context) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdxFull", false)) {
                if (!adxFullLoading) {
                    adxFullLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, preferences.getString("AdxFull", context.getResources().getString(R.string.AdxFull)),
                            adRequest, new AdxFullLoadCallback(this, context));
                }
            }
        }
    }

    /**
     * Fills adxFullAd without touching the loading or retry flags, and its full-screen callback
     * only calls the defaults, so nothing reloads after a show; used by scheduleAdxFull when
     * preloading is off.
     */
    public void prefetchAdxFull(Context context) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdxFull", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, preferences.getString("AdxFull", context.getResources().getString(R.string.AdxFull)), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        adxFullAd = interstitialAd;
                        adxFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
            }
        }
    }

    /**
     * Mirrors scheduleAdmobFull for the Adx ad, but checks only the remove-ads flag, not
     * canShowAds; the preload task shows through showAdxFullPreloaded and the direct task through
     * showAdxFull.
     */
    public void scheduleAdxFull(Activity activity, Context context) {
        try {
            if (!premiumState.isRemoveAds()) {
                if (preferences.getBoolean("isAdxPreLoad", true)) {
                    adxPreloadTask = new AdxFullPreloadTask(this, activity, context);
                    if (adxFullRetryPending) {
                        adxFullLoading = false;
                        adxFullRetryPending = false;
                        loadAdxFull(context);
                    }
                } else {
                    prefetchAdxFull(context);
                    adxPreloadTask = new AdxFullDirectTask(this, activity, context);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works only on the Adx native fields, so the shared nativeContainer and nativeEnabled are
     * left alone.
     */
    public void loadAdxNative(Context context, Activity activity, final RelativeLayout adLayout, final boolean isNativeSmall) {
        adxNativeContainer = adLayout;
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()
                && preferences.getBoolean("isAdxNative", false)) {
            AdLoader.Builder builder = new AdLoader.Builder(context, preferences.getString("AdxNative", context.getResources().getString(R.string.AdxNative)));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    if (!isNativeSmall)
                        adxNativeAdView = (NativeAdView) inflater.inflate(R.layout.native_full_ads, null);
                    else adxNativeAdView = (NativeAdView) inflater.inflate(R.layout.native_banner_ads, null);
                    populateNativeAdView(nativeAd, adxNativeAdView, isNativeSmall);

                    adxNativeContainer.removeAllViews();
                    if (adxNativeEnabled) {
                        adxNativeContainer.addView(adxNativeAdView);
                    } else {
                        adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        adxNativeContainer.removeAllViews();
                        adxNativeContainer.setVisibility(View.GONE);
                    }
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adxNativeEnabled = false;
                    adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                    adxNativeContainer.removeAllViews();
                    adxNativeContainer.setVisibility(View.GONE);
                }
            }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
        } else {
            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
            adxNativeContainer.removeAllViews();
            adxNativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the Adx ad unit but writes the shared nativeContainer, nativeAdView and nativeEnabled
     * fields, so a failure here also stops loadAdmobNative and loadAdmobNativePortrait from
     * showing later ads.
     */
    public void loadAdxNativePortrait(Context context, Activity activity, final RelativeLayout adLayout, final boolean isNativeSmall) {
        nativeContainer = adLayout;
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()
                && preferences.getBoolean("isAdxNative", false)) {
            AdLoader.Builder builder = new AdLoader.Builder(context, preferences.getString("AdxNative", context.getResources().getString(R.string.AdxNative)));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    if (!isNativeSmall)
                        nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_potrait_ads, null);
                    else
                        nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_banner_ads, null);
                    populateNativeAdView(nativeAd, nativeAdView, isNativeSmall);

                    nativeContainer.removeAllViews();
                    if (nativeEnabled) {
                        nativeContainer.addView(nativeAdView);
                    } else {
                        nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        nativeContainer.removeAllViews();
                        nativeContainer.setVisibility(View.GONE);
                    }
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    nativeEnabled = false;
                    nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                    nativeContainer.removeAllViews();
                    nativeContainer.setVisibility(View.GONE);
                }
            }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
        } else {
            nativeContainer.removeAllViews();
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Prefetches into admobPrefetchedBannerView without touching any container; no request starts
     * while a view is ready (admobBannerLoading true), and the listener marks ready or failed for
     * showAdmobNativeBanner.
     */
    public void prefetchAdmobNativeBanner(Context context, Activity activity) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobNative", false) && !admobBannerLoading) {
                AdLoader.Builder builder = new AdLoader.Builder(context, preferences.getString("AdmobNative", context.getResources().getString(R.string.AdmobNative)));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        admobPrefetchedBannerView = (NativeAdView) inflater.inflate(R.layout.native_banner_ads, null);
                        populateNativeAdView(nativeAd, admobPrefetchedBannerView, true);
                    }
                });
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        admobBannerLoading = false;
                        admobBannerFailed = true;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        admobBannerLoading = true;
                        admobBannerFailed = false;
                    }
                }).build().loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Same as the banner prefetch, but inflates the full layout with its media view, and its state
     * lives in the admobNativeFull flags and admobPrefetchedFullView.
     */
    public void prefetchAdmobNativeFull(Context context, Activity activity) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobNative", false) && !admobNativeFullLoading) {
                AdLoader.Builder builder = new AdLoader.Builder(context, preferences.getString("AdmobNative", context.getResources().getString(R.string.AdmobNative)));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        admobPrefetchedFullView = (NativeAdView) inflater.inflate(R.layout.native_full_ads, null);
                        populateNativeAdView(nativeAd, admobPrefetchedFullView, false);
                    }
                });
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        admobNativeFullLoading = false;
                        admobNativeFullFailed = true;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        admobNativeFullLoading = true;
                        admobNativeFullFailed = false;
                    }
                }).build().loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Shows the stored interstitial only if one has loaded; afterwards, if a load had failed, it
     * clears both flags and starts loadAdmobFull so a new ad is requested.
     */
    public void showAdmobFull(Activity activity, Context context) {
        try {
            if (AdPositions.getInstance(context).canShowAds(context)) {
                if (preferences.getBoolean("isAdmobFull", false)) {
                    if (!premiumState.isRemoveAds()) {
                        if (admobFullAd != null) {
                            admobFullAd.show(activity);
                            if (admobFullRetryPending) {
                                admobFullLoading = false;
                                admobFullRetryPending = false;
                                loadAdmobFull(context);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the ad fetched by prefetchAdmobFull and starts no reload; the next scheduleAdmobFull
     * call fetches again.
     */
    public void showAdmobFullDirect(Activity activity, Context context) {
        try {
            if (AdPositions.getInstance(context).canShowAds(context)) {
                if (preferences.getBoolean("isAdmobFull", false)) {
                    if (!premiumState.isRemoveAds()) {
                        if (admobFullAd != null) {
                            admobFullAd.show(activity);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the scheduled task to the main looper with a 1 ms delay, on a new Handler each time;
     * the remove-ads flag is checked here, and the remaining gates are left to the show method the
     * task calls.
     */
    public void postAdmobFullShow() {
        try {
            if (!premiumState.isRemoveAds()) {
                admobDelayHandler = new Handler(Looper.getMainLooper());
                admobDelayHandler.postDelayed(admobPreloadTask, 1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike showAdxFull, this checks for a loaded ad first and does not check canShowAds; after
     * showing it restarts loading if the last load failed.
     */
    public void showAdxFullPreloaded(Activity activity, Context context) {
        try {
            if (adxFullAd != null) {
                if (preferences.getBoolean("isAdxFull", false)) {
                    if (!premiumState.isRemoveAds()) {
                        adxFullAd.show(activity);
                        if (adxFullRetryPending) {
                            adxFullLoading = false;
                            adxFullRetryPending = false;
                            loadAdxFull(context);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the ad kept in adxFullAd and starts no reload afterwards.
     */
    public void showAdxFull(Activity activity, Context context) {
        try {
            if (AdPositions.getInstance(context).canShowAds(context)) {
                if (preferences.getBoolean("isAdxFull", false)) {
                    if (!premiumState.isRemoveAds()) {
                        if (adxFullAd != null) {
                            adxFullAd.show(activity);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the task built by scheduleAdxFull to the main looper with a 1 ms delay; that task must
     * have been scheduled first.
     */
    public void postAdxFullShow() {
        try {
            if (!premiumState.isRemoveAds()) {
                adxDelayHandler = new Handler(Looper.getMainLooper());
                adxDelayHandler.postDelayed(adxPreloadTask, 1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Attaches the prefetched banner only when one is ready, then starts the next prefetch, so
     * each view is attached once. When none is ready, it hides nativeContainer, which is the
     * layout last passed to a native loader, or adLayout if no loader has run. A failed prefetch
     * is retried from the same call.
     */
    public void showAdmobNativeBanner(Context context, Activity activity, RelativeLayout adLayout) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobNative", false)) {
                if (admobBannerLoading) {
                    adLayout.removeAllViews();
                    adLayout.addView(admobPrefetchedBannerView);
                    admobBannerLoading = false;
                    admobBannerFailed = false;
                    // The next prefetch overwrites admobPrefetchedBannerView, so the view just
                    // attached stays in adLayout until the next successful call clears it.
                    prefetchAdmobNativeBanner(context, activity);
                } else {
                    (nativeContainer != null ? nativeContainer : adLayout).setVisibility(View.GONE);
                }

                if (admobBannerFailed) {
                    admobBannerLoading = false;
                    admobBannerFailed = false;
                    prefetchAdmobNativeBanner(context, activity);
                }
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as showAdmobNativeBanner, for the full-size prefetched view; nothing here sets a
     * container back to VISIBLE, so a layout hidden by an earlier call stays hidden after a view
     * is attached to it.
     */
    public void showAdmobNativeFull(Context context, Activity activity, RelativeLayout adLayout) {
        if (AdPositions.getInstance(context).canShowAds(context) && !premiumState.isRemoveAds()) {
            if (preferences.getBoolean("isAdmobNative", false)) {
                if (admobNativeFullLoading) {
                    adLayout.removeAllViews();
                    adLayout.addView(admobPrefetchedFullView);
                    admobNativeFullLoading = false;
                    admobNativeFullFailed = false;
                    prefetchAdmobNativeFull(context, activity);
                } else {
                    (nativeContainer != null ? nativeContainer : adLayout).setVisibility(View.GONE);
                }

                if (admobNativeFullFailed) {
                    admobNativeFullLoading = false;
                    admobNativeFullFailed = false;
                    prefetchAdmobNativeFull(context, activity);
                }
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }
}
