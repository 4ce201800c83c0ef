/*
 * Holds the keyboard app's process-wide state. onCreate wires up the theme, quick-text and
 * settings helpers, the ad and push-notification SDKs, system services and a shared Twinkle
 * effect, then loads the sticker sets and the saved font and language. Much of the state is
 * static, so other code reaches it through mApp, mContext or by casting a Context's application
 * context, which works only after onCreate has run. A package-change receiver registered in
 * onCreate passes installs, updates and removals to AddOnsFactory along with both add-on
 * factories. NotificationOpenedHandler sends OneSignal notification taps to the Play Store, a web
 * link or SplashActivity.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.zentelin.keyboard.iphonekeyboard.custom_views.Twinkle;
import com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeFactory;
import com.zentelin.keyboard.iphonekeyboard.models.AddOnsFactory;
import com.zentelin.keyboard.iphonekeyboard.other.QuickTextKeyFactory;
import com.lorvilin.SplashActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import storage.ThemePaths;
import storage.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;
import app.util.ThemeSettings;
import prefs.AppInitializer;

public class MyKeyboardApplication extends MultiDexApplication implements Serializable {
    /**
     * On API 33 (TIRAMISU) and later it returns true without checking anything. Below that it
     * returns true only when both READ_ and WRITE_EXTERNAL_STORAGE are granted, so one granted and
     * one denied gives false.
     */
    public static boolean arePermissionsAlreadyGranted(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            log("permission no need to ask");
            return true;
        } else {
            int readExternalStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readExternalStorage == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
                log("permission already greanted before");
                return true;
            }
            return false;
        }
    }

    private static final String APP_ID_FOR_GLOBAL = "Sticker_Maker";
    public static String getAppId() {
        return APP_ID_FOR_GLOBAL;
    }
    /**
     * Each onCreate puts the application context at the front of this list, and getIntance falls
     * back to element 0 when mContext is null.
     */
    private static List<Context> context1 = new ArrayList<>();
    public enum PhonePerformanceType {
        NORMAL,
        GOOD,
        VERY_GOOD,
        EXCELLENT,
        DOUBLE_EXCELLENT
    }
    /**
     * mApp and mContext are set at the start of onCreate and stay null until then, so static
     * accessors called earlier see null.
     */
    public static MyKeyboardApplication mApp;
    public static Context mContext = null;
    /**
     * Filled lazily by getDeviceScreenInfo and reused on every later call.
     */
    public static DisplayMetrics deviceScreenInfo;
    public static boolean shouldShowEffectOnce = false;
    public static PhonePerformanceType currentPhonePerformanceType;
    public static int amountOfRam = 512;
    public static boolean isAndroidJellyBean4_3OrGreater = false;
    public static boolean isAndroidLollipop5_0OrGreater = false;
    // Sensors for twinkle Screen
    public static SensorManager mSensorManager;
    public static PowerManager mPowerManager;
    public static WindowManager wm;
    public static Display mDisplay;
    /**
     * One shared instance built in onCreate from the twinkle drawable with a detached View and
     * RelativeLayout; getTwinkles hands out this same object.
     */
    public static Twinkle twinkle;
    //create app open
    public static AppOpenManager appOpenManager;


    public static String appOpen="Google";

    public static boolean isShowingAppOpen = true;

    private String currentLanguage;
    private String coolFontName="";
    private transient QuickTextKeyFactory mQuickTextKeyFactory;
    /**
     * Static, so getKeyboardThemeFactory returns it whatever context is passed; onCreate assigns
     * it.
     */
    public static transient KeyboardThemeFactory mKeyboardThemeFactory;

    /**
     * All three sticker sets start empty and ThemeSettings fills them in onCreate; getStickerBuys
     * returns this set object itself, so changes made through it are seen here.
     */
    private Set<String> stickerBuys = new HashSet<>();
    /**
     * Glide options: sticker images skip the in-memory cache, while DiskCacheStrategy.ALL keeps
     * both the source and the transformed image on disk.
     */
    private transient RequestOptions stickerDefaultRequestOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    private Set<String> stickerPurchases = new HashSet<>();
    private Set<String> stickerRewardedAdWatch = new HashSet<>();

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public static boolean isInSearchMode;
    public static boolean isInTranslatorMode;

    /**
     * Compares the package name without regard to case; any exception, such as getIntance failing
     * before onCreate, yields false.
     */
    public static boolean isGlobalVersion() {
        try {
            return "com.zentelin.keyboard.iphonekeyboard".equalsIgnoreCase(MyKeyboardApplication.getIntance().getPackageName());
        } catch (Exception e) {
            return false;
        }

    }

    public static boolean isRrmVersion() {

        return false;
    }

    /**
     * This getter and the others taking a Context cast its application context to this class, so
     * they throw ClassCastException when the app runs under a different Application class.
     */
    public static Set<String> getStickerBuys(Context context) {
        return ((MyKeyboardApplication) context.getApplicationContext()).stickerBuys;
    }

    public static RequestOptions getStickerRequestOptions(Context context) {
        return ((MyKeyboardApplication) context.getApplicationContext()).stickerDefaultRequestOptions;
    }

    /**
     * Returns the static factory assigned in onCreate; the passed context only has to cast
     * cleanly.
     */
    public static KeyboardThemeFactory getKeyboardThemeFactory(Context context) {
        MyKeyboardApplication m = (MyKeyboardApplication) context.getApplicationContext();
        return mKeyboardThemeFactory;
    }

    public static QuickTextKeyFactory getQuickTextKeyFactory(Context context) {
        return ((MyKeyboardApplication) context.getApplicationContext()).mQuickTextKeyFactory;
    }

    public static Twinkle getTwinkles() {
        return MyKeyboardApplication.twinkle;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getContext, getIntance and isGlobalVersion give this context for
        // the rest of setup.
        mApp = this;
        mContext = getApplicationContext();
        // add(0, ...) puts the newest context first, so getIntance's fallback reads the most
        // recent one.
        context1.add(0, getApplicationContext());
        new ThemePaths(mContext);
        // An empty list, so no device is registered as an ad test device; ad content is capped at
        // the PG rating.
        List<String> testDeviceIds = Arrays.asList();
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                        .build()
        );
        // Default shared preferences are stored in AppInitializer before the theme and settings
        // helpers below are started.
        AppInitializer.preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mKeyboardThemeFactory = createKeyboardThemeFactory();
        CustomThemeManager.initialize(mContext);
        com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager.init(mContext);
        ThemeManager.init(mContext);
        appOpenManager = new AppOpenManager(this);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twinkle);
        twinkle = new Twinkle(new View(getApplicationContext()), bitmap, 600, 120, 80, new RelativeLayout(getApplicationContext()));

        // wm has to be assigned before mDisplay, which is read from it.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mDisplay = wm.getDefaultDisplay();
        mPowerManager = (PowerManager) MyKeyboardApplication.this.getSystemService(Context.POWER_SERVICE);

        ThemeSettings.initDefaults(mContext);
        ThemeSettings.initCustomSettings(mContext);
        // Created before the receiver below is registered, so onPackageChanged is never handed a
        // null quick-text factory.
        mQuickTextKeyFactory = createQuickTextKeyFactory();
        // Theme and emoji apps installed, updated or removed later reach the add-on factories.
        IntentFilter packageChanges = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package name as a package: URI, so the filter needs this
        // data scheme to match them.
        packageChanges.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPackageChanged(intent);
            }
        }, packageChanges);
        AudioAndHapticFeedbackManager.init(mContext);
        // The three saved sticker sets are loaded into the fields declared above.
        ThemeSettings.loadStickerPurchases(mContext, stickerPurchases);
        ThemeSettings.loadStickerBuys(mContext, stickerBuys);
        ThemeSettings.loadStickerRewardedAdWatch(mContext, stickerRewardedAdWatch);

        // Read once at start-up; setCoolFontName and setCurrentLanguage later change only these
        // in-memory fields and write nothing back.
        coolFontName = ThemeSettings.getString(mContext, "cool_font_default");
        currentLanguage = ThemeSettings.readCurrentLanguage(mContext);

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler());
        OneSignal.initWithContext(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public KeyboardThemeFactory createKeyboardThemeFactory() {
        return new KeyboardThemeFactory(this);
    }

    public static  Context getContext(){
        return mContext;
    }

    public QuickTextKeyFactory createQuickTextKeyFactory() {
        return new QuickTextKeyFactory(this);
    }

    public interface AdCallback {
        void onFinished();
    }

    /**
     * Returns mContext's application context once onCreate has set it. Otherwise it reads the
     * first entry of context1, which throws IndexOutOfBoundsException if onCreate has never run.
     */
    public static Context getIntance() {
        if (mContext != null) {
            return mContext.getApplicationContext();
        } else {
            return MyKeyboardApplication.context1.get(0);
        }
    }

    /**
     * Caches the display metrics on the first call. mContext must already be set, or that call
     * throws NullPointerException.
     */
    public static DisplayMetrics getDeviceScreenInfo() {
        if (deviceScreenInfo == null) {
            deviceScreenInfo = mContext.getResources().getDisplayMetrics();
        }
        return deviceScreenInfo;
    }


    /**
     * The argument is the message text; the tag passed to DebugLog is always this class's simple
     * name.
     */
    public static void log(String tag) {
        DebugLog.log(MyKeyboardApplication.class.getSimpleName(), tag);
    }

    /**
     * Gives "" until onCreate loads the saved name, then whatever was loaded or last set.
     */
    public static String getCoolFontName(Context c) {
        MyKeyboardApplication m = (MyKeyboardApplication) c.getApplicationContext();
        return m.coolFontName;
    }

    public static PhonePerformanceType getCurrentPhonePerformanceType() {
        return currentPhonePerformanceType;
    }

    public static void setCoolFontName(Context c, String value) {
        MyKeyboardApplication m = (MyKeyboardApplication) c.getApplicationContext();
        m.coolFontName = value;
    }

    public static String getCurrentLanguage(Context c) {
        MyKeyboardApplication m = (MyKeyboardApplication) c.getApplicationContext();
        return m.currentLanguage;
    }

    public static void setCurrentLanguage(Context c, String value) {
        MyKeyboardApplication m = (MyKeyboardApplication) c.getApplicationContext();
        m.currentLanguage = value;
    }

    /**
     * Runs for each add, replace or remove broadcast caught by the receiver registered in
     * onCreate.
     */
    public void onPackageChanged(Intent packageChanged) {
        AddOnsFactory.handlePackageChanged(packageChanged, getApplicationContext(), mKeyboardThemeFactory, mQuickTextKeyFactory);
    }

    /**
     * Both ad methods call appOpenManager, which exists only after onCreate, and leave to it
     * whether and when adCallback runs.
     */
    public void showAdIfAvailable(
            final Activity activity,
            AdCallback adCallback) {
        appOpenManager.showAppOpen(activity, adCallback);
    }

    public void showAdIfHomeAvailable(
            final Activity activity,
            AdCallback adCallback) {
        appOpenManager.showAppOpenIfHome(activity, adCallback);
    }

    /**
     * An inner class, so it can call startActivity and getApplicationContext on the enclosing
     * application when a notification is tapped.
     */
    public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            // The action type affects only logging: a button tap logs its action id, while where
            // the tap leads depends only on customKey.
            OSNotificationAction.ActionType actionType = result.getAction().getType();
            JSONObject data = result.getNotification().getAdditionalData();
            String customKey;

            String openIDForCustom = null;
            if (data != null) {
                // optString falls back to "none" when the payload has no customkey, and a missing
                // payload also gives "none", so in both cases SplashActivity opens.
                customKey = data.optString("customkey", "none");
                if (customKey != null) {
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
                }

            } else {
                customKey = "none";
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.getAction().getActionId());


            }
            // Prefixes are matched case-sensitively in two spellings each, so keys starting with
            // "URL" or "WEB" fall through to the final else and open SplashActivity.
            try {

                if (customKey.startsWith("Url") || customKey.startsWith("url")) {
                    // The package name follows the last dash of the key
                    int lastDas = customKey.lastIndexOf("-");
                    // For "url-com.example.app", lastIndexOf gives 3 and the substring from 4 is
                    // "com.example.app". A key with no dash gives -1, so the whole key, prefix
                    // included, becomes the id.
                    openIDForCustom = customKey.substring(lastDas + 1);

                    Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id=" + openIDForCustom);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // NEW_TASK is required because startActivity is called on the application
                    // context rather than an Activity; REORDER_TO_FRONT brings an already running
                    // instance forward.
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        startActivity(marketIntent);

                    } catch (ActivityNotFoundException e) {
                        // Reached when no app can handle the store link; the user gets a toast and
                        // nothing else opens.
                        Toast.makeText(getApplicationContext(), "Please Install Google Play Store!", Toast.LENGTH_LONG).show();
                    }
                } else if (customKey.equals("None") || customKey.equals("none")) {
                    // "None" or "none", keys starting with "theme" or "Theme", and any unmatched
                    // key all open SplashActivity in the same way.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                } else if (customKey.startsWith("theme") || customKey.startsWith("Theme")) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                } else if (customKey.startsWith("Web") || customKey.startsWith("web")) {
                    try {
                        // substring(4) drops the three-letter prefix plus one separator character,
                        // and trim removes surrounding spaces, so "web X" becomes "X". A key
                        // shorter than four characters throws here, and the empty catch leaves the
                        // tap with no effect.
                        String mm = customKey.substring(4).trim();
                        Uri linkUri = Uri.parse(mm);
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(linkIntent);
                    } catch (Exception e) {
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }

            } catch (Exception e) {
                // Any exception that escapes the branches above ends in opening SplashActivity.
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
}
