/*
 * Downloads a sticker archive, unpacks it and shows an interstitial ad when the work ends. A tap
 * on the download image asks for storage permission and checks the network. It then fetches the
 * zip from a base URL kept in preferences into the emoji sticker directory, updating a circular
 * progress bar as it goes. UnzipTask extracts the archive off the main thread, and if the sticker
 * database then reports no stickers, FinishDownloadTask loads the emoji list before the screen is
 * updated. The shared downloading flag is set when the request starts and cleared on error or when
 * either task finishes, and back navigation is refused while it is set.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.EmojiStickerDatabase;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.telvavo.PermissionHelper;

import java.io.File;

import archive.ZipUtils;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.AndroidNetworking;
import storage.ThemePaths;
import app.util.ActivityTracker;
import app.util.KeyboardAssets;
import app.util.StickerUtils;

public class IPhoneBigmojiDownloadActivity extends AppCompatActivity {

    public LinearLayout bigmojiLayout;
    public RelativeLayout noInternetLayout;
    public RelativeLayout refreshLayout;
    public ImageView downloadImage;
    public RelativeLayout progressLayout;
    public RelativeLayout bigmojiViewLayout;
    public RelativeLayout loadingLayout;
    public TextView labelText;

    public ImageView backImage;

    public CircleProgressBar progressBar;

    public EmojiStickerDatabase bigmojiHelper;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adHelper;
    /**
     * Read from the "isFromKb" intent extra; when true, leaving this screen also brings up
     * KeyboardMainActivity.
     */
    public boolean fromKeyboard = false;
    /**
     * True from the start of the request until the download fails or the last background task
     * finishes; onBackPressed checks it.
     */
    public boolean downloading = false;

    @Override
    public void onBackPressed() {
        // While a download is running the user only gets a toast and the activity stays open.
        if (!downloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The ad on leaving is shown only when "ShowOnBackPressFull" has been stored as
                // true, since it defaults to false.
                boolean showResultFull = prefs.getBoolean("ShowOnBackPressFull", false);
                if (showResultFull) {
                    showAd();
                }
            } else {
                boolean showResultFull = prefs.getBoolean("ShowOnBackPressFull", false);
                if (showResultFull) {
                    showAd();
                }
            }
            finish();
        } else {
            Toast.makeText(this, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the orientation request throws, the exception is ignored and setup continues in the
        // current orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.iphone_activity_bigmoji_download);

        // Keeps the display on for as long as this window is visible, including during the
        // download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bigmojiHelper = new EmojiStickerDatabase(this);

        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignored) {
        }

        // prefs must be assigned before loadAds runs on the next lines, because loadAds reads the
        // "EmojiFull" setting from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        adHelper = new AdManager(getApplicationContext());

        loadAds();

        labelText = findViewById(R.id.tvlabel);
        bigmojiLayout = findViewById(R.id.ll_bigmoji);
        downloadImage = findViewById(R.id.iv_downbigmoji);
        backImage = findViewById(R.id.iv_back_bigmoji);
        bigmojiViewLayout = findViewById(R.id.rl_bigmoji_view);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        loadingLayout = findViewById(R.id.rl_loading);
        progressLayout = findViewById(R.id.rl_progress);
        progressBar = findViewById(R.id.progress_download);

        // Chooses between the sticker layout and the no-internet layout; the refresh button calls
        // it again.
        updateInternetView();

        File emojiStickerFile = new File(ThemePaths.getEmojiStickerPath(), KeyboardAssets.emojiStickerJson);

        // If the sticker JSON file is already on disk, the stickers count as installed, so the
        // label is shown and the download view is hidden.
        if (emojiStickerFile.exists()) {
            labelText.setVisibility(View.VISIBLE);
            bigmojiViewLayout.setVisibility(View.GONE);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInternetView();
            }
        });

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests WRITE_EXTERNAL_STORAGE with request code 0; only onGranted does any
                // work.
                PermissionHelper.requestPermissions(0, IPhoneBigmojiDownloadActivity.this,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {
                            }

                            @Override
                            public void onGranted() {
                                // The network is checked again at tap time, because it may have
                                // dropped since the layout was chosen.
                                if (AppUtils.isNetworkAvailable(IPhoneBigmojiDownloadActivity.this)) {

                                    final String zipName = KeyboardAssets.emojiStickerZip;

                                    String urlPath =
                                            PrefUtils.getString2(
                                                    IPhoneBigmojiDownloadActivity.this,
                                                    KeyboardAssets.baseUrl
                                            );
                                    // The stored base and the zip name are joined with no
                                    // separator, so any trailing slash must already be part of the
                                    // stored base value.
                                    String url = urlPath + zipName;

                                    // Set before the request is built so that a back press during
                                    // the download is blocked at once.
                                    downloading = true;
                                    loadingLayout.setVisibility(View.GONE);
                                    labelText.setVisibility(View.GONE);
                                    downloadImage.setVisibility(View.GONE);
                                    progressLayout.setVisibility(View.VISIBLE);

                                    progressBar.setVisibility(View.VISIBLE);

                                    AndroidNetworking
                                            .download(url, ThemePaths.getEmojiStickerPath(), zipName)
                                            .setTag("downloadTest")
                                            .setPriority(Priority.MEDIUM)
                                            .build()
                                            .setDownloadProgressListener(new DownloadProgressListener() {
                                                @Override
                                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                                    // Skips updates when the total length is unknown
                                                    // (zero or less), which also avoids a division by
                                                    // zero. Multiplying before dividing keeps integer
                                                    // precision: 2,500,000 of 10,000,000 bytes gives
                                                    // 250,000,000 / 10,000,000 = 25.
                                                    if (totalBytes > 0) {
                                                        int progress = (int) (bytesDownloaded * 100 / totalBytes);
                                                        progressBar.setProgress(progress);
                                                    }
                                                }
                                            })
                                            .startDownload(new DownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {

                                                    // The bar is swapped for the loading view while
                                                    // extraction runs; downloading stays true until a
                                                    // background task clears it.
                                                    progressBar.setVisibility(View.GONE);

                                                    loadingLayout.setVisibility(View.VISIBLE);

                                                    // The path is built from the same directory and file
                                                    // name that the download was written to.
                                                    new UnzipTask(
                                                            ThemePaths.getEmojiStickerPath() + "/" + zipName
                                                    ).execute();

                                                }

                                                @Override
                                                public void onError(ANError anError) {
                                                    // On failure the download image is shown again so
                                                    // the user can retry, and all progress views are
                                                    // hidden.
                                                    loadingLayout.setVisibility(View.GONE);
                                                    progressLayout.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                    labelText.setVisibility(View.GONE);
                                                    downloadImage.setVisibility(View.VISIBLE);
                                                    showAdsAfterDownload(IPhoneBigmojiDownloadActivity.this);
                                                    downloading = false;
                                                }
                                            });
                                } else {
                                    Toast.makeText(
                                            IPhoneBigmojiDownloadActivity.this,
                                            "No Internet..!",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                );
            }
        });
    }

    /**
     * Static entry point used from the download and task callbacks to show the interstitial for
     * the given activity.
     */
    public static void showAdsAfterDownload(IPhoneBigmojiDownloadActivity iPhoneBigmojiDownloadActivity) {
        iPhoneBigmojiDownloadActivity.showAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception from the splash redirect check is ignored so that resuming still
            // completes.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    public void updateInternetView() {
        if (AppUtils.isNetworkAvailable(this)) {
            noInternetLayout.setVisibility(View.GONE);
            bigmojiLayout.setVisibility(View.VISIBLE);
        } else {
            bigmojiLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Schedules interstitials by the "EmojiFull" value: "admob" or "adx" schedules one network,
     * "ad-adx" schedules both, and any other value, including the default "none", schedules
     * nothing.
     */
    public final void loadAds() {
        if (prefs.getString("EmojiFull", "none").equals("admob")) {
            adHelper.scheduleAdmobFull(this, this);
        } else if (prefs.getString("EmojiFull", "none").equals("adx")) {
            adHelper.scheduleAdxFull(this, this);
        } else if (prefs.getString("EmojiFull", "none").equals("ad-adx")) {
            adHelper.scheduleAdmobFull(this, this);
            adHelper.scheduleAdxFull(this, this);
        }
    }

    /**
     * Shows the interstitial that loadAds scheduled, using the same "EmojiFull" value. For
     * "ad-adx" it alternates on the "EmojiFullAds" flag, which defaults to true: the first show
     * uses AdMob and stores false, the next uses ADX and stores true.
     */
    public final void showAd() {
        if (prefs.getString("EmojiFull", "none").equals("admob")) {
            adHelper.postAdmobFullShow();
        } else if (prefs.getString("EmojiFull", "none").equals("adx")) {
            adHelper.postAdxFullShow();
        } else if (prefs.getString("EmojiFull", "none")
                .equals("ad-adx")) {
            // Alternate between the two networks on each show
            if (prefs.getBoolean("EmojiFullAds", true)) {
                prefsEditor.putBoolean("EmojiFullAds", false);
                adHelper.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("EmojiFullAds", true);
                adHelper.postAdxFullShow();
            }
            // Saves the toggled flag, so the alternation carries over to later instances of this
            // screen.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }


    /**
     * Extracts the downloaded archive in the background and then decides whether the emoji list
     * still has to be loaded.
     */
    public class UnzipTask extends AsyncTask<Void, String, Void> {
        public String path;

        public UnzipTask(String path) {
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                File theZip = new File(path);

                if (theZip.exists()) {
                    // Extracts into the main theme path rather than the sticker directory, and
                    // deletes the zip only after extraction has returned.
                    ZipUtils.unzip(theZip.getPath(), ThemePaths.getMainPath(), "");
                    // delete zip file
                    theZip.delete();
                }
            } catch (Exception ignored) {
            }
            // Exceptions are swallowed, so onPostExecute still runs and the UI is reset even after
            // a failed extraction.
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A count of zero sends the work on to FinishDownloadTask; otherwise the same
            // completion steps run here directly.
            int count = bigmojiHelper.getStickerCount();

            if (count == 0) {
                new FinishDownloadTask().execute();
            } else {
                downloading = false;
                progressLayout.setVisibility(View.GONE);
                File emojiStickerFile = new File(ThemePaths.getEmojiStickerPath(), KeyboardAssets.emojiStickerJson);
                // The label replaces the download view only if extraction produced the sticker
                // JSON; otherwise the progress views are hidden and nothing else changes.
                if (emojiStickerFile.exists()) {
                    labelText.setVisibility(View.VISIBLE);
                    bigmojiViewLayout.setVisibility(View.GONE);
                }
                showAdsAfterDownload(IPhoneBigmojiDownloadActivity.this);
            }
        }
    }

    /**
     * Runs StickerUtils.loadEmojiList off the main thread, then performs the same completion steps
     * as UnzipTask: it clears downloading, hides progress, switches the label and shows the ad.
     */
    public class FinishDownloadTask extends AsyncTask<Void, String, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            StickerUtils.loadEmojiList(IPhoneBigmojiDownloadActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            downloading = false;
            progressLayout.setVisibility(View.GONE);
            File emojiStickerFile = new File(ThemePaths.getEmojiStickerPath(), KeyboardAssets.emojiStickerJson);
            if (emojiStickerFile.exists()) {
                labelText.setVisibility(View.VISIBLE);
                bigmojiViewLayout.setVisibility(View.GONE);
            }
            showAdsAfterDownload(IPhoneBigmojiDownloadActivity.this);
        }
    }
}
