/*
 * Runs the launch screen: it does some one-time bookkeeping, then either opens the app's store
 * page or fetches a remote ad configuration and then moves to the next screen after a delay. In
 * onCreate it resets the click counter at a threshold, saves the screen width, and stores a base
 * URL derived from the signing certificate. It then builds the delayed task and calls
 * fetchRemoteConfig, which writes about 120 "@"-separated fields into the default
 * SharedPreferences before scheduling splash ads. Every path through fetchRemoteConfig except a
 * forced update ends in showAppOpenAdThenFinish, which posts openNextScreenTask, so the handler
 * and task must exist before that call. launchNextActivity then picks the screen from the
 * permission, tutorial, setup-file and user-theme state, and onStart/onDestroy switch
 * AdConfig.facebookEnabled off and back on around the splash.
 */
package com.lorvilin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.api.tracker.GAnaylticTraker;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.quataro.QuataRoActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import app.util.KeyboardAssets;
import storage.AdConfig;
import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One screen instance holds the preferences, one shared editor, the handler and the pending
 * navigation task; all later callbacks, including the network response, read and write these
 * fields.
 */
public class SplashActivity extends Activity {
    /**
     * Compared against Boolean.TRUE.toString(), so the caller must put the String "true" under
     * this key; a boolean extra with the same name does not match and the normal splash flow runs.
     */
    public static final String OPEN_PLAY_STORE_EXTRA = "OPEN_PLAY_STORE";

    /**
     * Default SharedPreferences, assigned in onCreate before anything else reads it; the remote
     * config, routing flags and splash-ad choice all live here.
     */
    public SharedPreferences prefs;
    /**
     * A single editor reused across onCreate, checkSignatures, the network callback and
     * showInterstitialAd, so any put still pending from one place is written by the next commit or
     * apply made anywhere else.
     */
    public SharedPreferences.Editor spEdit;

    /**
     * Created only in the normal branch of onCreate; it stays null when the store page is opened
     * instead, which is why onBackPressed checks for null first.
     */
    public Handler mainThreadHandler;
    /**
     * Starts the next screen and finishes this activity; it is posted with a delay from
     * showAppOpenAdThenFinish and cancelled by onBackPressed.
     */
    public Runnable openNextScreenTask;

    public AdManager adManager;
    public AppPrefs clickTracker;

    /**
     * Name of the first file listed under the TextStickerFonts asset folder; launchNextActivity
     * uses it to test whether the fonts were already copied to storage.
     */
    public String fontFileSelected = "";
    /**
     * Read from the "isComeFresh" extra and true when the extra is absent; it gates both the
     * app-open ad and the interstitial shown after navigation.
     */
    public boolean fromFresh = true;

    @Override
    public void onBackPressed() {
        // Removing the pending task stops a delayed launch of the next screen after the user has
        // already backed out of the splash.
        try {
            if (mainThreadHandler != null && openNextScreenTask != null) {
                mainThreadHandler.removeCallbacks(openNextScreenTask);
            }
        } catch (Exception ignored) {}

        super.onBackPressed();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Wrapped in a try block so a refusal to lock the orientation does not stop the splash
            // from loading.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}

        setContentView(R.layout.iphone_activity_splash);
        try {
            // getBooleanExtra falls back to true, so a plain launch with no extras counts as
            // fresh.
            fromFresh = getIntent().getBooleanExtra("isComeFresh", true);
        } catch (Exception ignored) {}
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        spEdit = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        clickTracker = new AppPrefs(getApplicationContext());
        // Once the tracked total reaches 1000 it is written back as 1 under "TotalClickCount" in
        // the default preferences; for example 1000 or 1500 becomes 1, and 999 is left alone.
        if (clickTracker.getTotalClickCount() >= 1000) {
            spEdit.putInt("TotalClickCount", 1);
            spEdit.commit();
            spEdit.apply();
        }
        // The instance is discarded; it is built only for what its constructor does, and the
        // static ThemePaths getters used in launchNextActivity are read later.
        new ThemePaths(this);
        // commit writes synchronously, so the width is on disk before any later screen reads
        // "screenWidth".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("screenWidth", KeyboardAssets.getScreenWidth(this)).commit();
        // Runs before the store branch, so the signature-derived base URL is stored whichever way
        // onCreate continues.
        checkSignatures();
        // Store branch: only the market page is opened; no handler, task or remote fetch is set
        // up, and the splash does not finish itself.
        if (Boolean.TRUE.toString().equals(getIntent().getStringExtra(OPEN_PLAY_STORE_EXTRA))) {
            final Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(viewIntent);
        } else {
            try {
                // For a listing such as ["a.ttf", "b.ttf"] the name kept is "a.ttf"; an empty or
                // failed listing throws inside the try and leaves the field unchanged.
                final String[] fontFiles = getAssets().list("TextStickerFonts");
                fontFileSelected = new File(fontFiles[0]).getName();
            } catch (Exception ignored) {}
            // A no-argument Handler binds to the looper of the thread that creates it, here the
            // main thread, so the task runs on the UI thread.
            mainThreadHandler = new Handler();
            openNextScreenTask = new Runnable() {
                @Override
                public void run() {
                    // Finishing right after starting the next screen keeps the splash out of the
                    // back stack.
                    launchNextActivity();
                    finish();
                }
            };
            // Must come after the handler and task are assigned, because every callback path of
            // the fetch posts openNextScreenTask.
            fetchRemoteConfig();
        }

    }

    // Builds the base url from each signing certificate and stores it in the preferences
    public final void checkSignatures() {
        try {
            // GET_SIGNATURES returns the signing certificates; each one is turned into a URL
            // segment below.
            @SuppressLint("PackageManagerGetSignatures")
            final Signature[] appSignatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Every iteration overwrites the same preference key, so with several certificates the
            // last one in the array decides the stored base URL.
            for (Signature signature : appSignatures) {
                final MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(signature.toByteArray());
                // The certificate's hashCode is passed as a decimal string; the returned value
                // becomes the path segment appended to base_url.
                final String base = new GAnaylticTraker(getApplicationContext()).gmacAnaylticTracker(SplashActivity.this, "" + signature.hashCode());
                try {
                    // Stored value is base_url + segment + "/"; a failure here is swallowed so the
                    // loop still reaches the remaining certificates.
                    spEdit.putString(KeyboardAssets.baseUrl, getResources().getString(R.string.base_url) + base + "/").commit();
                } catch (Exception ignored) {}
                spEdit.apply();
                spEdit.commit();
            }
            // Runs only if the lookup and digest setup did not throw; either caught checked
            // exception skips the wallpaper preference setup entirely.
            AppUtils.initWallpaperPrefs(this, prefs);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Chooses the next screen through an ordered chain: no storage permission, then tutorial not
     * done, then setup files missing, then the user-theme prompt, else the main keyboard screen;
     * earlier checks win.
     */
    public final void launchNextActivity() {
        final Intent intent;
        // Without storage permission nothing else is checked, because the later checks read files
        // on storage.
        if (!KeyboardAssets.hasStoragePermission(this)) {
            intent = new Intent(this, TelvaVoActivity.class);
        } else {
            final boolean isTutorialDone = prefs.getBoolean("isTutorialDone", false);
            if (!isTutorialDone) {
                intent = new Intent(this, QuataRoActivity.class);
            } else {
                // && short-circuits, so a null custom sticker path never reaches new File; all
                // three checks must pass for setup to count as complete.
                final boolean isSetupComplete = new File(ThemePaths.getTextStkFontPath(), fontFileSelected).exists() &&
                        ThemePaths.getStkCustomPath() != null &&
                        new File(ThemePaths.getStkCustomPath()).exists();
                if (!isSetupComplete) {
                    intent = new Intent(this, IPhoneCopyDataActivity.class);
                } else {
                    // Written by fetchRemoteConfig from response field 115, so it reflects the
                    // last successful fetch and is false if none has ever stored it.
                    boolean isPickImageOnOpen = prefs.getBoolean("IsShowPhotoSetOption", false);
                    if (isPickImageOnOpen && !ThemePaths.isSkipUserTheme() && ThemePaths.isUserThemeAbsent()) {
                        Intent kIntent = new Intent(this, IPhoneUserThemeActivity.class);
                        startActivity(kIntent);
                        // Returning here skips showInterstitialIfFresh, so no splash interstitial
                        // is shown when the user-theme screen opens.
                        return;
                    } else {
                        intent = new Intent(this, KeyboardMainActivity.class);
                    }
                }
            }
        }
        // The interstitial is requested only after the next activity starts, so it appears over
        // the new screen.
        startActivity(intent);
        showInterstitialIfFresh();
    }

    /**
     * When AdPositions is disabled no request is made and the flow goes straight to the splash ad
     * and the delayed navigation, using whatever config was stored before.
     */
    public final void fetchRemoteConfig() {
        if (AdPositions.getInstance(getApplicationContext()).isEnabled(getApplicationContext())) {
            final AsyncHttpClient client = new AsyncHttpClient();
            final RequestParams params = new RequestParams();
            // The package name is the only request parameter; the server response is expected as a
            // single "@"-separated string.
            params.put("PName", "" + getPackageName());
            // The host is stored with filler letters that are stripped here
            String resStr = getResources().getString(R.string.app_uri_id);
            // Removes ten filler characters, both cases, from the resource string before it is
            // used as the host part of the URL.
            resStr = resStr
                    .replace("Q", "")
                    .replace("q", "")
                    .replace("W", "")
                    .replace("w", "")
                    .replace("P", "")
                    .replace("p", "")
                    .replace("Z", "")
                    .replace("z", "")
                    .replace("X", "")
                    .replace("x", "");
            // The script extension comes from KeyboardAssets, and the URL is sent over plain http.
            String url = resStr + "KKkeyboard." + KeyboardAssets.scriptExtension;
            client.post("http://" + url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Any exception from here on, such as a missing field or a bad number,
                        // jumps to the catch below; the puts made so far are not committed there
                        // and stay pending in spEdit until a later commit.
                        String responseString = new String(response);
                        // String.split drops trailing empty strings, so "a@b@@" gives ["a","b"]
                        // and reading index 2 throws; the response therefore needs a non-empty
                        // last field at index 120 to be parsed fully.
                        String[] responseParams = responseString.split("@");
                        // Fields 0–5 are ad unit ids; an empty field falls back to the matching
                        // string resource instead of "none".
                        if (!responseParams[0].trim().equals("")) {
                            spEdit.putString("AppId", responseParams[0].trim());
                        } else {
                            spEdit.putString("AppId", getResources().getString(R.string.AppId));
                        }
                        if (!responseParams[1].trim().equals("")) {
                            spEdit.putString("AdmobOpen", responseParams[1].trim());
                        } else {
                            spEdit.putString("AdmobOpen", getResources().getString(R.string.AdmobOpen));
                        }
                        if (!responseParams[2].trim().equals("")) {
                            spEdit.putString("AdmobBanner", responseParams[2].trim());
                        } else {
                            spEdit.putString("AdmobBanner", getResources().getString(R.string.AdmobBanner));
                        }
                        if (!responseParams[3].trim().equals("")) {
                            spEdit.putString("AdmobFull", responseParams[3].trim());
                        } else {
                            spEdit.putString("AdmobFull", getResources().getString(R.string.AdmobFull));
                        }
                        if (!responseParams[4].trim().equals("")) {
                            spEdit.putString("AdmobNative", responseParams[4].trim());
                        } else {
                            spEdit.putString("AdmobNative", getResources().getString(R.string.AdmobNative));
                        }
                        if (!responseParams[5].trim().equals("")) {
                            spEdit.putString("AdmobReward", responseParams[5].trim());
                        } else {
                            spEdit.putString("AdmobReward", getResources().getString(R.string.AdmobReward));
                        }
                        // Fields 6–10 and 15–18 are flags: Boolean.parseBoolean yields true only
                        // for "true", ignoring case, so "yes" or "1" store false, the same as an
                        // empty field.
                        if (!responseParams[6].trim().equals(""))
                            spEdit.putBoolean("isShowAppOpen", Boolean.parseBoolean(responseParams[6].trim()));
                        else
                            spEdit.putBoolean("isShowAppOpen", false);
                        if (!responseParams[7].trim().equals(""))
                            spEdit.putBoolean("isAdmobBanner", Boolean.parseBoolean(responseParams[7].trim()));
                        else
                            spEdit.putBoolean("isAdmobBanner", false);
                        if (!responseParams[8].trim().equals(""))
                            spEdit.putBoolean("isAdmobFull", Boolean.parseBoolean(responseParams[8].trim()));
                        else
                            spEdit.putBoolean("isAdmobFull", false);
                        if (!responseParams[9].trim().equals(""))
                            spEdit.putBoolean("isAdmobNative", Boolean.parseBoolean(responseParams[9].trim()));
                        else
                            spEdit.putBoolean("isAdmobNative", false);
                        if (!responseParams[10].trim().equals(""))
                            spEdit.putBoolean("isAdmobReward", Boolean.parseBoolean(responseParams[10].trim()));
                        else
                            spEdit.putBoolean("isAdmobReward", false);
                        // Fields 11–14 mirror 2–5 for the second provider and also fall back to
                        // string resources when empty.
                        if (!responseParams[11].trim().equals("")) {
                            spEdit.putString("AdxBanner", responseParams[11].trim());
                        } else {
                            spEdit.putString("AdxBanner", getResources().getString(R.string.AdxBanner));
                        }
                        if (!responseParams[12].trim().equals("")) {
                            spEdit.putString("AdxFull", responseParams[12].trim());
                        } else {
                            spEdit.putString("AdxFull", getResources().getString(R.string.AdxFull));
                        }
                        if (!responseParams[13].trim().equals("")) {
                            spEdit.putString("AdxNative", responseParams[13].trim());
                        } else {
                            spEdit.putString("AdxNative", getResources().getString(R.string.AdxNative));
                        }
                        if (!responseParams[14].trim().equals("")) {
                            spEdit.putString("AdxReward", responseParams[14].trim());
                        } else {
                            spEdit.putString("AdxReward", getResources().getString(R.string.AdxReward));
                        }
                        if (!responseParams[15].trim().equals(""))
                            spEdit.putBoolean("isAdxBanner", Boolean.parseBoolean(responseParams[15].trim()));
                        else
                            spEdit.putBoolean("isAdxBanner", false);
                        if (!responseParams[16].trim().equals(""))
                            spEdit.putBoolean("isAdxFull", Boolean.parseBoolean(responseParams[16].trim()));
                        else
                            spEdit.putBoolean("isAdxFull", false);
                        if (!responseParams[17].trim().equals(""))
                            spEdit.putBoolean("isAdxNative", Boolean.parseBoolean(responseParams[17].trim()));
                        else
                            spEdit.putBoolean("isAdxNative", false);
                        if (!responseParams[18].trim().equals(""))
                            spEdit.putBoolean("isAdxReward", Boolean.parseBoolean(responseParams[18].trim()));
                        else
                            spEdit.putBoolean("isAdxReward", false);
                        // From field 19 through 90 each empty placement value is stored as "none",
                        // the value that showSplashAdByProvider and showInterstitialAd treat as no
                        // ad.
                        if (!responseParams[19].trim().equals("")) {
                            spEdit.putString("SplashAds", responseParams[19].trim());
                        } else {
                            spEdit.putString("SplashAds", "none");
                        }
                        if (!responseParams[20].trim().equals("")) {
                            spEdit.putString("PermissionBanner", responseParams[20].trim());
                        } else {
                            spEdit.putString("PermissionBanner", "none");
                        }
                        if (!responseParams[21].trim().equals("")) {
                            spEdit.putString("PermissionFull", responseParams[21].trim());
                        } else {
                            spEdit.putString("PermissionFull", "none");
                        }
                        if (!responseParams[22].trim().equals("")) {
                            spEdit.putString("CopyDataBanner", responseParams[22].trim());
                        } else {
                            spEdit.putString("CopyDataBanner", "none");
                        }
                        if (!responseParams[23].trim().equals("")) {
                            spEdit.putString("CopyDataFull", responseParams[23].trim());
                        } else {
                            spEdit.putString("CopyDataFull", "none");
                        }
                        if (!responseParams[24].trim().equals("")) {
                            spEdit.putString("SetupKeypadBanner", responseParams[24].trim());
                        } else {
                            spEdit.putString("SetupKeypadBanner", "none");
                        }
                        if (!responseParams[25].trim().equals("")) {
                            spEdit.putString("SetupKeypadFull", responseParams[25].trim());
                        } else {
                            spEdit.putString("SetupKeypadFull", "none");
                        }
                        if (!(responseParams[26].trim().equals("")))
                            spEdit.putString("ActivatedBanner", responseParams[26].trim());
                        else
                            spEdit.putString("ActivatedBanner", "none");
                        if (!(responseParams[27].trim().equals("")))
                            spEdit.putString("ActivatedFull", responseParams[27].trim());
                        else
                            spEdit.putString("ActivatedFull", "none");
                        if (!(responseParams[28].trim().equals("")))
                            spEdit.putString("StickerNative", responseParams[28].trim());
                        else
                            spEdit.putString("StickerNative", "none");
                        if (!(responseParams[29].trim().equals("")))
                            spEdit.putString("StickerFull", responseParams[29].trim());
                        else
                            spEdit.putString("StickerFull", "none");
                        if (!(responseParams[30].trim().equals("")))
                            spEdit.putString("GifStickerNative", responseParams[30].trim());
                        else
                            spEdit.putString("GifStickerNative", "none");
                        if (!(responseParams[31].trim().equals("")))
                            spEdit.putString("GifStickerFull", responseParams[31].trim());
                        else
                            spEdit.putString("GifStickerFull", "none");
                        if (!(responseParams[32].trim().equals("")))
                            spEdit.putString("CreateStickerBanner", responseParams[32].trim());
                        else
                            spEdit.putString("CreateStickerBanner", "none");
                        if (!(responseParams[33].trim().equals("")))
                            spEdit.putString("CreateStickerFull", responseParams[33].trim());
                        else
                            spEdit.putString("CreateStickerFull", "none");
                        if (!(responseParams[34].trim().equals("")))
                            spEdit.putString("DownloadStiDataBanner", responseParams[34].trim());
                        else
                            spEdit.putString("DownloadStiDataBanner", "none");
                        if (!(responseParams[35].trim().equals("")))
                            spEdit.putString("DownloadStiDataFull", responseParams[35].trim());
                        else
                            spEdit.putString("DownloadStiDataFull", "none");
                        if (!(responseParams[36].trim().equals("")))
                            spEdit.putString("GalleryBanner", responseParams[36].trim());
                        else
                            spEdit.putString("GalleryBanner", "none");
                        if (!(responseParams[37].trim().equals("")))
                            spEdit.putString("GalleryFull", responseParams[37].trim());
                        else
                            spEdit.putString("GalleryFull", "none");
                        if (!(responseParams[38].trim().equals("")))
                            spEdit.putString("FontStyleBannner", responseParams[38].trim());
                        else
                            spEdit.putString("FontStyleBannner", "none");
                        if (!(responseParams[39].trim().equals("")))
                            spEdit.putString("FontStyleFull", responseParams[39].trim());
                        else
                            spEdit.putString("FontStyleFull", "none");
                        if (!(responseParams[40].trim().equals("")))
                            spEdit.putString("FancyNative", responseParams[40].trim());
                        else
                            spEdit.putString("FancyNative", "none");
                        if (!(responseParams[41].trim().equals("")))
                            spEdit.putString("FancyFull", responseParams[41].trim());
                        else
                            spEdit.putString("FancyFull", "none");
                        if (!(responseParams[42].trim().equals("")))
                            spEdit.putString("SimpleNative", responseParams[42].trim());
                        else
                            spEdit.putString("SimpleNative", "none");
                        if (!(responseParams[43].trim().equals("")))
                            spEdit.putString("SimpleFull", responseParams[43].trim());
                        else
                            spEdit.putString("SimpleFull", "none");
                        if (!(responseParams[44].trim().equals("")))
                            spEdit.putString("AnimatedNative", responseParams[44].trim());
                        else
                            spEdit.putString("AnimatedNative", "none");
                        if (!(responseParams[45].trim().equals("")))
                            spEdit.putString("AnimatedFull", responseParams[45].trim());
                        else
                            spEdit.putString("AnimatedFull", "none");
                        if (!(responseParams[46].trim().equals("")))
                            spEdit.putString("ThemeBanner", responseParams[46].trim());
                        else
                            spEdit.putString("ThemeBanner", "none");
                        if (!(responseParams[47].trim().equals("")))
                            spEdit.putString("ThemeFull", responseParams[47].trim());
                        else
                            spEdit.putString("ThemeFull", "none");
                        if (!(responseParams[48].trim().equals("")))
                            spEdit.putString("BgNative", responseParams[48].trim());
                        else
                            spEdit.putString("BgNative", "none");
                        if (!(responseParams[49].trim().equals("")))
                            spEdit.putString("BgFull", responseParams[49].trim());
                        else
                            spEdit.putString("BgFull", "none");
                        if (!(responseParams[50].trim().equals("")))
                            spEdit.putString("GifBgNative", responseParams[50].trim());
                        else
                            spEdit.putString("GifBgNative", "none");
                        if (!(responseParams[51].trim().equals("")))
                            spEdit.putString("GifBgFull", responseParams[51].trim());
                        else
                            spEdit.putString("GifBgFull", "none");
                        if (!(responseParams[52].trim().equals("")))
                            spEdit.putString("DiyBackNative", responseParams[52].trim());
                        else
                            spEdit.putString("DiyBackNative", "none");
                        if (!(responseParams[53].trim().equals("")))
                            spEdit.putString("DiyThemeFull", responseParams[53].trim());
                        else
                            spEdit.putString("DiyThemeFull", "none");

                        if (!(responseParams[54].trim().equals("")))
                            spEdit.putString("LEDBgNative", responseParams[54].trim());
                        else
                            spEdit.putString("LEDBgNative", "none");
                        if (!(responseParams[55].trim().equals("")))
                            spEdit.putString("LEDBgFull", responseParams[55].trim());
                        else
                            spEdit.putString("LEDBgFull", "none");
                        if (!(responseParams[56].trim().equals("")))
                            spEdit.putString("LEDGifBgNative", responseParams[56].trim());
                        else
                            spEdit.putString("LEDGifBgNative", "none");
                        if (!(responseParams[57].trim().equals("")))
                            spEdit.putString("LEDGifBgFull", responseParams[57].trim());
                        else
                            spEdit.putString("LEDGifBgFull", "none");
                        if (!(responseParams[58].trim().equals("")))
                            spEdit.putString("LEDDiyBackNative", responseParams[58].trim());
                        else
                            spEdit.putString("LEDDiyBackNative", "none");
                        if (!(responseParams[59].trim().equals("")))
                            spEdit.putString("LEDDiyThemeFull", responseParams[59].trim());
                        else
                            spEdit.putString("LEDDiyThemeFull", "none");

                        if (!(responseParams[60].trim().equals("")))
                            spEdit.putString("SearchThemeBanner", responseParams[60].trim());
                        else
                            spEdit.putString("SearchThemeBanner", "none");
                        if (!(responseParams[61].trim().equals("")))
                            spEdit.putString("SearchThemeNative", responseParams[61].trim());
                        else
                            spEdit.putString("SearchThemeNative", "none");
                        if (!(responseParams[62].trim().equals("")))
                            spEdit.putString("SearchThemeFull", responseParams[62].trim());
                        else
                            spEdit.putString("SearchThemeFull", "none");
                        if (!(responseParams[63].trim().equals("")))
                            spEdit.putString("WallpaperBanner", responseParams[63].trim());
                        else
                            spEdit.putString("WallpaperBanner", "none");
                        if (!(responseParams[64].trim().equals("")))
                            spEdit.putString("WallpaperFull", responseParams[64].trim());
                        else
                            spEdit.putString("WallpaperFull", "none");

                        if (!(responseParams[65].trim().equals("")))
                            spEdit.putString("VideoWallpaperBanner", responseParams[65].trim());
                        else
                            spEdit.putString("VideoWallpaperBanner", "none");
                        if (!(responseParams[66].trim().equals("")))
                            spEdit.putString("VideoWallpaperFull", responseParams[66].trim());
                        else
                            spEdit.putString("VideoWallpaperFull", "none");

                        if (!(responseParams[67].trim().equals("")))
                            spEdit.putString("LanguageBanner", responseParams[67].trim());
                        else
                            spEdit.putString("LanguageBanner", "none");
                        if (!(responseParams[68].trim().equals("")))
                            spEdit.putString("LanguageFull", responseParams[68].trim());
                        else
                            spEdit.putString("LanguageFull", "none");
                        if (!(responseParams[69].trim().equals("")))
                            spEdit.putString("SettingBanner", responseParams[69].trim());
                        else
                            spEdit.putString("SettingBanner", "none");
                        if (!(responseParams[70].trim().equals("")))
                            spEdit.putString("SettingFull", responseParams[70].trim());
                        else
                            spEdit.putString("SettingFull", "none");
                        if (!(responseParams[71].trim().equals("")))
                            spEdit.putString("AdvanceSettingBanner", responseParams[71].trim());
                        else
                            spEdit.putString("AdvanceSettingBanner", "none");
                        if (!(responseParams[72].trim().equals("")))
                            spEdit.putString("AdvanceSettingFull", responseParams[72].trim());
                        else
                            spEdit.putString("AdvanceSettingFull", "none");
                        if (!(responseParams[73].trim().equals("")))
                            spEdit.putString("SoundBanner", responseParams[73].trim());
                        else
                            spEdit.putString("SoundBanner", "none");
                        if (!(responseParams[74].trim().equals("")))
                            spEdit.putString("SoundFull", responseParams[74].trim());
                        else
                            spEdit.putString("SoundFull", "none");
                        if (!(responseParams[75].trim().equals("")))
                            spEdit.putString("EffectBanner", responseParams[75].trim());
                        else
                            spEdit.putString("EffectBanner", "none");
                        if (!(responseParams[76].trim().equals("")))
                            spEdit.putString("EffectFull", responseParams[76].trim());
                        else
                            spEdit.putString("EffectFull", "none");
                        if (!(responseParams[77].trim().equals("")))
                            spEdit.putString("Effect1Banner", responseParams[77].trim());
                        else
                            spEdit.putString("Effect1Banner", "none");
                        if (!(responseParams[78].trim().equals("")))
                            spEdit.putString("Effect1Full", responseParams[78].trim());
                        else
                            spEdit.putString("Effect1Full", "none");
                        if (!(responseParams[79].trim().equals("")))
                            spEdit.putString("AnimationBanner", responseParams[79].trim());
                        else
                            spEdit.putString("AnimationBanner", "none");
                        if (!(responseParams[80].trim().equals("")))
                            spEdit.putString("AnimationFull", responseParams[80].trim());
                        else
                            spEdit.putString("AnimationFull", "none");
                        if (!(responseParams[81].trim().equals("")))
                            spEdit.putString("FallingBanner", responseParams[81].trim());
                        else
                            spEdit.putString("FallingBanner", "none");
                        if (!(responseParams[82].trim().equals("")))
                            spEdit.putString("FallingFull", responseParams[82].trim());
                        else
                            spEdit.putString("FallingFull", "none");
                        if (!(responseParams[83].trim().equals("")))
                            spEdit.putString("EmojiBanner", responseParams[83].trim());
                        else
                            spEdit.putString("EmojiBanner", "none");
                        if (!(responseParams[84].trim().equals("")))
                            spEdit.putString("EmojiFull", responseParams[84].trim());
                        else
                            spEdit.putString("EmojiFull", "none");
                        if (!(responseParams[85].trim().equals("")))
                            spEdit.putString("AboutUsBanner", responseParams[85].trim());
                        else
                            spEdit.putString("AboutUsBanner", "none");
                        if (!(responseParams[86].trim().equals("")))
                            spEdit.putString("AboutUsFull", responseParams[86].trim());
                        else
                            spEdit.putString("AboutUsFull", "none");
                        if (!(responseParams[87].trim().equals("")))
                            spEdit.putString("AllBanner", responseParams[87].trim());
                        else
                            spEdit.putString("AllBanner", "none");
                        if (!(responseParams[88].trim().equals("")))
                            spEdit.putString("AllFull", responseParams[88].trim());
                        else
                            spEdit.putString("AllFull", "none");
                        if (!(responseParams[89].trim().equals("")))
                            spEdit.putString("AllNative", responseParams[89].trim());
                        else
                            spEdit.putString("AllNative", "none");
                        if (!(responseParams[90].trim().equals("")))
                            spEdit.putString("MainBackNative", responseParams[90].trim());
                        else
                            spEdit.putString("MainBackNative", "none");

                        // Unlike the flags above, several flags (91, 92, 95, 97–102, 104, 109,
                        // 111) have no else branch, so an empty field leaves the previously stored
                        // value untouched.
                        if (!(responseParams[91].trim().equals("")))
                            spEdit.putBoolean("isLoadOnResumeAppOpen", Boolean.parseBoolean(responseParams[91].trim()));

                        if (!(responseParams[92].trim().equals("")))
                            spEdit.putBoolean("ShowBannerOnKeyboard", Boolean.parseBoolean(responseParams[92].trim()));

                        if (!responseParams[93].trim().equals("")) {
                            spEdit.putString("ThemeClickFull", responseParams[93].trim());
                        } else {
                            spEdit.putString("ThemeClickFull", "none");
                        }
                        if (!responseParams[94].trim().equals("")) {
                            spEdit.putString("FunctionClickFull", responseParams[94].trim());
                        } else {
                            spEdit.putString("FunctionClickFull", "none");
                        }
                        if (!(responseParams[95].trim().equals("")))
                            spEdit.putBoolean("ForceUpdate", Boolean.parseBoolean(responseParams[95].trim()));
                        // An empty field stores this app's own package name as the update target.
                        if (!responseParams[96].trim().equals("")) {
                            spEdit.putString("UpdatePkg", responseParams[96].trim());
                        } else {
                            spEdit.putString("UpdatePkg", getPackageName());
                        }
                        if (!(responseParams[97].trim().equals("")))
                            spEdit.putBoolean("isShowAdThumb", Boolean.parseBoolean(responseParams[97].trim()));
                        if (!(responseParams[98].trim().equals("")))
                            spEdit.putBoolean("isAdmobPreLoad", Boolean.parseBoolean(responseParams[98].trim()));
                        if (!(responseParams[99].trim().equals("")))
                            spEdit.putBoolean("isAdxPreLoad", Boolean.parseBoolean(responseParams[99].trim()));
                        if (!(responseParams[100].trim().equals("")))
                            spEdit.putBoolean("isAdmobNativePreload", Boolean.parseBoolean(responseParams[100].trim()));
                        if (!(responseParams[101].trim().equals("")))
                            spEdit.putBoolean("isAdxNativePreload", Boolean.parseBoolean(responseParams[101].trim()));
                        if (!(responseParams[102].trim().equals("")))
                            spEdit.putBoolean("isPremiumConcept", Boolean.parseBoolean(responseParams[102].trim()));
                        // Integer.parseInt throws on input such as "5x" or a value beyond int
                        // range; that drops into the catch, skipping every later field and the
                        // commit.
                        if (!(responseParams[103].trim().equals("")))
                            spEdit.putInt("ClickCount", Integer.parseInt(responseParams[103].trim()));

                        if (!(responseParams[104].trim().equals("")))
                            spEdit.putBoolean("ShowOnBackPressFull", Boolean.parseBoolean(responseParams[104].trim()));

                        if (!(responseParams[105].trim().equals("")))
                            spEdit.putString("SparkleBanner", responseParams[105].trim());
                        else
                            spEdit.putString("SparkleBanner", "none");
                        if (!(responseParams[106].trim().equals("")))
                            spEdit.putString("SparkleFull", responseParams[106].trim());
                        else
                            spEdit.putString("SparkleFull", "none");

                        if (!(responseParams[107].trim().equals("")))
                            spEdit.putString("TextStickerBanner", responseParams[107].trim());
                        else
                            spEdit.putString("TextStickerBanner", "none");
                        if (!(responseParams[108].trim().equals("")))
                            spEdit.putString("TextStickerFull", responseParams[108].trim());
                        else
                            spEdit.putString("TextStickerFull", "none");

                        if (!(responseParams[109].trim().equals("")))
                            spEdit.putBoolean("isSystemVoiceTyping", Boolean.parseBoolean(responseParams[109].trim()));

                        if (!(responseParams[110].trim().equals("")))
                            spEdit.putString("ApiKey", responseParams[110].trim());
                        else
                            spEdit.putString("ApiKey", "none");

                        if (!(responseParams[111].trim().equals("")))
                            spEdit.putBoolean("IsShowPoweredLogo", Boolean.parseBoolean(responseParams[111].trim()));

                        if (!(responseParams[112].trim().equals("")))
                            spEdit.putString("EmojiArtNative", responseParams[112].trim());
                        else
                            spEdit.putString("EmojiArtNative", "none");
                        if (!(responseParams[113].trim().equals("")))
                            spEdit.putString("EmojiArtFull", responseParams[113].trim());
                        else
                            spEdit.putString("EmojiArtFull", "none");
                        // Fields 114, 115 and 117 test raw length rather than trimmed text, so a
                        // field of spaces counts as present; it still parses to false, the same as
                        // the empty case.
                        if (responseParams[114].length() > 0)
                            spEdit.putBoolean("isAppOpenInSplash", Boolean.parseBoolean(responseParams[114].trim()));
                        else
                            spEdit.putBoolean("isAppOpenInSplash", false);
                        if (responseParams[115].length() > 0)
                            spEdit.putBoolean("IsShowPhotoSetOption", Boolean.parseBoolean(responseParams[115].trim()));
                        else
                            spEdit.putBoolean("IsShowPhotoSetOption", false);

                        if (!(responseParams[116].trim().equals("")))
                            spEdit.putString("UserThemeFull", responseParams[116].trim());
                        else
                            spEdit.putString("UserThemeFull", "none");

                        if (responseParams[117].length() > 0)
                            spEdit.putBoolean("isPickImageOnCreate", Boolean.parseBoolean(responseParams[117].trim()));
                        else
                            spEdit.putBoolean("isPickImageOnCreate", false);
                        if (!(responseParams[118].trim().equals("")))
                            spEdit.putString("GameUrl", responseParams[118].trim());
                        else
                            spEdit.putString("GameUrl", "none");
                        if (!(responseParams[119].trim().equals("")))
                            spEdit.putString("CUST_API_KEY", responseParams[119].trim());
                        else
                            spEdit.putString("CUST_API_KEY", "none");
                        if (!(responseParams[120].trim().equals("")))
                            spEdit.putString("CUST_TAG_ID", responseParams[120].trim());
                        else
                            spEdit.putString("CUST_TAG_ID", "none");

                        // Everything gathered above is written in one commit; the puts before this
                        // point only live in the editor.
                        spEdit.commit();
                        spEdit.apply();
                        updateAdsAppId(prefs.getString("AAppId", getResources().getString(R.string.AppId)));

                        // A forced update hands control to checkForUpdate and neither schedules
                        // the splash ad nor posts openNextScreenTask, so the splash does not move
                        // on by itself from this path.
                        if (prefs.getBoolean("ForceUpdate", false)) {
                            AppUtils.checkForUpdate(SplashActivity.this, prefs, true);
                        } else {
                            // Both preload flags default to true when never stored, so
                            // interstitials are preloaded unless the config turned them off.
                            if (prefs.getBoolean("isAdmobPreLoad", true)) {
                                adManager.loadAdmobFull(getApplicationContext());
                            }
                            if (prefs.getBoolean("isAdxPreLoad", true)) {
                                adManager.loadAdxFull(getApplicationContext());
                            }
                            // The splash ad is scheduled before the navigation task is posted,
                            // giving it the delay window to load.
                            showSplashAdByProvider();
                            showAppOpenAdThenFinish();
                        }

                    } catch (Exception e) {
                        // Parse failures take the same route as a network failure, so navigation
                        // still happens with the previously stored config.
                        showSplashAdByProvider();
                        showAppOpenAdThenFinish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                    // On a failed request the stored config from an earlier run, or the defaults,
                    // drive the splash ad and navigation.
                    showSplashAdByProvider();
                    showAppOpenAdThenFinish();
                }
            });
        } else {
            showSplashAdByProvider();
            showAppOpenAdThenFinish();
        }
    }

    /**
     * The app-open ad is shown only when all four hold: a fresh launch, AdPositions enabled,
     * "isShowAppOpen" and "isAppOpenInSplash"; then navigation waits 2000 ms after the ad
     * finishes. Otherwise, for example when fromFresh is false, the task is posted immediately
     * with a 3000 ms delay.
     */
    public final void showAppOpenAdThenFinish() {
        if (fromFresh && AdPositions.getInstance(getApplicationContext()).isEnabled(getApplicationContext())) {
            if (prefs.getBoolean("isShowAppOpen", false)) {
                if (prefs.getBoolean("isAppOpenInSplash", false)) {
                    MyKeyboardApplication.mApp.showAdIfAvailable(SplashActivity.this, new MyKeyboardApplication.AdCallback() {
                        @Override
                        public void onFinished() {
                            mainThreadHandler.postDelayed(openNextScreenTask, 2000);
                        }
                    });
                    // Returning prevents a second post of the same task; without it the 3000 ms
                    // post would also fire.
                    return;
                }
            }
        }
        mainThreadHandler.postDelayed(openNextScreenTask, 3000);
    }

    /**
     * "SplashAds" chooses the provider: "admob" or "adx" schedules one interstitial, "ad-adx"
     * schedules both, and "none" or any other value schedules nothing.
     */
    public final void showSplashAdByProvider() {
        if (prefs.getString("SplashAds", "none").equals("admob")) {
            adManager.scheduleAdmobFull(this, getApplicationContext());
        } else if (prefs.getString("SplashAds", "none").equals("adx")) {
            adManager.scheduleAdxFull(this, getApplicationContext());
        } else if (prefs.getString("SplashAds", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(this, getApplicationContext());
            adManager.scheduleAdxFull(this, getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared while the splash is visible; onDestroy sets it again from the stored config.
        AdConfig.facebookEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // prefs is assigned in onCreate, so it is set here; with no stored "isLoadOnResumeAppOpen"
        // the flag goes back to true.
        AdConfig.facebookEnabled = prefs.getBoolean("isLoadOnResumeAppOpen", true);
    }

    /**
     * Reads the app's manifest meta-data through PackageManager and writes the given id into the
     * metaData bundle of the returned ApplicationInfo; a null metaData or lookup failure throws
     * and is swallowed.
     */
    public final void updateAdsAppId(String appId) {
        try {
            final ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            final BaseBundle bundle = app.metaData;
            String previousId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
            app.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            // Logs the value read back from the same bundle just written, so it shows the id
            // passed in.
            Log.d("AppId", "ReNamed Found: " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));
        } catch (Exception e) {
        }
    }

    /**
     * Non-fresh launches, where "isComeFresh" was false, never get the splash interstitial.
     */
    public final void showInterstitialIfFresh() {
        if (fromFresh) {
            showInterstitialAd();
        }
    }

    /**
     * Shows an already scheduled interstitial according to "SplashAds", using the same values as
     * showSplashAdByProvider.
     */
    public final void showInterstitialAd() {
        if (prefs.getString("SplashAds", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("SplashAds", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("SplashAds", "none").equals("ad-adx")) {

            // Alternate between AdMob and AdX on each splash
            if (prefs.getBoolean("SplashAdsShow", true)) {
                spEdit.putBoolean("SplashAdsShow", false);
                adManager.postAdmobFullShow();
            } else {
                spEdit.putBoolean("SplashAdsShow", true);
                adManager.postAdxFullShow();
            }
            // This commit also writes any puts still pending in the shared editor, such as those
            // left by a failed parse.
            spEdit.commit();
            spEdit.apply();

        }
    }
}
