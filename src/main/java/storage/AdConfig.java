/*
 * Holds process-wide ad settings in static fields. Some are flags with the starting values shown.
 * Others are ad network name strings and string keys for ad unit ids, the last interstitial time
 * and platform settings.
 */
package storage;

public class AdConfig {
    /**
     * None of these fields is final, so any code can reassign one and every reader in the process
     * sees the new value.
     */
    public static boolean admobEnabled = false;
    public static boolean facebookEnabled = false;
    public static boolean adsLoaded = false;
    public static boolean showPlatformEnabled = true;
    public static boolean showInterstitialOnly = false;

    public static String admobNetwork = "admob";
    public static String appnextNetwork = "appnext";
    public static String facebookNetwork = "facebook";



    public static String bannerIdKey = "banner_id";
    public static String interstitialIdKey = "interstitial_id";
    public static String nativeIdKey = "native_id";
    public static String lastInterstitialTimeKey = "lastTimeShowInterstitial";


    public static String admobUnitIdKey = "admob_unit_id";
    public static String bannerAdIdKey = "banner_ad_id";
    public static String fbAdmobUnitIdKey = "fb_admob_unit_id";
    public static String fbBannerAdIdKey = "fb_banner_ad_id";
    public static String nativeAdIdKey = "native_ad_id";
    public static String fbNativeAdIdKey = "fb_native_ad_id";
    public static String appOpenKey = "app_open";

    /**
     * Lookups compare key text exactly, so these strings must stay as written, including their
     * spelling, or entries stored or served under the old text are no longer found.
     */
    public static String fbInterstitialAdIdKey = "fb_intersial_ad_id";
    public static String interstitialAdIdKey = "intersial_ad_id";
    public static String openAdIdKey = "open_ad_id";
    public static String showPlatformIdKey = "show_plateform_id";
    public static String showPlayUrlKey = "show_playurl";
    public static String showPlatform = "showplateform";
    public static String playUrl = "Play_url";
    public static String appIdKey = "app_id";
}
