/*
 * Shows a modal card for one theme bundle, from which the user can open a store page, download and
 * unpack the theme, or apply an installed one. The constructor inflates the header layout, binds
 * its views, and picks which rows are visible from the bundle's flags and from whether the theme
 * folder already exists on disk; showDialog then sizes the window and wires the click handlers. A
 * quick download passes through a storage permission request, possibly a rewarded ad, then a
 * PRDownloader zip download that is unzipped into the theme folder and loaded by ThemeApplyTask.
 * Applying runs LoadConfigTask, which copies the theme's JSON resource settings into preferences
 * and then opens a preview activity. All handlers share the downloading and dismissed flags, which
 * stop the card from closing while a download runs.
 */
package app.textsticker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneKeyboardOpenTestActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;
import com.telvavo.PermissionHelper;

import storage.AdCallback;
import storage.AppPrefs;
import storage.ThemeManager;
import storage.ThemePaths;

import app.util.ActivityTracker;
import app.util.KeyboardAssets;
import app.util.ResourceLoader;
import app.util.ThemeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import org.json.JSONObject;

public class ThemeDetailDialog {

    /* ===================== FIELDS ===================== */

    public Activity activity;
    /**
     * Default shared preferences; the ad-provider keys "SimpleFull" and "FancyFull" and their
     * alternation flags are read from here.
     */
    public SharedPreferences prefs;
    /**
     * One editor is created up front and reused, so each alternation flag written by the ad
     * methods goes through this same instance before it is committed.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Text for themeNameView, copied in only when showDialog runs, so setThemeTitle has to be
     * called before showDialog to have any effect.
     */
    public String themeTitle;


    public Dialog dialog;
    /**
     * Answers the premium and free-theme checks and holds the click counters that pace
     * interstitial ads.
     */
    public AppPrefs adCounter;
    /**
     * Holds the id returned by PRDownloader's start call; stays 0 until a download begins.
     */
    public int downloadId = 0;
    public ThemeManager themeManager;
    /**
     * True from the start of downloadTheme until the download completes, fails, is cancelled, or
     * the apply task finishes; the back key and the close button refuse to dismiss while it is
     * set.
     */
    public boolean downloading = false;
    /**
     * Set whenever this class dismisses the dialog, so later back presses are ignored; showDialog
     * resets it to false at its end.
     */
    public boolean dismissed = false;
    public AdManager adManager;


    /* UI */
    public ImageView bgImage, closeButton, quickButton;
    public ProgressBar progressBar;
    public TextView actionButton, progressLabel;
    public TextView freeTag;
    /**
     * Store-link row; visible only when theme.license is "true" and the theme folder does not
     * exist yet.
     */
    public RelativeLayout downloadLayout;
    /**
     * Row whose click behaviour is chosen from the current text of actionButton: apply, quick
     * download, or a status toast.
     */
    public RelativeLayout downloadDirLayout;
    public IPhoneCustomTextViewMainTitle themeNameView, titleName;
    public View buttonSpace;
    /**
     * Root view inflated once in the constructor and reused as the dialog content, so every bound
     * view lives inside it.
     */
    public View headerView;

    /**
     * Bundle fields are reused here: title is the theme name, author the folder name, description
     * the download URL, category the package id, keywords and license are "true" flags, and
     * getVersion feeds the free tag and the free-theme check.
     */
    public IPhoneTextBundle theme;
    public String thumbUrl;
    /**
     * Copied from theme.author; it is the folder name under the theme root, the zip base name, and
     * the key passed to loadTheme.
     */
    public String themeFolder;
    /**
     * Full path of the unpacked theme, computed in bindThemeData from the theme root and
     * themeFolder.
     */
    public String themeDir;
    public String themeName;
    public int placeholderRes;

    /**
     * Stored by setApplyListener.
     */
    public ApplyListener applyListener;

    /**
     * Stored by setDismissListener.
     */
    public DismissListener dismissListener;

    /* ===================== CONSTRUCTOR ===================== */

    public ThemeDetailDialog(Activity activity,
                             IPhoneTextBundle theme,
                             String thumbUrl,
                             String subtitle,
                             int placeholderRes) {

        // Fields are assigned before bindViews and bindThemeData run, because both of those read
        // theme, thumbUrl and placeholderRes.
        this.activity = activity;
        this.theme = theme;
        this.thumbUrl = thumbUrl;
        this.subtitle = subtitle;
        this.placeholderRes = placeholderRes;
        // Inflated with the application context and no parent; showDialog attaches it later
        // through setContentView.
        headerView = View.inflate(activity.getApplicationContext(), R.layout.iphone_theme_detail_header, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        adCounter = new AppPrefs(activity);
        // Views must be bound before the Glide load and bindThemeData, since both of those write
        // into them.
        bindViews();
        // themeManager must be set before bindThemeData, which checks themeManager.themeIds.
        themeManager = ThemeManager.getInstance();
        // The background image is loaded only when a URL is given; any exception from Glide is
        // swallowed so the card still builds.
        if (thumbUrl != null) {
            try {
                Glide.with(this.activity)
                        .load(thumbUrl)
                        .placeholder(this.placeholderRes)
                        .into(bgImage);
            } catch (Exception ignored) {

            }
        }
        bindThemeData();
    }


    /* ===================== VIEW BINDING ===================== */
    public String subtitle;

    /**
     * Looks every view up inside headerView, so it works before the view is attached to a dialog.
     */
    public void bindViews() {
        freeTag = headerView.findViewById(R.id.isfreetag);
        bgImage = headerView.findViewById(R.id.ivThemeBg);
        closeButton = headerView.findViewById(R.id.iv_close_dialog);
        themeNameView = headerView.findViewById(R.id.theme_name);
        titleName = headerView.findViewById(R.id.title_name);
        quickButton = headerView.findViewById(R.id.iv_quick);
        downloadLayout = headerView.findViewById(R.id.lay_download);
        downloadDirLayout = headerView.findViewById(R.id.lay_downloaddir);
        buttonSpace = headerView.findViewById(R.id.buttonViewSpace);
        progressLabel = headerView.findViewById(R.id.txt_down_lbl);
        progressBar = headerView.findViewById(R.id.customProgress);
        actionButton = headerView.findViewById(R.id.button_downloaddir);
    }

    /* ===================== DATA BINDING ===================== */

    public void bindThemeData() {

        // themeName comes from theme.title and is the value compared against themeManager.themeIds
        // to decide between APPLY and APPLIED.
        themeName = theme.title;
        themeFolder = theme.author;

        // For example, a theme root of /t and an author of neon give /t/neon; downloadTheme later
        // checks that this path resolves inside the root.
        themeDir = ThemePaths.getThemePath() + "/" + themeFolder;


        // The quick-download row appears only when keywords is "true" and the download URL in
        // description is non-empty; description is read only after the keywords check passes.
        if (theme.keywords != null && theme.keywords.equals("true") && !theme.description.equals("")) {
            downloadDirLayout.setVisibility(View.VISIBLE);
        } else {
            downloadDirLayout.setVisibility(View.GONE);
            buttonSpace.setVisibility(View.GONE);
        }


        // The store-link row follows the license flag.
        if (theme.license != null && theme.license.equals("true")) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
        // An existing folder overrides the flags above. The button reads APPLIED if themeName is
        // already the active id and APPLY otherwise, and the store row is hidden. The click
        // handler compares these exact strings, so the labels drive behaviour.
        if (new File(themeDir).exists()) {
            if (!themeManager.themeIds.contains(themeName)) {
                actionButton.setText("APPLY");
                quickButton.setBackgroundResource(R.drawable.theme_btn_apply_xml);
            } else {
                actionButton.setText("APPLIED");
                quickButton.setBackgroundResource(R.drawable.theme_btn_applied);
            }
            downloadLayout.setVisibility(View.GONE);
            buttonSpace.setVisibility(View.GONE);
        }


        // The free tag shows the version string only under the premium concept when ads are not
        // removed; otherwise it is hidden.
        if (adCounter.isPremiumConcept() && !adCounter.isRemoveAds()) {
            freeTag.setText(theme.getVersion());
        } else {
            freeTag.setVisibility(View.GONE);
        }

    }

    /* ===================== DIALOG ===================== */

    public void setThemeTitle(String title) {
        themeTitle = title;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setApplyListener(ApplyListener listener) {
        this.applyListener = listener;
    }
    @SuppressLint("WrongConstant")
    public void showDialog() {
        // Any exception while building or showing the dialog is swallowed, leaving the card
        // unshown.
        try {
            dialog = new Dialog(activity);
            dialog.setContentView(headerView);
            themeNameView.setText(themeTitle);
            titleName.setText("Powered by " + activity.getResources().getString(R.string.app_name1));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            // The window takes 70% of the screen height and 83% of its width; a 1080x2400 screen
            // gives 896x1680 pixels after the int casts.
            lp.height = (int) (screenHeight * 0.70);
            lp.width = (int) (screenWidth * 0.83);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.transparent));
            dialog.show();

            /* Back press */
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface,
                                     int keyCode,
                                     KeyEvent event) {

                    // Back is acted on only while the card is open. During a download, cancelling
                    // is turned off so the Dialog's own back handling cannot close it. Returning
                    // false leaves the key to the Dialog's default processing.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !dismissed) {
                        if (!downloading) {
                            dialog.dismiss();
                            dismissed = true;
                        } else {
                            dialog.setCancelable(false);
                            Toast.makeText(activity,
                                    "Download in progress!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });

            /* Close button */
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!downloading) {
                        dialog.dismiss();
                        dismissed = true;
                    } else {
                        Toast.makeText(activity,
                                "Download in progress!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            /* Download / Apply */
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store details page for the package id in theme.category; if no
                    // activity handles the view intent, a toast is shown. The card closes either
                    // way.
                    try {
                        activity.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + theme.category)));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(activity,
                                "Error,Try Again Later",
                                Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    dismissed = true;
                }
            });

            downloadDirLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dispatches on the current button text. "APPLY" runs LoadConfigTask; any text
                    // containing "QUICK DOWNLOAD" starts the permission and download path;
                    // anything else, such as APPLIED or a progress number, gives a toast.
                    if (actionButton.getText().equals("APPLY")) {
                        // The task shows a ProgressDialog on the activity, so it starts only while
                        // that activity is alive.
                        if (ActivityTracker.isActivityAlive(activity))
                            new LoadConfigTask().execute();
                    } else if (actionButton.getText().toString().contains("QUICK DOWNLOAD")) {
                        try {
                            // Taps that arrive during a download are ignored, so no second
                            // download can be queued.
                            if (!downloading) {
                                PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // Once storage permission is granted, the download starts
                                        // directly when the premium concept is off or this version
                                        // counts as free; otherwise the premium sheet offers a
                                        // rewarded video.
                                        if (!adCounter.isPremiumConcept() || adCounter.isFreeTheme(theme.getVersion())) {
                                            downloadTheme();
                                        } else {
                                            ThemeDetailDialog.this.openPremiumDialog();
                                        }
                                    }

                                    @Override
                                    public void onResult(boolean isGranted) {

                                    }
                                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        // While downloading, the button text is a percentage and the progress
                        // label is visible, so taps land here and show a wait message instead of
                        // closing.
                        if (progressLabel.getVisibility() == View.VISIBLE) {
                            Toast.makeText(activity,
                                    "Please Wait..Download in Progress..!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            dismissed = true;
                            Toast.makeText(activity,
                                    "Already Applied...!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // dismissed is cleared after the handlers are in place, so the back-key handler is
            // live for this showing.
            dialog.show();
            dismissed = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-cancelable bottom sheet with two buttons. Watching the video leads to showRewardedAd,
     * which in turn calls downloadTheme; Cancel only closes the sheet.
     */
    public final void openPremiumDialog() {
        View headerView = View.inflate(activity, R.layout.iphone_theme_premium_header, null);
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setHeaderView(headerView)
                .setTitle("Download Theme")
                .setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false);

        builder.addButton("Watch Video to Download", Color.WHITE, Color.GREEN, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
            onWatchVideoClick(dialogInterface, i);
        });

        builder.addButton("Cancel", Color.WHITE, Color.RED, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
            onCancelClick(dialogInterface, i);
        });


        builder.create();
        builder.show();
    }

    /**
     * The rewarded ad is requested before the sheet is dismissed.
     */
    private void onWatchVideoClick(DialogInterface dialogInterface, int i) {
        ThemeDetailDialog.this.showRewardedAd();
        dialogInterface.dismiss();
    }

    private static void onCancelClick(DialogInterface dialog, int unused) {
        dialog.dismiss();

    }

    /**
     * Posts the launch 200 ms later on a Handler for the calling thread; it is called from
     * onPostExecute, so that is the main thread.
     */
    public void openPreviewActivity() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                String fileThumbPath = ThemePaths.getThemePath() + "/" + themeFolder + "/preview";
                // The extension is taken from the last dot of the URL, so a thumbnail URL ending
                // in b.png gives a preview path of <themeDir>/preview.png; a null URL gives no
                // extension.
                String thumbTypeName = thumbUrl != null ? thumbUrl.substring(thumbUrl.lastIndexOf(".")) : "";
                //open preview screenshot activity
                Intent previewIntent = new Intent(activity, IPhoneKeyboardOpenTestActivity.class);
                previewIntent.putExtra("thumb_path", fileThumbPath + thumbTypeName);
                previewIntent.putExtra("theme_name", themeFolder);
                previewIntent.putExtra("theme_pkg", theme.category);
                activity.startActivity(previewIntent);
            }

        }, 200);
    }

    /**
     * Checks run in this order: network, path containment, an existing folder, then the button
     * text. Only when all of them pass does a zip download start.
     */
    public void downloadTheme() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet..!", Toast.LENGTH_SHORT).show();
        } else if (!isInsideThemeFolder(themeDir) || !isInsideThemeFolder(themeDir + ".zip")) {
            Toast.makeText(activity, "Error,Try Again Later", Toast.LENGTH_SHORT).show();
        } else {
            downloading = true;
            // mkdir creates only the last directory level, so the parent of the theme root has to
            // exist already.
            if (!new File(ThemePaths.getThemePath()).exists()) {
                new File(ThemePaths.getThemePath()).mkdir();
            }
            // If the folder is already there, no download runs; the card switches to the APPLY
            // state and the flag is cleared again.
            if (new File(themeDir).exists()) {
                actionButton.setText("APPLY");
                quickButton.setBackgroundResource(R.drawable.theme_btn_apply_xml);
                downloadLayout.setVisibility(View.GONE);
                buttonSpace.setVisibility(View.GONE);
                downloading = false;
            } else {
                // A button already reading APPLY means the theme is ready, so no download is
                // started.
                if (!actionButton.getText().equals("APPLY")) {
                    // The zip is saved in the theme root as themeFolder plus ".zip", which is the
                    // same path as themeDir + ".zip" that onDownloadComplete unzips and deletes.
                    downloadId = PRDownloader
                            .download(theme.description, ThemePaths.getThemePath(), themeFolder + ".zip")
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {
                                    downloading = true;
                                    // A full-screen ad is scheduled on start or resume, but only
                                    // for free themes or when the premium concept is off.
                                    if (adCounter.isFreeTheme(theme.getVersion()) || !adCounter.isPremiumConcept()) {
                                        showFancyFullAd();
                                    }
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
                                    // A cancelled download clears the flag, so the card can be
                                    // closed, and it may show a paced interstitial.
                                    downloading = false;
                                    if (adCounter.isFreeTheme(theme.getVersion()) || !adCounter.isPremiumConcept()) {
                                        maybeShowInterstitialAd();
                                    }
                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {

                                @SuppressLint("WrongConstant")
                                @Override
                                public void onProgress(Progress progress) {
                                    // The first progress event shows the bar and the label and
                                    // hides the button text, which from then on holds only the
                                    // percentage.
                                    if (progressBar.getVisibility() == View.GONE) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressLabel.setVisibility(View.VISIBLE);
                                        actionButton.setVisibility(View.GONE);
                                    }
                                    // Percent equals current bytes times 100 divided by total
                                    // bytes; 512000 of 2048000 bytes gives 25.
                                    int progressPercent = (int) ((int) progress.currentBytes * 100.0F
                                            / (int) progress.totalBytes);
                                    // At 0 percent nothing is written and the button stays hidden.
                                    if (progressPercent > 0) {
                                        actionButton.setText("" + progressPercent);
                                        progressBar.setProgress(progressPercent);
                                    } else {
                                        actionButton.setVisibility(View.GONE);
                                    }
                                    // At 100 percent the bar and label are hidden, and the label
                                    // text is set up for the extraction step.
                                    if (progressPercent == 100) {
                                        progressBar.setVisibility(View.GONE);
                                        progressLabel.setVisibility(View.GONE);
                                        actionButton.setVisibility(View.GONE);
                                        progressLabel.setText("Extracting...");

                                    }
                                }
                            })
                            .start(new OnDownloadListener() {

                                @SuppressLint("WrongConstant")
                                @Override
                                public void onDownloadComplete() {

                                    // Unzips the archive into themeDir, deletes the zip, switches
                                    // to APPLY and runs ThemeApplyTask to load the theme.
                                    Log.w("msg", "onDownloadComplete");
                                    File file = null;
                                    try {
                                        progressLabel.setText("Extracting...");
                                        progressBar.setVisibility(View.GONE);
                                        actionButton.setVisibility(View.GONE);
                                        String str = themeDir + ".zip";
                                        file = new File(str);
                                        KeyboardAssets.unzip(str, themeDir);
                                        file.delete();
                                        progressLabel.setVisibility(View.GONE);
                                        actionButton.setText("APPLY");
                                        quickButton.setBackgroundResource(R.drawable.theme_btn_apply_xml);
                                        new ThemeApplyTask(themeDir).execute();
                                    } catch (Exception e) {
                                        // If extraction fails, the partly written folder is
                                        // removed and the button returns to QUICK DOWNLOAD so the
                                        // user can retry; downloading is cleared here because
                                        // ThemeApplyTask never runs on this path.
                                        downloading = false;
                                        ResourceLoader.deleteRecursively(new File(themeDir));
                                        actionButton.setText("QUICK DOWNLOAD");
                                        quickButton.setBackgroundResource(R.drawable.theme_btn_quick_down_xml);
                                        if (adCounter.isFreeTheme(theme.getVersion()) || !adCounter.isPremiumConcept()) {
                                            ThemeDetailDialog.this.maybeShowInterstitialAd();
                                        }
                                    } catch (Throwable throwable) {
                                        // Remove the archive before passing on errors that are not exceptions
                                        file.delete();
                                        throw throwable;
                                    }
                                }

                                @SuppressLint("WrongConstant")
                                @Override
                                public void onError(com.downloader.Error error) {
                                    // A download error restores the QUICK DOWNLOAD state and shows
                                    // the row again, so another attempt is possible.
                                    Toast.makeText(activity, "Server not connected !",
                                            Toast.LENGTH_SHORT).show();
                                    downloading = false;
                                    actionButton.setText("QUICK DOWNLOAD");
                                    quickButton.setBackgroundResource(R.drawable.theme_btn_quick_down_xml);
                                    downloadDirLayout.setVisibility(View.VISIBLE);
                                }
                            });

                }
            }
        }
    }


    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The prefix always
     * ends in a separator, so with a base of /t/themes a path /t/themesX fails the check. The base
     * itself is rejected, and an IOException counts as outside.
     */
    private static boolean isInsideThemeFolder(String path) {
        try {
            File base = new File(ThemePaths.getThemePath()).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            String prefix = base.getPath().endsWith(File.separator)
                    ? base.getPath() : base.getPath() + File.separator;
            return !target.equals(base) && target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs after a successful unzip. In the background it deletes drawable folders under the theme
     * path and loads the theme by folder name, showing a non-cancelable spinner meanwhile.
     */
    public class ThemeApplyTask extends AsyncTask<Void, Void, Boolean> {
        public String themePath;
        public ProgressDialog progressDialog;


        public ThemeApplyTask(String themePath) {
            this.themePath = themePath;
            progressDialog = new ProgressDialog(activity);
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            AppUtils.deleteDrawableFolders(activity, this.themePath);
            MyKeyboardApplication.mKeyboardThemeFactory.loadTheme(themeFolder);
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);


            // Leaves the card in the APPLY state with downloading cleared; applying the theme
            // takes a further tap, which runs LoadConfigTask.
            progressLabel.setVisibility(View.GONE);
            actionButton.setText("APPLY");
            quickButton.setBackgroundResource(R.drawable.theme_btn_apply_xml);

            downloading = false;
            downloadLayout.setVisibility(View.GONE);
            buttonSpace.setVisibility(View.GONE);

            progressDialog.dismiss();
            // Same pacing rule as the other download outcomes: free themes or a non-premium setup
            // may see an interstitial.
            if (adCounter.isFreeTheme(theme.getVersion()) || !adCounter.isPremiumConcept()) {
                maybeShowInterstitialAd();
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The spinner cannot be cancelled, so the user waits for onPostExecute to dismiss it.
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


    }

    /**
     * Makes this theme the active one and copies its resource settings into preferences in the
     * background, then marks the card APPLIED and opens the preview.
     */
    public class LoadConfigTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressDialog progressDialog = new ProgressDialog(activity);


        @Override
        public Boolean doInBackground(Void... voids) {

            try {
                // Only runs when the theme is not already active. The swipe-colour flag is reset,
                // themeIds is reduced to this single title, and the add-on is enabled for it.
                if (!themeManager.themeIds.contains(themeName)) {
                    PrefUtils.putBoolean2(activity, "isSwipeColorExternal", false);
                    themeManager.themeIds.clear();
                    themeManager.themeIds.add(theme.getTitle());
                    ThemeManager.themeFactory.setAddOnEnabled(theme.getTitle(), true);

                    // Load the theme's resource description and apply its effect, font and sound settings
                    try {
                        // The resource file name is appended straight after themeDir with no
                        // separator added here.
                        File file = new File(themeDir + ThemePaths.resourcesFileName);

                        FileInputStream fis = new FileInputStream(file);
                        FileChannel channel = fis.getChannel();
                        // The whole file is memory-mapped and decoded with the platform default
                        // charset into one string.
                        MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                        String data = Charset.defaultCharset().decode(byteBuffer).toString();
                        fis.close();

                        JSONObject jsonObject = new JSONObject(data);
                        // The text is parsed as a JSONObject first, so malformed JSON fails here,
                        // and then mapped by Gson onto AThemeSdCard.
                        AThemeSdCard aThemeSdCard = new Gson().fromJson(jsonObject.toString(), AThemeSdCard.class);

                        // Stored in a static field of ThemePaths.
                        ThemePaths.themeSdCard = aThemeSdCard;


                        // A bare file name (non-empty, no '/') is resolved inside themeDir and
                        // kept only if that file exists, otherwise the setting is cleared. For
                        // example, fx.json becomes themeDir/fx.json. An empty value, or one
                        // containing '/', is stored as given.
                        if (!aThemeSdCard.effect_path.equals("") && !aThemeSdCard.effect_path.contains("/")) {
                            String effectPath = themeDir + "/" + aThemeSdCard.effect_path;
                            if (new File(effectPath).exists()) {
                                ThemeSettings.setEffectPath(activity, effectPath, theme.title);
                                PrefUtils.putString2(activity, "effect_path", effectPath);
                            } else {
                                ThemeSettings.setEffectPath(activity, "", theme.title);
                                PrefUtils.putString2(activity, "effect_path", "");
                            }

                        } else {
                            ThemeSettings.setEffectPath(activity, aThemeSdCard.effect_path, theme.title);
                            PrefUtils.putString2(activity, "effect_path", aThemeSdCard.effect_path);
                        }
                        PrefUtils.putString2(activity, "effect_new_path", aThemeSdCard.effect_new_path);
                        ThemeSettings.setEffectNewPath(activity, aThemeSdCard.effect_new_path, theme.title);
                        PrefUtils.putString2(activity, "animation_path", aThemeSdCard.animation_path);
                        ThemeSettings.setAnimationPath(activity, aThemeSdCard.animation_path, theme.title);
                        PrefUtils.putString2(activity, "falling_path", aThemeSdCard.falling_path);
                        ThemeSettings.setFallingPath(activity, aThemeSdCard.falling_path, theme.title);
                        PrefUtils.putString2(activity, "sparkle_path", aThemeSdCard.sparkle_path);
                        ThemeSettings.setSparklePath(activity, aThemeSdCard.sparkle_path, theme.title);

                        ThemeSettings.setFontStyle(activity, aThemeSdCard.fontStyle, theme.title);
                        ThemeSettings.setSoundPath(activity, aThemeSdCard.soundPath, theme.title);


                        // The volume is written with commit, which writes synchronously; that is
                        // acceptable here because this runs on the background thread.
                        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("pref_keypress_sound_volume", aThemeSdCard.SoundVolume).commit();

                        // An empty sound path turns key sounds off; a non-empty one turns them on
                        // with the default system sound. A null path leaves both settings
                        // untouched.
                        if (aThemeSdCard.soundPath != null) {
                            if (aThemeSdCard.soundPath.equals("")) {
                                android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound_on", false).commit();
                                ThemeSettings.setKeypressSound(activity, "");
                            } else {
                                android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound_on", true).commit();
                                ThemeSettings.setKeypressSound(activity, "default_system_sound");
                            }
                        }

                    } catch (Exception e) {
                        // A failure while reading or parsing is logged and skips the remaining
                        // settings, but the active-theme change made above stays.
                        Log.v("asd", e.getMessage());
                    }
                }
            } catch (Exception e) {
                // The outer catch only closes the spinner; onPostExecute still runs and marks the
                // card APPLIED.
                progressDialog.dismiss();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean s) {
            super.onPostExecute(s);

            // The card is marked APPLIED whether or not the resource settings loaded.
            actionButton.setText("APPLIED");
            quickButton.setBackgroundResource(R.drawable.theme_btn_applied);


            progressDialog.dismiss();
            dialog.dismiss();
            dismissed = true;
            // The preview activity starts after this dialog is dismissed.
            openPreviewActivity();
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The provider comes from "SimpleFull": "admob" or "adx" choose one directly, and "ad-adx"
     * alternates between them through "SimpleFullAds". Any other value downloads at once. In every
     * provider branch, both an earned reward and a result without a reward lead to downloadTheme.
     */
    public final void showRewardedAd() {
        if (prefs.getString("SimpleFull", "none").equals("admob")) {
            adManager.showAdmobReward(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadTheme();
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean rewardEarned) {
                    if (!rewardEarned) {
                        downloadTheme();
                    }
                }
            });
            return;
        }
        if (prefs.getString("SimpleFull", "none").equals("adx")) {
            adManager.showAdxReward(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadTheme();
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean rewardEarned) {
                    if (!rewardEarned) {
                        downloadTheme();
                    }
                }
            });
            return;
        }
        if (prefs.getString("SimpleFull", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first call uses the admob path and stores false,
            // the next uses the adx path and stores true, and so on.
            if (prefs.getBoolean("SimpleFullAds", true)) {
                prefsEditor.putBoolean("SimpleFullAds", false);
                adManager.showAdmobReward(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadTheme();
                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean rewardEarned) {
                        if (!rewardEarned) {
                            downloadTheme();
                        }
                    }
                });
            } else {
                prefsEditor.putBoolean("SimpleFullAds", true);
                adManager.showAdxReward(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadTheme();
                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean rewardEarned) {
                        if (!rewardEarned) {
                            downloadTheme();
                        }
                    }
                });
            }
            // The flipped flag is committed so the next call picks the other provider.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            downloadTheme();
        }
    }

    /**
     * Schedules full-screen ads based on "FancyFull"; with "ad-adx" both providers are scheduled,
     * so either can be shown later.
     */
    public final void showFancyFullAd() {
        if (prefs.getString("FancyFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
            return;
        }
        if (prefs.getString("FancyFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
            return;
        }
        if (prefs.getString("FancyFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    /**
     * Shows a scheduled ad; with "ad-adx" it alternates through "FancyFullAds" in the same way as
     * showRewardedAd, starting with admob.
     */
    public final void showInterstitialAd() {
        if (prefs.getString("FancyFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
            return;
        }
        if (prefs.getString("FancyFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
            return;
        }
        if (prefs.getString("FancyFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("FancyFullAds", true)) {
                prefsEditor.putBoolean("FancyFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("FancyFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }

    }
    /**
     * For callers outside the dialog: closes the card only when no download is running, and
     * otherwise does nothing.
     */
    public void dismissIfIdle() {
        if (!downloading) {
            dialog.dismiss();
            dismissed = true;
        }
    }

    /**
     * Callback type held by dismissListener.
     */
    public interface DismissListener {
        void onDismiss(ThemeDetailDialog dialog);
    }

    /**
     * Callback type held by applyListener.
     */
    public interface ApplyListener {
        void onApply(ThemeDetailDialog dialog);
    }

    /**
     * Shows an interstitial when the total count is a multiple of the configured click count, then
     * increments the total. With a click count of 3, totals 0, 3 and 6 show an ad.
     */
    public final void maybeShowInterstitialAd() {
        if (adCounter.getTotalClickCount()% adCounter.getClickCount() == 0){
            showInterstitialAd();
        }
        adCounter.incrementTotalClickCount();
    }
}
