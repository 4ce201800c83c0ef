/*
 * Shows one emoji-art pack from the shared list filled by IPhoneEmojiArtOnlineActivity and lets
 * the user download, extract, delete and share it. The text of the static download button doubles
 * as the screen's state: it moves through "Download", "Extracting...", "Done" and "Delete", and
 * the click handler branches on that text. A download passes through a storage-permission request
 * and a network check. For paid packs under the premium concept it also passes through a
 * rewarded-ad dialog before startDownload hands the zip to PRDownloader, and ExtractZipTask then
 * unpacks it and deletes the archive. The downloading flag blocks back navigation while a transfer
 * runs. Full-screen, rewarded and native ads are chosen by preference strings, and the "ad-adx"
 * mode alternates providers through a stored boolean.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.telvavo.PermissionHelper;

import storage.AdCallback;
import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import app.util.ActivityTracker;
import archive.ZipUtils;

/**
 * Detail screen for one emoji-art pack. The pack is chosen by the "position" extra, which indexes
 * IPhoneEmojiArtOnlineActivity.emojiArtItems1. The pack counts as installed when the folder
 * ThemePaths.getEmojiArtPath()/packName exists.
 */
public class IPhoneLEDEmojiArtDetailActivity extends AppCompatActivity {

    /**
     * Container of the preview; its drawing cache is captured as the image the share button sends.
     */
    public RelativeLayout previewLayout;
    public ImageView previewImage;
    /**
     * Static so static helpers such as setDownloadClickable and onCancelChosen can reach it; each
     * onCreate overwrites it with the current screen's view. Its label is read back as state by
     * the click handler, so the label strings must stay exactly as written everywhere.
     */
    public static IPhoneCustomTextViewSubTitle downloadButton;
    public AppCompatImageView stickerRippleView;
    public TextView downloadLabel;
    /**
     * Root emoji-art folder, assigned only in startDownload; ExtractZipTask and the download
     * listeners read it, so they rely on startDownload having run first.
     */
    public File downloadDir;
    public static IPhoneCustomTextViewSubTitle shareButton;


    public IPhoneCustomTextViewSubTitle progressText;
    public RelativeLayout progressLayout;
    public LinearLayout downloadLayout;

    /**
     * Holds the ad-provider choices and the alternation flags; the editor below is created once in
     * onCreate and reused by every ad method.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AppPrefs premiumHelper;

    /**
     * Index into IPhoneEmojiArtOnlineActivity.emojiArtItems1, taken from the "position" extra with
     * 0 as the default.
     */
    public int position;
    /**
     * True from the moment a request starts until it completes, fails or finishes extracting;
     * onBackPressed refuses to leave while it is set.
     */
    public boolean downloading = false;
    /**
     * Id returned by PRDownloader for the request started in startDownload.
     */
    public int downloadId = 0;
    /**
     * planType keeps "FREE" and packName stays null if reading the list item fails; both feed the
     * premium check and every path built under the emoji-art root.
     */
    public String planType = "FREE", packName;

    public TextView coinsText;
    public RelativeLayout coinsLayout;
    public AdManager adManager;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 26 exactly, the orientation is left unspecified; every other level locks the
        // screen to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.iphone_activity_emojiart_detail);
        // Reset so a recreated screen never starts with back navigation blocked.
        downloading = false;
        premiumHelper = new AppPrefs(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        previewImage = findViewById(R.id.img_preview);

        downloadButton = findViewById(R.id.button_download);

        RelativeLayout adView = findViewById(R.id.ad_container);
        // Runs before the list check, so the native ad is requested even when the screen finishes
        // at once for an empty list.
        loadNativeAd(adView);

        stickerRippleView = findViewById(R.id.sticker_ripple_lay);
        shareButton = findViewById(R.id.share_ripple_lay);
        previewLayout = findViewById(R.id.lay_preview);

        progressText = findViewById(R.id.progressData);
        progressLayout = findViewById(R.id.stk_download);
        downloadLabel = findViewById(R.id.txt_down_lbl);
        downloadLayout = findViewById(R.id.lay_download);

        coinsText = findViewById(R.id.tv_coins);
        coinsLayout = findViewById(R.id.lay_coins);

        downloadButton.setClickable(true);

        // An empty list finishes the screen at once; otherwise a missing extra falls back to item
        // 0.
        if (IPhoneEmojiArtOnlineActivity.emojiArtItems1.size() > 0) {
            position = getIntent().getIntExtra("position", 0);

            // Any failure here, such as a position past the end of the list, is swallowed, leaving
            // planType "FREE", packName null and the button with its layout text.
            try {
                planType = IPhoneEmojiArtOnlineActivity.emojiArtItems1.get(position).getPlan();
                packName = IPhoneEmojiArtOnlineActivity.emojiArtItems1.get(position).getName();
                // For a pack named "Hearts" this gives the emoji-art root plus "/Hearts", the same
                // folder that startDownload, ExtractZipTask and the delete branch check.
                String path = ThemePaths.getEmojiArtPath() + ("/" + packName);
                if (premiumHelper.isPremiumConcept()) {
                    coinsLayout.setVisibility(View.VISIBLE);
                    // Under the premium concept a free plan shows its own plan string upper-cased
                    // with a trailing space, so "basic" becomes "BASIC "; any other plan shows
                    // "Premium ".
                    if (premiumHelper.isFreeTheme(planType))
                        coinsText.setText(planType.toUpperCase() + " ");
                    else coinsText.setText("Premium ");
                } else coinsLayout.setVisibility(View.GONE);

                // The first label reflects the installed state: a missing folder offers "Download"
                // and an existing one offers "Delete".
                if (!new File(path).exists()) {
                    downloadButton.setText("Download");
                } else {
                    downloadButton.setText("Delete");
                }
            } catch (Exception ignored) {
            }
            stickerRippleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            try {
                ((IPhoneCustomTextViewMainTitle) findViewById(R.id.txttitle)).setText(IPhoneEmojiArtOnlineActivity.emojiArtItems1.get(position).getName());
                Glide.with(this).
                        load(IPhoneEmojiArtOnlineActivity.emojiArtItems1.get(position).getBigPreview()).
                        placeholder(R.drawable.load_big_emojiart).
                        into(previewImage);
            } catch (Exception ignored) {

            }
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // The network check wraps every branch, so even "Done" and "Delete" only show
                    // a toast while offline.
                    if (AppUtils.isNetworkAvailable(IPhoneLEDEmojiArtDetailActivity.this)) {
                        // Disabled first so repeated taps cannot start a second request; the
                        // branches re-enable it once their work ends, and for "Extracting..."
                        // ExtractZipTask does so later.
                        downloadButton.setClickable(false);
                        // "Done" is a one-tap acknowledgement that just turns the label into
                        // "Delete".
                        if (downloadButton.getText().equals("Done")) {
                            try {
                                downloadButton.setClickable(true);

                                downloadButton.setText("Delete");

                            } catch (Exception e) {
                                finish();
                            }
                        } else {
                            if (downloadButton.getText().equals("Delete")) {
                                String path = ThemePaths.getEmojiArtPath() + ("/" + packName);
                                // deleteFile removes the whole pack folder and resets the label to
                                // "Download".
                                deleteFile(new File(path));
                            } else {
                                // Taps during extraction are ignored and the button stays disabled
                                // until ExtractZipTask finishes.
                                if (downloadButton.getText().equals("Extracting...")) {
                                    // Do nothing
                                } else {
                                    try {
                                        // Asks for WRITE_EXTERNAL_STORAGE with request code 0; on
                                        // denial only the button is re-enabled, so the user can
                                        // tap again.
                                        PermissionHelper.requestPermissions(0, IPhoneLEDEmojiArtDetailActivity.this, new PermissionHelper.PermissionCallback() {
                                            @Override
                                            public void onDenied(boolean permanentlyDenied) {
                                                downloadButton.setClickable(true);
                                            }

                                            @Override
                                            public void onGranted() {
                                                // A second network check runs once permission is
                                                // granted, this time through AdPositions instead of
                                                // AppUtils.
                                                if (com.zentelin.keyboard.iphonekeyboard.other.AdPositions.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
                                                    // Paid packs under the premium concept go through
                                                    // the reward dialog, whose watch button ends in
                                                    // startDownload; free packs, or any pack when the
                                                    // concept is off, download directly.
                                                    if (premiumHelper.isPremiumConcept() && !premiumHelper.isFreeTheme(planType))
                                                        openPremiumDialog(IPhoneLEDEmojiArtDetailActivity.this);
                                                    else
                                                        startDownload();
                                                } else
                                                    Toast.makeText(getApplicationContext(), "Please Connect to Internet!", Toast.LENGTH_SHORT).show();


                                            }
                                        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    } catch (Exception e) {
                                        // If requesting the permission throws, only a toast is
                                        // shown.
                                        Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } else {
                        downloadButton.setClickable(true);
                        Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // The drawing cache is enabled only around the capture, so the layout does not
                    // keep a cached bitmap afterwards.
                    previewLayout.setDrawingCacheEnabled(true);
                    // Takes a separate bitmap from the cache before the next line releases it,
                    // since disabling the drawing cache destroys the cached bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(previewLayout.getDrawingCache());
                    previewLayout.setDrawingCacheEnabled(false);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setFlags(32768);
                    String shareText = getString(R.string.share_text);
                    // Appends the store listing address for this app's own package name to the
                    // share text.
                    shareText += "\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // saveShareImage returns null after an IO failure, in which case the intent
                    // carries a null stream.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, saveShareImage(bitmap));
                    sharingIntent.setType("image/*");
                    Intent shareIntent = Intent.createChooser(sharingIntent, "Share via");
                    // setFlags replaces the chooser intent's flags with FLAG_ACTIVITY_NEW_TASK
                    // alone.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shareIntent);
                }
            });

        } else {
            finish();
        }
    }

    /**
     * Static so code without an instance can toggle the button; it acts on the view of the most
     * recently created screen.
     */
    public static void setDownloadClickable(boolean state) {
        downloadButton.setClickable(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Exceptions from the tracker are ignored so resuming never fails because of it.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Glide's requests are torn down only when the screen is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing()) {
            try {
                Glide.with(this).onDestroy();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!downloading)
            finish();
        else {
            Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    public Uri saveShareImage(Bitmap myBitmap) {

        try {
            // The file name never changes and the file sits in the app-specific Pictures folder,
            // so each share overwrites the previous image.
            File myDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Share_Image.png");
            FileOutputStream out = new FileOutputStream(myDir);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            myBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // FileProvider turns the file into a content URI the receiving app can read; the
            // authority is the package name plus ".externalfiles" and must match a provider
            // declared for this package.
            return FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
                    + ".externalfiles", myDir);
        } catch (IOException ignored) {
        }
        // Reached only after an IOException.
        return null;
    }

    /**
     * Unpacks a downloaded zip off the main thread, then, back on the main thread, deletes the
     * archive and moves the button to "Done".
     */
    public class ExtractZipTask extends AsyncTask<Void, Void, Void> {

        public String zipPath;

        public ExtractZipTask(String zipPath) {
            this.zipPath = zipPath;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Extracts into the emoji-art root itself, not into a pack subfolder, so the pack
            // counts as installed only if the archive produces a folder named packName there.
            ZipUtils.unzip(zipPath, downloadDir.getAbsolutePath(), "");
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The follow-up runs one second after extraction ends, on a Handler bound to the
                // main thread where onPostExecute is called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Deletes downloadDir/packName.zip, the same file startDownload asked
                            // PRDownloader to write.
                            new File(downloadDir.getAbsolutePath() + File.separator + packName + ".zip").delete();
                            Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "EmojiArt Pack" + " Downloaded..", Toast.LENGTH_SHORT).show();
                            downloading = false;
                            downloadButton.setClickable(true);

                            downloadButton.setText("Done");
                            // Free packs, or every pack when the premium concept is off, count
                            // toward the interstitial cadence in showAdIfDue; paid packs have
                            // already gone through a rewarded ad.
                            if (premiumHelper.isFreeTheme(planType) || !premiumHelper.isPremiumConcept())
                                runAdIfDue(IPhoneLEDEmojiArtDetailActivity.this);
                        } catch (Exception e) {
                            // If the follow-up throws, the label falls back to "Download" so the
                            // user can try again.
                            downloading = false;
                            downloadButton.setText("Download");
                            Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 1000);
            } catch (Exception e1) {
                // Fallback for when posting fails: as in the download error path, the label
                // depends on whether the pack folder exists.
                downloading = false;
                if (premiumHelper.isFreeTheme(planType) || !premiumHelper.isPremiumConcept())
                    runAdIfDue(IPhoneLEDEmojiArtDetailActivity.this);
                if (!new File(downloadDir.getAbsolutePath() + File.separator + packName).exists()) {
                    downloadButton.setText("Download");
                    Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                } else {
                    downloadButton.setClickable(true);
                    downloadButton.setText("Done");
                }
            }
        }
    }

    /**
     * Handles both a folder and a plain file; the success toast and the label reset run whenever
     * nothing throws, whatever delete returned.
     */
    public void deleteFile(File file) {
        try {
            if (file.isDirectory())
                deleteRecursively(file);
            // For a folder, deleteRecursively has already removed it and this call changes
            // nothing; for a plain file this is the actual deletion.
            file.delete();
            Toast.makeText(this, "Delete Successfully..", Toast.LENGTH_SHORT).show();

            downloadButton.setText("Download");
            downloadButton.setClickable(true);
        } catch (Exception e) {
            // On failure only a log entry is written, and the label and clickability stay as they
            // were.
            Log.v("Exception :", e.getMessage());
        }
    }

    /**
     * Depth first: children go before their parent, because File.delete cannot remove a folder
     * that still has entries.
     */
    public void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                deleteRecursively(child);
        }
        file.delete();
    }

    public void startDownload() {
        // mkdir creates only the last path level, so the parent of the emoji-art root must already
        // exist.
        downloadDir = new File(ThemePaths.getEmojiArtPath() + "/");
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        try {
            // If packName.zip exists relative to the working directory, or the pack folder exists
            // under the root, nothing is requested and downloading stays false.
            if (new File(packName + ".zip").exists() || new File(downloadDir.getAbsolutePath() + File.separator + packName).exists())
                ;
            else {
                String url = IPhoneEmojiArtOnlineActivity.emojiArtItems1.get(position).getZipUrl();
                String destination = downloadDir.getAbsolutePath();
                String fileName = packName + ".zip";
                if (progressLayout.getVisibility() == View.GONE)
                    progressLayout.setVisibility(View.VISIBLE);
                // Free packs preload an interstitial here so one can be shown after extraction or
                // an error.
                if (premiumHelper.isFreeTheme(planType) || !premiumHelper.isPremiumConcept())
                    loadFullAd();
                // Set before the request starts so back navigation is blocked at once.
                downloading = true;
                downloadId = PRDownloader.download(url, destination, fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onProgress(Progress progress) {
                        // If the pack folder appears during the transfer, the display jumps
                        // straight to "Done".
                        if (new File(downloadDir.getAbsolutePath() + File.separator + packName).exists()) {
                            downloadButton.setClickable(true);
                            downloadButton.setText("Done");
                        } else {
                            // The first progress event swaps the button for the progress bar and
                            // its label.
                            if (progressLayout.getVisibility() == View.GONE) {
                                progressLayout.setVisibility(View.VISIBLE);
                                downloadLabel.setVisibility(View.VISIBLE);
                                downloadButton.setVisibility(View.GONE);
                            }
                            // Example: 2,500,000 of 10,000,000 bytes gives 2,500,000 × 100 /
                            // 10,000,000 = 25.0, cast to 25 and shown as "25%"; truncation means
                            // only the final bytes reach 100.
                            int currentProgress = (int) ((int) progress.currentBytes * 100.0F / (int) progress.totalBytes);
                            progressText.setText(currentProgress + "%");
                            // At 100 the bar is hidden and the button returns as "Extracting...",
                            // a label the click handler ignores.
                            if (currentProgress == 100) {
                                progressLayout.setVisibility(View.GONE);
                                downloadLabel.setVisibility(View.GONE);
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setText("Extracting...");
                            }
                        }
                    }
                }).start(new OnDownloadListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onDownloadComplete() {
                        // An existing pack folder means the zip is not extracted again.
                        if (new File(downloadDir.getAbsolutePath() + File.separator + packName).exists()) {
                            downloadButton.setClickable(true);
                            downloadDir.getAbsolutePath();
                            downloadButton.setText("Done");
                            downloading = false;
                        } else {
                            downloadButton.setText("Extracting...");
                            progressLayout.setVisibility(View.GONE);
                            downloadLabel.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                            // This path equals the destination plus the fileName given to
                            // PRDownloader above.
                            new ExtractZipTask(downloadDir.getAbsolutePath() + File.separator + packName + ".zip").execute();
                        }
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onError(Error error) {
                        // Clears the block on back navigation and restores the button before
                        // choosing its label.
                        downloading = false;
                        progressLayout.setVisibility(View.GONE);
                        downloadLabel.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setClickable(true);
                        if (premiumHelper.isFreeTheme(planType) || !premiumHelper.isPremiumConcept())
                            runAdIfDue(IPhoneLEDEmojiArtDetailActivity.this);
                        // A pack folder that exists despite the error is treated as installed and
                        // labelled "Done".
                        if (!new File(downloadDir.getAbsolutePath() + File.separator + packName).exists()) {
                            downloadButton.setText("Download");
                            Toast.makeText(IPhoneLEDEmojiArtDetailActivity.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                        } else {
                            downloadButton.setClickable(true);
                            downloadButton.setText("Done");
                        }
                    }
                });
            }
        } catch (Exception e) {
            downloading = false;
        }
    }

    // Shows a full-screen ad only on every n-th call, then advances the counter
    public final void showAdIfDue() {
        // Example with getClickCount() returning 3: totals 0, 3 and 6 show the ad while 1, 2, 4
        // and 5 do not, and the total advances afterwards in every case.
        if (premiumHelper.getTotalClickCount() % premiumHelper.getClickCount() == 0) {
            showFullAd();
        }
        premiumHelper.incrementTotalClickCount();
    }

    /**
     * Static forwarder used by the inner callbacks and by ExtractZipTask.
     */
    public static void runAdIfDue(IPhoneLEDEmojiArtDetailActivity iPhoneLEDEmojiArtDetailActivity) {
        iPhoneLEDEmojiArtDetailActivity.showAdIfDue();
    }

    /**
     * Static forwarder used from the permission callback.
     */
    public static void openPremiumDialog(IPhoneLEDEmojiArtDetailActivity iPhoneLEDEmojiArtDetailActivity) {
        iPhoneLEDEmojiArtDetailActivity.showPremiumDialog();
    }

    /**
     * The bottom sheet cannot be cancelled, so the user must pick one of its two buttons: watching
     * leads to showRewardedAd, and Cancel re-enables the download button.
     */
    public final void showPremiumDialog() {
        View customHead = View.inflate(this, R.layout.iphone_led_emojiart_premium_header, null);
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setHeaderView(customHead)
                .setTitle("Download EmojiArt Pack")
                .setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false)
                .addButton("Watch Video to Download", Color.WHITE, Color.GREEN, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onWatchVideoChosen(dialog, which))
                .addButton("Cancel", Color.WHITE, Color.RED, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onCancelChosen(dialog, which));


        builder.create();
        builder.show();
    }


    /**
     * The "EmojiArtFull" preference picks the provider: "admob", "adx", or "ad-adx" to alternate;
     * any other value, including the default "none", shows nothing and starts no download.
     */
    public final void showRewardedAd() {
        if (prefs.getString("EmojiArtFull", "none").equals("admob")) {
            // startDownload runs when the reward is earned and also when the callback reports
            // false.
            adManager.showAdmobReward(this, this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    startDownload();
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean finish) {
                    if (!finish) startDownload();
                }
            });
        } else if (prefs.getString("EmojiArtFull", "none").equals("adx")) {
            adManager.showAdxReward(this, this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    startDownload();
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean finish) {
                    if (!finish) startDownload();
                }
            });
        } else if (prefs.getString("EmojiArtFull", "none").equals("ad-adx")) {
            // In "ad-adx" mode the stored flag, true by default, picks showAdmobReward first and
            // is flipped before the call, so successive calls alternate; showFullAd flips the same
            // flag.
            if (prefs.getBoolean("EmojiArtFullAds", true)) {
                prefsEditor.putBoolean("EmojiArtFullAds", false);
                adManager.showAdmobReward(this, this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        startDownload();
                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean finish) {
                        if (!finish) startDownload();
                    }
                });
            } else {
                prefsEditor.putBoolean("EmojiArtFullAds", true);
                adManager.showAdxReward(this, this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        startDownload();
                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean finish) {
                        if (!finish) startDownload();
                    }
                });
            }
            // commit writes the flipped flag synchronously before the method returns; apply then
            // queues the same state again.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Starts the rewarded ad, then dismisses the dialog.
     */
    private void onWatchVideoChosen(DialogInterface dialog, int which) {
        showRewardedAd();
        dialog.dismiss();
    }

    /**
     * Static, so it can act only through the static download button.
     */
    public static void onCancelChosen(DialogInterface dialog, int which) {
        downloadButton.setClickable(true);
        dialog.dismiss();
    }


    /**
     * Shows an interstitial scheduled earlier by loadFullAd; the provider choice mirrors
     * showRewardedAd and shares its "EmojiArtFullAds" flag, so rewarded and full ads alternate as
     * one sequence.
     */
    public final void showFullAd() {
        if (prefs.getString("EmojiArtFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("EmojiArtFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("EmojiArtFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("EmojiArtFullAds", true)) {
                prefsEditor.putBoolean("EmojiArtFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("EmojiArtFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * The native ad has its own preference pair, "EmojiArtNative" and "EmojiArtNativeAds", and
     * alternates independently of the full-screen ads.
     */
    public final void loadNativeAd(RelativeLayout containerLayout) {
        if (prefs.getString("EmojiArtNative", "none").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, containerLayout, true);
        } else if (prefs.getString("EmojiArtNative", "none").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, containerLayout, true);
        } else if (prefs.getString("EmojiArtNative", "none").equals("ad-adx")) {
            if (prefs.getBoolean("EmojiArtNativeAds", true)) {
                prefsEditor.putBoolean("EmojiArtNativeAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, containerLayout, true);
            } else {
                prefsEditor.putBoolean("EmojiArtNativeAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, containerLayout, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // Any other value collapses the container so it takes no space on the screen.
            containerLayout.setBackgroundColor(Color.TRANSPARENT);
            containerLayout.removeAllViews();
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In "ad-adx" mode both providers are scheduled, because showFullAd may call either one
     * depending on the flag at show time.
     */
    public final void loadFullAd() {
        if (prefs.getString("EmojiArtFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(this, this);
        } else if (prefs.getString("EmojiArtFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(this, this);
        } else if (prefs.getString("EmojiArtFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(this, this);
            adManager.scheduleAdxFull(this, this);
        }
    }

}
