/*
 * Copies three bundled asset folders (default DIY theme, custom stickers, text sticker fonts) into
 * their storage directories, then unpacks any zip archives found in the theme and sticker
 * directories and deletes them. onCreate starts CopyAssetsTask, and its onPostExecute starts
 * ExtractZipsTask, so extraction only begins once copying has ended. After extraction, keyboard
 * defaults are initialized. Four seconds later the screen switches to its finished state and may
 * show a full-screen ad. Tapping OK opens either the user-theme screen or the main keyboard
 * screen. Banner and full-screen ads are picked by preference strings, and the "ad-adx" setting
 * alternates between two ad sources using a stored flag.
 */
package com.lorvilin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;

import storage.ThemePaths;

import app.util.KeyboardPrefs;

import archive.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IPhoneCopyDataActivity extends AppCompatActivity {

    /**
     * copyAnimation plays during the work, while doneAnimation and okImage are made visible only
     * in ExtractZipsTask's delayed step.
     */
    LottieAnimationView copyAnimation, doneAnimation;
    ImageView okImage;

    SharedPreferences prefs;
    /**
     * Shared editor that showBannerAd and showFullAds use to flip their alternation flags.
     */
    SharedPreferences.Editor prefsEditor;
    AdManager adManager;
    LinearLayout copyLayout;
    private SharedPreferences defaultPrefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while copying and extraction run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.iphone_activity_copy_data);

        // If the orientation lock throws, the failure is ignored and setup continues.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());

        okImage = findViewById(R.id.iv_ok);
        copyLayout = findViewById(R.id.ll_copy);
        copyAnimation = findViewById(R.id.lav_copy);
        doneAnimation = findViewById(R.id.lav_done);

        copyLayout.setBackgroundResource(R.drawable.copying_bg);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new CopyAssetsTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;

                // Uses the same routing rule as TelvaVoActivity. The user-theme screen
                // appears only when the option is on, not skipped, and no user theme exists yet.
                if (prefs.getBoolean("IsShowPhotoSetOption", false) && !ThemePaths.isSkipUserTheme() && ThemePaths.isUserThemeAbsent()) {
                    intent = new Intent(IPhoneCopyDataActivity.this, IPhoneUserThemeActivity.class);
                } else {
                    intent = new Intent(IPhoneCopyDataActivity.this, KeyboardMainActivity.class);
                }

                startActivity(intent);
                // Only calls super, which finishes this activity, so Back from the next screen
                // does not return here.
                onBackPressed();
            }
        });

        RelativeLayout bannerContainer = findViewById(R.id.ad_container);

        showBannerAd(bannerContainer);

        // Scheduled at creation so a full-screen ad can be ready by the time showFullAds runs
        // after extraction.
        loadFullAds();

    }

    /**
     * Copies the three asset folders in a fixed order, creating each target directory first.
     */
    class CopyAssetsTask extends AsyncTask<Void, String, Void> {

        private String[] assetNames;
        private Context context;

        CopyAssetsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // An IOException from listing any folder skips every folder after it. Per-file copy
            // failures are caught inside copyAssetFiles and do not stop the loop.
            try {

                assetNames = listAssets("DiyDefaultTheme");
                File file = new File(ThemePaths.getDiyDefaultThemeFilePath());

                // mkdirs also creates missing parent directories.
                if (!file.exists())
                    file.mkdirs();

                copyAssetFiles(assetNames, ThemePaths.getDiyDefaultThemeFilePath(), "DiyDefaultTheme");

                assetNames = listAssets("custom_sticker/Sticker");
                file = new File(ThemePaths.getStkCustomPath());

                if (!file.exists())
                    file.mkdirs();

                copyAssetFiles(assetNames, ThemePaths.getStkCustomPath(), "custom_sticker/Sticker");

                assetNames = listAssets("TextStickerFonts");
                file = new File(ThemePaths.getTextStkFontPath());

                if (!file.exists())
                    file.mkdirs();

                copyAssetFiles(assetNames, ThemePaths.getTextStkFontPath(), "TextStickerFonts");

            } catch (IOException ex) {
                Log.v("abcdefg", ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, so the zip scan only sees
            // files whose copy has already ended.
            new ExtractZipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Unpacks the copied zips, initializes defaults, then reveals the finished state.
     */
    class ExtractZipsTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Themes are extracted before stickers. Both share one try, so an exception in
                // theme extraction skips sticker extraction.
                extractThemeZips();
                extractStickerZips();

            } catch (Exception ex) {
                Log.v("abcdefg", ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Runs after the files exist on disk. Any failure is ignored, and the completion
                // UI still appears.
                KeyboardPrefs.initDefaults(IPhoneCopyDataActivity.this);
            } catch (Exception ignored) {
            }

            // The no-argument Handler binds to the main-thread Looper here, so the 4000 ms delayed
            // UI changes run on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    copyLayout.setBackgroundResource(R.drawable.copied_bg);
                    copyAnimation.setVisibility(View.GONE);
                    doneAnimation.setVisibility(View.VISIBLE);
                    okImage.setVisibility(View.VISIBLE);

                    showFullAds();
                }
            }, 4000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Scans only the top level of the sticker directory. Each non-directory file ending in ".zip"
     * is unpacked into that same directory and then deleted, so a rerun will not extract it again.
     * For example, "pack1.zip" is unpacked beside itself and then removed. The suffix test is
     * case-sensitive, so "PACK.ZIP" is left alone.
     */
    void extractStickerZips() {

        File f = new File(ThemePaths.getStkCustomPath());

        for (File file : f.listFiles()) {

            if (!file.isDirectory() && file.getName().endsWith(".zip")) {

                ZipUtils.unzip(file.getPath(), ThemePaths.getStkCustomPath(), "");
                file.delete();
            }
        }
    }

    /**
     * Same scan-unpack-delete pass as extractStickerZips, applied to the default theme directory.
     */
    void extractThemeZips() {

        File f = new File(ThemePaths.getDiyDefaultThemeFilePath());

        for (File file : f.listFiles()) {

            if (!file.isDirectory() && file.getName().endsWith(".zip")) {

                ZipUtils.unzip(file.getPath(), ThemePaths.getDiyDefaultThemeFilePath(), "");
                file.delete();
            }
        }
    }

    /**
     * Each name is opened as assetPathName + "/" + name and written to folder + "/" + name,
     * overwriting any existing file. For example, "TextStickerFonts" with "a.ttf" is written to
     * folder/a.ttf. Each file has its own try, so a failure is logged and the next file is still
     * copied.
     */
    private void copyAssetFiles(String[] assetNames, String folder, String assetPathName) {

        AssetManager assetManager = this.getAssets();

        for (String assetName : assetNames) {

            try {

                InputStream in;
                OutputStream out;

                in = assetManager.open(assetPathName + "/" + assetName);

                out = new FileOutputStream(folder + "/" + assetName);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();

            } catch (Exception e) {
                Log.v("abcdefg", e.getMessage());
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read, so a
     * final short chunk is not padded. The caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * AssetManager.list returns names relative to assetPath, which is why copyAssetFiles puts the
     * folder prefix back on.
     */
    private String[] listAssets(String assetPath) throws IOException {
        return this.getAssets().list(assetPath);
    }


    /**
     * For "admob" or "adx", one source is scheduled. For "ad-adx", both are scheduled, because
     * showFullAds picks one later from a flag. Any other value, including the default "none",
     * schedules nothing.
     */
    void loadFullAds() {

        if (prefs.getString("CopyDataFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(this, getApplicationContext());
        } else if (prefs.getString("CopyDataFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(this, getApplicationContext());
        } else if (prefs.getString("CopyDataFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(this, getApplicationContext());
            adManager.scheduleAdxFull(this, getApplicationContext());
        }
    }

    /**
     * "admob" and "adx" load one native ad. "ad-adx" alternates per visit using
     * "CopyDataBannerAds", which defaults to true: the first visit loads the admob ad and stores
     * false, the next loads the adx ad and stores true. Any other value hides and empties the
     * container.
     */
    private void showBannerAd(RelativeLayout container) {

        if (prefs.getString("CopyDataBanner", "none").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, container, true);
        } else if (prefs.getString("CopyDataBanner", "none").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, container, true);
        } else if (prefs.getString("CopyDataBanner", "none").equals("ad-adx")) {

            if (prefs.getBoolean("CopyDataBannerAds", true)) {
                prefsEditor.putBoolean("CopyDataBannerAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, container, true);
            } else {
                prefsEditor.putBoolean("CopyDataBannerAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, container, true);
            }

            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Same alternation as the banner, but with its own "CopyDataFullAds" flag, so banner and
     * full-screen choices alternate independently. Unknown values show nothing.
     */
    void showFullAds() {

        if (prefs.getString("CopyDataFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("CopyDataFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("CopyDataFull", "none").equals("ad-adx")) {

            if (prefs.getBoolean("CopyDataFullAds", true)) {
                prefsEditor.putBoolean("CopyDataFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("CopyDataFullAds", true);
                adManager.postAdxFullShow();
            }

            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
}
