/*
 * Stand-in for the ad SDK start-up the editor calls (its SDK is not named or served): it starts
 * the Mobile Ads stand-in, which serves no ads.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdSdkInit {

    public static boolean initialized;

    public static void initialize(Context context, boolean testMode, Object listener) {
        MobileAds.initialize(context);
        initialized = true;
    }
}
