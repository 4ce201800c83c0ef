/*
 * Shows one sticker pack's details in a four-column grid and lets the user download, delete or
 * share the pack, or hand it to WhatsApp. The pack and the caller's list adapter reach the
 * activity through static fields that start() sets just before launching, so each launch
 * overwrites them for every instance. A download runs from the download button through a storage
 * permission request and an optional rewarded-ad unlock dialog to a PRDownloader fetch of a zip,
 * then a background task unzips and installs it and the button state and caller's adapter are
 * refreshed. The downloadInProgress flag gates back navigation, repeat downloads and the refresh
 * done on resume. Ad networks are picked from default shared preferences, and some keys alternate
 * between two networks.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerContentProvider;
import com.zentelin.keyboard.iphonekeyboard.listener.GlidePauseScrollListener;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.models.WallpaperPack;

import com.telvavo.PermissionHelper;

import app.adapters.StickerDetailAdapter;
import app.adapters.StickerHomeAdapter;
import app.util.ActivityTracker;
import app.util.PermissionDialog;
import app.util.ShareDialogs;
import app.util.StickerManager;

import storage.AdCallback;
import storage.AppPrefs;
import storage.ThemePaths;

import archive.ZipUtils;

import app.base.BaseActivity2;

import com.downloader.OnDownloadListener;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import java.io.File;

public class IPhoneStickerDetailActivity2 extends BaseActivity2 implements StickerDetailAdapter.OnStickerClickListener, StickerManager.StickerCallback {

    /**
     * Request code for the WhatsApp add-pack activity; onActivityResult only inspects results that
     * carry this code.
     */
    public final static int REQUEST_ADD_STICKER = 200;
    /**
     * Extra keys that buildWhatsappIntent puts on the enable-sticker-pack intent.
     */
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";

    /**
     * Pack shown by the most recently started instance; it is written by start() and read
     * throughout, so it is null if the activity is created without going through start().
     */
    public static StickerPackDetails currentStickerPack;

    /**
     * Adapter of the launching screen, notified after a download finishes or fails so its list
     * reflects the new state; it may be null.
     */
    public static StickerHomeAdapter currentAdapter;

    public RelativeLayout progressLayout;
    public CircleProgressBar progressBar;
    public TextView titleView, freeTagView;
    public ImageView downloadButton, shareButton, backButton, whatsappButton;

    /**
     * Origin code read from the launch intent (0 when absent) and passed on to
     * StickerDetailAdapter.
     */
    public int stickerFrom;

    public RequestManager glideRequests;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;

    public StickerDetailAdapter stickerDetailAdapter;

    /**
     * One editor kept for the activity's lifetime, used to flip the alternation flags for the
     * "ad-adx" ad mode.
     */
    public SharedPreferences.Editor preferencesEditor;
    public SharedPreferences preferences;

    public AdManager adManager;

    /**
     * Root folder for sticker downloads, assigned in downloadStickerPack and reused by the
     * download callbacks and StickerPackDownloadTask, so it must be set before either runs.
     */
    public File stickerDirectory;

    /**
     * Zip file name of the current download, taken from the last path segment of the pack's
     * getCreatedAt() value; onPostExecute uses it to delete the zip after extraction.
     */
    public String downloadFileName;

    /**
     * True from the moment a download starts until it completes, fails, is cancelled or is
     * extracted; while true, back presses are refused, new downloads are rejected and onResume
     * skips the button refresh.
     */
    public boolean downloadInProgress = false;
    public AppPrefs premiumManager;


    /**
     * Publishes the pack and adapter through the static fields before the activity starts, because
     * only the origin code travels in the intent; a null context or pack makes the call a no-op.
     */
    @SuppressLint("WrongConstant")
    public static void start(Context context, StickerPackDetails stickerPackDetails, int stickerFrom, StickerHomeAdapter adapter) {
        if (context == null || stickerPackDetails == null) {
            return;
        }

        Intent intent = new Intent(context, IPhoneStickerDetailActivity2.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("stickerFrom", stickerFrom);
        currentStickerPack = stickerPackDetails;

        currentAdapter = adapter;
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving mid-download is refused so the download callbacks and extraction task still have
        // a live activity to update.
        if (downloadInProgress) {
            Toast.makeText(IPhoneStickerDetailActivity2.this, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation and keep-screen-on failures are ignored so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }

        // Set the content view for this activity
        setContentView(R.layout.iphone_activity_sticker_detail);

        glideRequests = Glide.with(this);
        // Must run before setupRecyclerView, which hands stickerFrom to the adapter.
        readStickerFromIntent();

        // premiumManager and preferences must exist before setupViews and loadNativeAd, which read
        // them.
        premiumManager = new AppPrefs(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();

        adManager = new AdManager(getApplicationContext());

        // Without a pack nothing is bound, so the views and the native ad stay unset.
        if (currentStickerPack != null) {
            setupViews();
            setupRecyclerView();
            RelativeLayout adContainer = findViewById(R.id.ad_container);
            loadNativeAd(adContainer);
        }

        downloadInProgress = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // While downloading, the progress layout is left in place rather than being replaced by
        // the finished or unfinished button state.
        if (!downloadInProgress)
            updateDownloadState();

        // Lets ActivityTracker send the user back to the splash screen when it decides to; any
        // exception it throws is ignored.
        try {
            ActivityTracker.redirectToSplashIfNeeded(IPhoneStickerDetailActivity2.this);
        } catch (Exception ignored) {
        }
    }

    public final void readStickerFromIntent() {
        Intent extras = getIntent();
        if (extras != null) {
            // Defaults to 0 when the extra is missing.
            stickerFrom = extras.getIntExtra("stickerFrom", 0);
        }
    }

    public final void setupRecyclerView() {
        recyclerView = findViewById(R.id.sticker_detail_recyclerview);
        recyclerView.setNestedScrollingEnabled(false);
        // Four columns per row.
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        stickerDetailAdapter = new StickerDetailAdapter(this, glideRequests,
                currentStickerPack, stickerFrom);
        stickerDetailAdapter.setStickerClickListener(this);
        recyclerView.setAdapter(stickerDetailAdapter);

        // Hands the shared Glide request manager to a scroll listener, which by its name pauses
        // image loading during scrolls.
        recyclerView.addOnScrollListener(new GlidePauseScrollListener(glideRequests));

    }

    public final void setupViews() {
        titleView = findViewById(R.id.tv_tdetail);
        freeTagView = findViewById(R.id.isfreetag);
        downloadButton = findViewById(R.id.iv_stk_down);
        shareButton = findViewById(R.id.iv_stk_share);
        whatsappButton = findViewById(R.id.iv_stk_whats);
        backButton = findViewById(R.id.iv_back_tdetail);

        progressLayout = findViewById(R.id.rl_progress);
        progressBar = findViewById(R.id.top_progress);

        // The title comes from getSummary(), the same value used as the extracted folder name.
        titleView.setText(currentStickerPack.getSummary());

        // The category text is shown as a tag only when the premium concept is on and ads have not
        // been removed; otherwise the tag is hidden.
        if (premiumManager.isPremiumConcept() && !premiumManager.isRemoveAds())
            freeTagView.setText(currentStickerPack.getCategory());
        else
            freeTagView.setVisibility(View.GONE);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDownloadRequest();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked();

            }
        });


        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WhatsApp button does nothing unless the path in getLicense() exists on disk,
                // since that path is what the content provider reads.
                if (!new File(currentStickerPack.getLicense()).exists()) {
                    return;
                }
                try {
                    // Loads pack metadata from the local pack path and sends its numeric id
                    // (turned into a string) and title; any failure is dropped without feedback.
                    WallpaperPack wallpaperPack = StickerContentProvider.instance.initialize(currentStickerPack.getLicense());
                    sendToWhatsapp("" + wallpaperPack.getIntId(), wallpaperPack.getTitle());
                } catch (Exception ignore) {
                }
            }
        });

    }


    /**
     * Starts the add-pack intent for a result so onActivityResult can report validation errors;
     * the toast is reached only when starting fails.
     */
    public final void sendToWhatsapp(String identifier, String stickerpackname) {

        Intent whatsappIntent = buildWhatsappIntent(identifier, stickerpackname);

        // Restricting the intent to one package makes ActivityNotFoundException mean that app is
        // not installed, which gets the longer install hint.
        whatsappIntent.setPackage("com.whatsapp");
        String errorToastMsg = "Error in Sticker Adding";
        int toastLength = Toast.LENGTH_SHORT;
        try {
            startActivityForResult(whatsappIntent, REQUEST_ADD_STICKER);
            return;
        } catch (ActivityNotFoundException ex) {
            errorToastMsg = "Please Install Whatsapp..!";
            toastLength = Toast.LENGTH_LONG;
        } catch (Exception e) {
        }

        Toast.makeText(IPhoneStickerDetailActivity2.this, errorToastMsg, toastLength).show();
    }

    public final void prepareFullAd() {
        // The "GifStickerFull" preference picks the network: "admob", "adx", or "ad-adx" for both;
        // any other value, including the default "none", prepares nothing.
        if (preferences.getString("GifStickerFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this);
        } else if (preferences.getString("GifStickerFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this);
        } else if (preferences.getString("GifStickerFull", "none").equals("ad-adx")) {
            // Both networks are prepared since the shown one alternates
            adManager.scheduleAdmobFull(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this);
            adManager.scheduleAdxFull(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this);
        }
    }

    public final void loadNativeAd(RelativeLayout container) {
        // The "GifStickerNative" preference picks the network the same way as the full-screen key,
        // and any unknown value hides and empties the ad container.
        if (preferences.getString("GifStickerNative", "none").equals("admob")) {
            adManager.loadAdmobNative(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this, container, true);
        } else if (preferences.getString("GifStickerNative", "none").equals("adx")) {
            adManager.loadAdxNative(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this, container, true);
        } else if (preferences.getString("GifStickerNative", "none").equals("ad-adx")) {
            // In "ad-adx" mode the stored flag alternates on every call: it starts true, so the
            // first load uses admob and stores false, and the next uses adx and stores true, so
            // the choice carries across launches.
            if (preferences.getBoolean("GifStickerNativeAds", true)) {
                preferencesEditor.putBoolean("GifStickerNativeAds", false);
                adManager.loadAdmobNative(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this, container, true);
            } else {
                preferencesEditor.putBoolean("GifStickerNativeAds", true);
                adManager.loadAdxNative(IPhoneStickerDetailActivity2.this, IPhoneStickerDetailActivity2.this, container, true);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an interstitial prepared earlier by prepareFullAd. In "ad-adx" mode it alternates
     * through the "GifStickerFullAds" flag, which showRewardAd also flips, so the two methods
     * share one rotation.
     */
    public final void showFullAd() {
        if (preferences.getString("GifStickerFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (preferences.getString("GifStickerFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (preferences.getString("GifStickerFull", "none").equals("ad-adx")) {
            if (preferences.getBoolean("GifStickerFullAds", true)) {
                preferencesEditor.putBoolean("GifStickerFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                preferencesEditor.putBoolean("GifStickerFullAds", true);
                adManager.postAdxFullShow();
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }

    public final void handleDownloadRequest() {
        // State 0 is treated as already downloaded: the button then offers deletion via the
        // dialog; any other state starts a download if the network is available.
        if (StickerManager.getStickerState(currentStickerPack) == 0) {
            PermissionDialog.showDeleteDialog(IPhoneStickerDetailActivity2.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    addPackAndFinish();
                }
            });
        } else if (AppUtils.isNetworkAvailable(IPhoneStickerDetailActivity2.this)) {
            requestStoragePermission();
        } else {
            Toast.makeText(this, "No Internet..!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Despite the name, it deletes the pack's files by id and summary, resets the buttons, and
     * closes the screen.
     */
    public void addPackAndFinish() {
        StickerManager.deleteStickerByPath(currentStickerPack.getId(), currentStickerPack.getSummary());
        showNotDownloadedState();
        finish();
    }

    /**
     * Request storage permission
     */
    public void requestStoragePermission() {
        // The progress layout is shown and the download button disabled before the permission
        // prompt, so a second tap cannot start another request.
        showProgress();
        PermissionHelper
                .requestPermissions(0, this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Packs outside the free list need the rewarded-video unlock when the
                        // premium concept is on; otherwise the download starts right away.
                        if (premiumManager.isPremiumConcept() && !premiumManager.isFreeTheme(currentStickerPack.getCategory()))
                            invokeShowUnlockDialog(IPhoneStickerDetailActivity2.this, currentStickerPack);
                        else {
                            downloadStickerPack(currentStickerPack);
                        }
                    }

                    @Override
                    public void onDenied(boolean neverAskAgain) {
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    public void downloadStickerPack(final StickerPackDetails stickerPackDetails) {

        // Creates only the last folder level with mkdir, so the parent path from StickerManager
        // must already exist.
        stickerDirectory = new File(StickerManager.getStickerRoot() + "/");

        if (!stickerDirectory.exists())
            stickerDirectory.mkdir();

        try {

            // getCreatedAt() holds the download URL; File is used only to take its last path
            // segment as the zip name, for example ".../packs/cats.zip" gives "cats.zip".
            File tFile = new File(stickerPackDetails.getCreatedAt());
            downloadFileName = tFile.getName();

            // Guards against parallel downloads, such as when both reward callbacks in
            // showRewardAd fire.
            if (downloadInProgress) {
                Toast.makeText(IPhoneStickerDetailActivity2.this, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The fetch is skipped when a file with the zip name already exists, either relative
            // to the working directory or under the sticker root.
            if (new File(downloadFileName).exists() || new File(stickerDirectory.getAbsolutePath() + File.separator + downloadFileName).exists())
                return;

            downloadInProgress = true;
            showProgress();
            // The interstitial is only prepared for users who will later see one: free categories,
            // or all packs when the premium concept is off.
            if (premiumManager.isFreeTheme(stickerPackDetails.getCategory()) || !premiumManager.isPremiumConcept())
                prepareFullAd();

            PRDownloader.download(stickerPackDetails.getCreatedAt(), stickerDirectory.getAbsolutePath(), downloadFileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {

                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            try {
                                // Converts bytes to a whole percent; for example 2,500,000 of
                                // 10,000,000 bytes gives 25. If totalBytes is zero the division
                                // throws, and the bar is left as it was.
                                progressBar.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Only the flag is cleared on cancel; the progress layout stays as it
                            // is.
                            downloadInProgress = false;
                        }

                    })
                    .start(new OnDownloadListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onDownloadComplete() {
                            // If no folder named after the pack's summary exists yet, the zip is
                            // extracted and installed off the main thread, and that task clears
                            // downloadInProgress later; otherwise the pack counts as already
                            // extracted and the state is finalized here.
                            if (!new File(stickerDirectory.getAbsolutePath() + File.separator + stickerPackDetails.getSummary()).exists()) {
                                ZipUtils flUtils = new ZipUtils();
                                // Extraction reads the zip from the sticker root using the shared
                                // downloadFileName, which onPostExecute later deletes.
                                new StickerPackDownloadTask(stickerPackDetails, stickerDirectory.getAbsolutePath() + File.separator + downloadFileName).execute();
                            } else {
                                downloadInProgress = false;
                                refreshDownloadState(IPhoneStickerDetailActivity2.this);
                                refreshAdapter();
                                if (premiumManager.isFreeTheme(stickerPackDetails.getCategory()) || !premiumManager.isPremiumConcept()) {
                                    showInterstitialAd(IPhoneStickerDetailActivity2.this);
                                }
                            }

                        }

                        @SuppressLint("WrongConstant")
                        @Override
                        public void onError(Error error) {
                            // Failure clears the flag and refreshes both screens, and may still
                            // count toward the periodic interstitial.
                            downloadInProgress = false;
                            Toast.makeText(IPhoneStickerDetailActivity2.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                            refreshAdapter();
                            refreshDownloadState(IPhoneStickerDetailActivity2.this);
                            if (premiumManager.isFreeTheme(stickerPackDetails.getCategory()) || !premiumManager.isPremiumConcept()) {
                                showInterstitialAd(IPhoneStickerDetailActivity2.this);
                            }
                        }
                    });
        } catch (Exception ignored) {
        }

    }

    /**
     * Downloads one sticker image from the URL to a fixed cache file name, replacing whatever
     * sample was shared before, then shares it through the FileProvider authority from resources.
     */
    public void shareSampleSticker(final String url) {
        File temp = new File(ThemePaths.getStkCachePath() + "/");

        if (!temp.exists())
            temp.mkdir();

        try {
            final String path = temp.getAbsolutePath() + File.separator + "sample_share.webp";

            PRDownloader.download(url, temp.getAbsolutePath(), "sample_share.webp")
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {

                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }

                    })
                    .start(new OnDownloadListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onDownloadComplete() {
                            // The file must sit under a path the FileProvider authority exposes,
                            // or getUriForFile throws an IllegalArgumentException, which nothing
                            // here catches.
                            File file = new File(path);
                            Uri uri = FileProvider.getUriForFile(IPhoneStickerDetailActivity2.this,
                                    getString(R.string.external_file_provider_authority), file);
                            IPhoneStickerDetailActivity2.this.shareStickerImage(uri);
                        }

                        @SuppressLint("WrongConstant")
                        @Override
                        public void onError(Error error) {
                            Toast.makeText(IPhoneStickerDetailActivity2.this, "No internet or failed..!", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onStickerClick(IPhoneSticker sticker, String localPath, String url) {
        // Clicks without a sticker or a local file path are ignored, since the share dialog needs
        // a file.
        if (sticker == null || TextUtils.isEmpty(localPath)) {
            return;
        }
        Bundle bundle = new Bundle();
        // Labels are built as "id_name" so each pack and sticker is identified uniquely in the
        // bundle handed to the share dialog.
        bundle.putString("DetailShareStickerPackName", currentStickerPack.getId() + "_" + currentStickerPack.getSummary());
        bundle.putString("DetailShareStickerName", sticker.getStickerId() + "_" + sticker.getName());
        ShareDialogs.shareSticker(IPhoneStickerDetailActivity2.this, localPath, url, bundle);
    }

    /**
     * Refresh Download state
     */
    public final void updateDownloadState() {
        // Installed packs show the delete icon and the WhatsApp button; otherwise
        // showNotDownloadedState decides from the local files.
        if (StickerManager.isStickerInstalled(IPhoneStickerDetailActivity2.this, currentStickerPack.getId()))
            showDownloadedState();
        else
            showNotDownloadedState();

    }

    @SuppressLint("WrongConstant")
    public void showDownloadedState() {
        progressLayout.setVisibility(View.GONE);
        whatsappButton.setVisibility(View.VISIBLE);
        downloadButton.setBackgroundResource(R.drawable.stk_delete_down_xml);
    }

    @SuppressLint("WrongConstant")
    public final void showNotDownloadedState() {
        progressLayout.setVisibility(View.GONE);

        // Even when the pack is not reported as installed, a local pack path that still exists
        // keeps the delete icon and WhatsApp button, so files left on disk can still be removed or
        // sent.
        if (currentStickerPack.getLicense() == null || !StickerManager.fileExists(currentStickerPack.getLicense())) {
            downloadButton.setEnabled(true);
            whatsappButton.setVisibility(View.GONE);
            downloadButton.setBackgroundResource(R.drawable.stk_detail_down_xml);
        } else {
            downloadButton.setEnabled(true);
            whatsappButton.setVisibility(View.VISIBLE);
            downloadButton.setBackgroundResource(R.drawable.stk_delete_down_xml);
        }

    }

    /**
     * Refresh Download manager home
     */
    public void refreshAdapter() {
        // The caller's adapter is optional; when null there is no list to refresh.
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("WrongConstant")
    public final void showProgress() {
        // Disabling the button is paired with hideProgress, and the state methods re-enable it.
        progressLayout.setVisibility(View.VISIBLE);
        downloadButton.setEnabled(false);
    }


    @SuppressLint("WrongConstant")
    public final void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        downloadButton.setEnabled(true);
    }

    public void shareStickerImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The chooser's own NEW_TASK flag governs how the share sheet is launched, while the inner
        // intent carries the text, stream and MIME type.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Intent.EXTRA_TEXT,
                ((getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName()) + "\n"));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "Share via");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    public void onShareClicked() {
        // Downloaded packs share their local icon.png, falling back to the file path held in
        // getName(); packs not yet downloaded fetch the sample image from getName() as a URL.
        if (StickerManager.getStickerState(currentStickerPack) == 0) {
            String imageFileName = currentStickerPack.getLicense() + "/icon.png";
            Uri uri;
            File file = new File(imageFileName);
            if (file.exists())
                uri = FileProvider.getUriForFile(this, getString(R.string.external_file_provider_authority), file);
            else
                uri = FileProvider.getUriForFile(this, getString(R.string.external_file_provider_authority),
                        new File(currentStickerPack.getName()));

            IPhoneStickerDetailActivity2.this.shareStickerImage(uri);
        } else {
            shareSampleSticker(currentStickerPack.getName());
        }
    }

    /**
     * Runs the rewarded ad for the pack, then closes the unlock dialog.
     */
    private void onWatchVideoChosen(StickerPackDetails stickerPackDetails, DialogInterface dialogInterface, int i) {
        showRewardAd(stickerPackDetails);
        dialogInterface.dismiss();
    }
    /**
     * Cancelling the unlock dialog hides the progress that requestStoragePermission showed and
     * re-enables the download button.
     */
    private void onCancelChosen(DialogInterface dialogInterface, int i) {
        hideProgress();
        dialogInterface.dismiss();
    }

    /**
     * The download starts when the user earns the reward or when the ad callback reports false.
     * Uses the same "GifStickerFull" key as the interstitials, so when that key is "none" or
     * unknown neither an ad nor a download follows.
     */
    public final void showRewardAd(final StickerPackDetails stickerPackDetails) {
        if (preferences.getString("GifStickerFull", "none").equals("admob")) {
            adManager.showAdmobReward(IPhoneStickerDetailActivity2.this, this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@androidx.annotation.NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                    downloadStickerPack(stickerPackDetails);
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean value) {
                    if (!value)
                        downloadStickerPack(stickerPackDetails);
                }
            });

        } else if (preferences.getString("GifStickerFull", "none").equals("adx")) {
            adManager.showAdxReward(IPhoneStickerDetailActivity2.this, this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@androidx.annotation.NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                    downloadStickerPack(stickerPackDetails);
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean value) {
                    if (!value)
                        downloadStickerPack(stickerPackDetails);
                }
            });
        } else if (preferences.getString("GifStickerFull", "none").equals("ad-adx")) {
            // The alternation here advances the same flag as showFullAd, so a rewarded ad and an
            // interstitial share one admob/adx rotation.
            if (preferences.getBoolean("GifStickerFullAds", true)) {
                preferencesEditor.putBoolean("GifStickerFullAds", false);
                adManager.showAdmobReward(IPhoneStickerDetailActivity2.this, this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@androidx.annotation.NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                        downloadStickerPack(stickerPackDetails);

                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean value) {
                        if (!value) {
                            downloadStickerPack(stickerPackDetails);
                        }
                    }
                });

            } else {
                preferencesEditor.putBoolean("GifStickerFullAds", true);
                adManager.showAdxReward(IPhoneStickerDetailActivity2.this, this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@androidx.annotation.NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                        downloadStickerPack(stickerPackDetails);

                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean value) {
                        if (!value) {
                            downloadStickerPack(stickerPackDetails);
                        }
                    }
                });
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        }

    }

    /**
     * Unzips the downloaded archive into the sticker root and installs the extracted folder on a
     * background thread, then updates the UI on the main thread; it reads the outer activity's
     * stickerDirectory and downloadFileName, so both must stay unchanged until it finishes.
     */
    public class StickerPackDownloadTask extends AsyncTask<Void, Void, Void> {

        public StickerPackDetails stickerPack;
        public String sourceUrl;

        public StickerPackDownloadTask(StickerPackDetails stickerPack, String url) {
            this.stickerPack = stickerPack;
            this.sourceUrl = url;
        }

        @Override
        public Void doInBackground(Void... urls) {
            // The zip must contain a top-level folder named after the pack's summary, because
            // installPackage is pointed at that folder.
            ZipUtils.unzip(sourceUrl, stickerDirectory.getAbsolutePath(), "");
            StickerManager.installPackage(IPhoneStickerDetailActivity2.this,
                    new File(stickerDirectory, stickerPack.getSummary()));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                // Deletes the zip once it has been extracted, using the outer field rather than
                // sourceUrl.
                new File(stickerDirectory.getAbsolutePath() + File.separator + downloadFileName).delete();

                Toast.makeText(IPhoneStickerDetailActivity2.this, "Sticker Pack" + " Downloaded..", Toast.LENGTH_SHORT).show();
                refreshAdapter();
                refreshDownloadState(IPhoneStickerDetailActivity2.this);
                downloadInProgress = false;
                if (premiumManager.isFreeTheme(stickerPack.getCategory()) || !premiumManager.isPremiumConcept()) {
                    showInterstitialAd(IPhoneStickerDetailActivity2.this);
                }
            } catch (Exception ignored) {
                // If any step of the success path throws, the failure toast and the same refreshes
                // run; the nested catch repeats them with the flag cleared first, so the flag is
                // reset even if a refresh throws.
                try {
                    Toast.makeText(IPhoneStickerDetailActivity2.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    refreshAdapter();
                    refreshDownloadState(IPhoneStickerDetailActivity2.this);
                    downloadInProgress = false;
                    if (premiumManager.isFreeTheme(stickerPack.getCategory()) || !premiumManager.isPremiumConcept()) {
                        showInterstitialAd(IPhoneStickerDetailActivity2.this);
                    }
                } catch (Exception ex) {
                    downloadInProgress = false;
                    Toast.makeText(IPhoneStickerDetailActivity2.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    refreshAdapter();
                    refreshDownloadState(IPhoneStickerDetailActivity2.this);
                    if (premiumManager.isFreeTheme(stickerPack.getCategory()) || !premiumManager.isPremiumConcept()) {
                        showInterstitialAd(IPhoneStickerDetailActivity2.this);
                    }
                }

            }
        }

    }

    /**
     * A non-cancelable bottom sheet forces a choice: watch a rewarded video, which leads to the
     * download, or cancel, which hides the progress.
     */
    public final void showUnlockDialog(StickerPackDetails stickerPackDetails) {

        View view = View.inflate(this, R.layout.dortalor_premium_header, null);
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setHeaderView(view)
                .setTitle("Download Sticker Pack")
                .setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false)
                .addButton("Watch Video to Download", Color.WHITE, Color.GREEN, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onWatchVideoChosen(stickerPackDetails,dialog,which))
                .addButton("Cancel", Color.WHITE, Color.RED, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onCancelChosen(dialog,which));
        builder.create();
        builder.show();

    }

    // Shows a full-screen ad on every n-th counted click
    public final void countAndShowAd() {
        // Shows an ad when the running total is a multiple of the configured count, then
        // increments it. With a count of 3 and a total starting at 0, the ad shows on the 1st, 4th
        // and 7th calls.
        if (premiumManager.getTotalClickCount() % premiumManager.getClickCount() == 0)
            showFullAd();
        premiumManager.incrementTotalClickCount();
    }

    /**
     * Static wrappers that forward to the instance methods of the given activity.
     */
    public static void invokeShowUnlockDialog(IPhoneStickerDetailActivity2 stickerDetailActivity2, StickerPackDetails stickerPackDetails) {
        stickerDetailActivity2.showUnlockDialog(stickerPackDetails);
    }

    public static void refreshDownloadState(IPhoneStickerDetailActivity2 stickerDetailActivity2) {
        stickerDetailActivity2.updateDownloadState();
    }


    public static void showInterstitialAd(IPhoneStickerDetailActivity2 stickerDetailActivity) {
        stickerDetailActivity.countAndShowAd();
    }




    public static void onDownloadButtonClicked(IPhoneStickerDetailActivity2 stickerDetailActivity) {
        stickerDetailActivity.handleDownloadRequest();
    }

    @NonNull
    public final Intent buildWhatsappIntent(String identifier, String stickerpackname) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "com.zentelin.keyboard.iphonekeyboard.stickercontentprovider");
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerpackname);
        return intent;
    }

    public static void launchWhatsappAdd(IPhoneStickerDetailActivity2 stickerDetailActivity2, String identifier, String stickerpackname) {
        stickerDetailActivity2.sendToWhatsapp(identifier, stickerpackname);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 0 is Activity.RESULT_CANCELED. A "validation_error" extra from WhatsApp is
        // shown and logged, and any other result is ignored.
        if (requestCode == REQUEST_ADD_STICKER) {
            if (resultCode == 0) {
                if (data != null && data.getStringExtra("validation_error") != null) {
                    String validationError = data.getStringExtra("validation_error");
                    Toast.makeText(getApplicationContext(), "Error " + validationError, Toast.LENGTH_SHORT).show();
                    Log.e("AddStickerPackActivity", "Validation failed:" + validationError);
                    return;
                }
            }
        }
    }



}
