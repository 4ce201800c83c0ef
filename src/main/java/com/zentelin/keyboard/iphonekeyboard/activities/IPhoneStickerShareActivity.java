/*
 * Shows a sticker in a dialog-style card and shares it either to a chosen app or through the
 * system chooser. launch stores the file path in a static field and passes the sticker URL in a
 * bundle, which onCreate reads back before loading the preview with Glide and wiring the share
 * icons. Each share uses the local file when one exists at that path. Otherwise downloadAndShare
 * fetches it with PRDownloader into the sticker cache folder and shares it once the download
 * completes. A non-empty filePath always wins over stickerUrl as the share source.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zentelin.keyboard.iphonekeyboard.R;

import storage.ThemePaths;

import java.io.File;

import com.downloader.OnDownloadListener;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import app.util.ActivityTracker;
import app.util.GifShareHelper;

/**
 * Acts as its own click listener, so one onClick switch handles the backdrop, the card and all
 * four share icons.
 */
public class IPhoneStickerShareActivity extends Activity implements View.OnClickListener {

    public Context context;

    public ImageView stickerImage;
    public LinearLayout shareCard;

    public Bundle extras;

    /**
     * Both fields are static, so they outlive any instance and are shared by all of them. launch
     * writes filePath even when context is null, and readExtras writes stickerUrl.
     */
    public static String stickerUrl;
    public static String filePath;

    public File cacheDir;
    public String fileName;

    /**
     * Puts the URL under stickerUrl in the caller's bundle, or in a new bundle when none is given,
     * and nests that bundle as the stickerExtra extra that readExtras unpacks.
     */
    @SuppressLint("WrongConstant")
    public static void launch(Context context, String stickerUrl, String file, Bundle bundle) {
        filePath = file;

        if (context != null) {
            Intent intent = new Intent(context, IPhoneStickerShareActivity.class);

            // Starting an activity from a non-Activity context needs a new task flag.
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (bundle == null)
                bundle = new Bundle();

            bundle.putString("stickerUrl", stickerUrl);
            intent.putExtra("stickerExtra", bundle);

            context.startActivity(intent);
        }
    }

    /**
     * file is the source to download. type "specific" sends the result to packageName, and any
     * other value opens the chooser.
     */
    public void downloadAndShare(String file, String type, String packageName) {

        // mkdir creates only the last folder level, so the parent of the cache path must already
        // exist.
        cacheDir = new File(ThemePaths.getStkCachePath() + "/");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        try {

            // Every download goes to the same fixed name, so savedPath always names the latest
            // download.
            fileName = "sample.webp";

            String savedPath = cacheDir.getAbsolutePath() + File.separator + fileName;
            PRDownloader.download(file, cacheDir.getAbsolutePath(), fileName)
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

                            if (type.equals("specific")) {
                                GifShareHelper.shareImageToPackage(context, packageName, savedPath);
                            } else {
                                GifShareHelper.shareGifViaChooser(context, "Share", "Share", "", savedPath);
                            }
                        }

                        @SuppressLint("WrongConstant")
                        @Override
                        public void onError(Error downloadError) {

                            // A failed download only shows this toast and shares nothing.
                            Toast.makeText(IPhoneStickerShareActivity.this, "No internet or failed..!", Toast.LENGTH_SHORT).show();

                        }
                    });

        } catch (Exception ignored) {
        }
    }

    /**
     * If the bundle lacks the key, the current static stickerUrl is kept. The key is then removed,
     * so the bundle holds only the caller's other extras.
     */
    public final void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getBundleExtra("stickerExtra");
            stickerUrl = extras.getString("stickerUrl", stickerUrl);
            extras.remove("stickerUrl");
        }
    }

    /**
     * Icons 1 to 3 share to a fixed app package and icon 4 opens the chooser. All of them route to
     * onClick.
     */
    public final void setShareClickListeners() {
        ImageView share_icon1 = findViewById(R.id.share_icon1);
        ImageView share_icon2 = findViewById(R.id.share_icon2);
        ImageView share_icon3 = findViewById(R.id.share_icon3);
        ImageView share_more = findViewById(R.id.share_icon4);

        share_icon1.setOnClickListener(this);
        share_icon2.setOnClickListener(this);
        share_icon3.setOnClickListener(this);
        share_more.setOnClickListener(this);

    }

    /**
     * Also assigns shareCard, which onCreate uses right after this call.
     */
    public final void loadSticker() {
        shareCard = findViewById(R.id.share_card);
        stickerImage = findViewById(R.id.sticker_imageview);

        if (!TextUtils.isEmpty(stickerUrl)) {
            // Drops any query string before loading, so "a/b.webp?v=2" becomes "a/b.webp".
            String stkSources[] = stickerUrl.split("\\?");
            if (stkSources != null && stkSources.length != 0) {
                // Backdrop taps close the dialog. The card gets a listener too, but onClick has no
                // case for it, so it consumes taps and touching the card does not close the
                // dialog.
                findViewById(R.id.root).setOnClickListener(this);
                shareCard.setOnClickListener(this);
                CenterCrop centerCrop = new CenterCrop();
                // Glide keeps no disk copy of the preview. The center crop is applied only when
                // the result is an animated WebP, and other formats load without it.
                Glide.with(context)
                        .load(stkSources[0])
                        .placeholder(R.color.stk_load_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                        .into(stickerImage);
            }
        }
    }

    /**
     * Treats the source as a local path first. When no file exists there, the same string is
     * passed to downloadAndShare as the download source.
     */
    public final void shareToApp(String packageName) {
        if (filePath == null || filePath.equals("")) {
            if (new File(stickerUrl).exists())
                GifShareHelper.shareImageToPackage(context, packageName, stickerUrl);
            else {
                downloadAndShare(stickerUrl, "specific", packageName);
            }
        } else {
            if (new File(filePath).exists())
                GifShareHelper.shareImageToPackage(context, packageName, filePath);
            else {
                downloadAndShare(filePath, "specific", packageName);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root:
                finish();
                break;

            case R.id.share_icon1:

                // Each app icon checks that its package is installed before sharing, and shows a
                // toast otherwise.
                if (ActivityTracker.isPackageInstalled(context, "com.facebook.katana")) {
                    shareToApp("com.facebook.katana");
                } else {
                    Toast.makeText(context, "Facebook not installed..!", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_icon2:

                if (ActivityTracker.isPackageInstalled(context, "com.whatsapp")) {
                    shareToApp("com.whatsapp");
                } else {
                    Toast.makeText(context, "Whatsapp not installed..!", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_icon3:

                if (ActivityTracker.isPackageInstalled(context, "com.instagram.android")) {
                    shareToApp("com.instagram.android");
                } else {
                    Toast.makeText(context, "Instagram not installed..!", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_icon4:

                // Same source choice as shareToApp, but the file goes to the system chooser.
                if (filePath == null || filePath.equals("")) {
                    if (new File(stickerUrl).exists())
                        GifShareHelper.shareGifViaChooser(context, "Share", "Share", "", stickerUrl);
                    else {
                        downloadAndShare(stickerUrl, "more", "");
                    }
                } else {
                    if (new File(filePath).exists())
                        GifShareHelper.shareGifViaChooser(context, "Share", "Share", "", filePath);
                    else {
                        downloadAndShare(filePath, "more", "");
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.iphone_dialog_sticker_layout);
        // context must be set before loadSticker, which passes it to Glide.
        context = this;

        // Order matters: readExtras supplies stickerUrl for loadSticker, and loadSticker finds the
        // shareCard used below.
        readExtras();
        loadSticker();
        setShareClickListeners();

        shareCard.setVisibility(View.VISIBLE);
        // Fades the card from fully transparent to opaque over 300 ms.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        shareCard.startAnimation(anim);
    }

    @Override
    public void onPause() {
        // Zero animation resources remove the window transition when the dialog goes away.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the splash redirect is ignored so resuming cannot fail here.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }
}
