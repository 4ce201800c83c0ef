/*
 * Decides when an app-open ad may appear and shows it, telling an optional AdCallback when the
 * attempt ends, whether the ad was closed, failed or was never tried. showAppOpen checks the busy
 * flag, the "isShowAppOpen" preference and the remove-ads setting, then loads with the unit id
 * from preferences and shows the ad over the given activity. The instance registers itself for
 * activity lifecycle events and counts started activities. When that count rises from zero it
 * calls showAppOpen with no callback, gated on AdConfig.facebookEnabled. The showing flag is the
 * state shared between the load callbacks and those entry points.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;

import storage.AdConfig;
import storage.AppPrefs;

/**
 * The app-open ad (unit pref "AdmobOpen", switched by "isShowAppOpen"). It is shown on the splash
 * screen and, while AdConfig.facebookEnabled is set, each time the app comes back to the front.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    /**
     * The application, not an activity, is the context for preferences and for loading, so a load
     * in flight holds no screen.
     */
    private final Application application;
    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means none of the app's
     * screens is started.
     */
    private int startedActivities;
    /**
     * True from ad.show until the ad is dismissed or fails to show; while true, further calls end
     * at once.
     */
    private boolean showing;

    public AppOpenManager(Application application) {
        this.application = application;
        // Counting begins with the first activity started after this constructor runs.
        application.registerActivityLifecycleCallbacks(this);
    }

    /** Loads and shows an app-open ad; adCallback (may be null) hears when it is closed or none came. */
    public void showAppOpen(final Activity activity, final MyKeyboardApplication.AdCallback adCallback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        // Every early exit still calls finished, so a caller waiting on the callback always goes
        // on. The preference defaults to off, so no ad is shown until "isShowAppOpen" is set.
        if (showing || !prefs.getBoolean("isShowAppOpen", false) || new AppPrefs(application).isRemoveAds()) {
            finished(adCallback);
            return;
        }
        // A unit id stored in preferences wins over the one built into the resources.
        String unitId = prefs.getString("AdmobOpen", application.getString(R.string.AdmobOpen));
        AppOpenAd.load(application, unitId, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The content callback is set before show() so both dismissal and a
                        // failure to show clear showing and reach the caller.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                showing = false;
                                finished(adCallback);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                showing = false;
                                finished(adCallback);
                            }
                        });
                        showing = true;
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // showing is left alone here because it is only set once an ad has loaded.
                        finished(adCallback);
                    }
                });
    }

    /** As showAppOpen, but only over the home screen. */
    public void showAppOpenIfHome(Activity activity, MyKeyboardApplication.AdCallback adCallback) {
        // Any other screen gets the callback at once with no ad.
        if (activity instanceof KeyboardMainActivity) {
            showAppOpen(activity, adCallback);
        } else {
            finished(adCallback);
        }
    }

    /**
     * adCallback may be null, as it is for the ads started from onActivityStarted.
     */
    private static void finished(MyKeyboardApplication.AdCallback adCallback) {
        if (adCallback != null) {
            adCallback.onFinished();
        }
    }

    /**
     * The count is compared before it is raised. Example: at launch the first activity takes it
     * from 0 to 1 and may show an ad. A second activity takes it from 1 to 2 and shows none. Once
     * both are stopped it is back at 0, so the next start tries again.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Back in front after all of the app's screens were stopped.
        if (startedActivities++ == 0 && AdConfig.facebookEnabled) {
            showAppOpen(activity, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
