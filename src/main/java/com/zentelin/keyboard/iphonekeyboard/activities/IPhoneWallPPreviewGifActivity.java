/*
 * Previews one animated wallpaper chosen by the "SECTION" and "POSITION" intent extras, plays it
 * through GifPlayer on a SurfaceView, and lets the user change the playback speed or set it as the
 * live wallpaper. onCreate resolves the item and picks gifPath: the local file if it exists,
 * otherwise AppUtils.toVideoPath. The set button is shown only for an existing local file.
 * Playback starts in surfaceCreated, and onPrepared hides the loading overlay. The speed buttons
 * scale the shared speed field and pass it to GifPlayer. Setting the wallpaper copies the file,
 * saves its path and speed in preferences, and opens the system live-wallpaper screen for
 * IPhoneWallPGIFWallpaperService.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPCategory;
import com.zentelin.keyboard.iphonekeyboard.other.GifPlayer;
import com.zentelin.keyboard.iphonekeyboard.other.WallpaperUtils;
import com.zentelin.keyboard.iphonekeyboard.services_receivers.IPhoneWallPGIFWallpaperService;

import java.io.File;

import app.util.ActivityTracker;
import app.util.AppUtils;

public class IPhoneWallPPreviewGifActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    public ImageView backButton;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    public RelativeLayout loadingLayout;
    public GifPlayer.PlaybackListener speedListener;
    public ImageButton slowButton;
    public ImageButton fastButton;
    /**
     * Playback multiplier; it starts at 1.0, is changed only by speedUp and slowDown, and is saved
     * as "GIF_SPEED".
     */
    public float speed = 1.0f;
    public int position;
    public Surface surface;
    public String gifPath;
    public RelativeLayout setLayout;
    /**
     * Path of the selected item; setLiveWallpaper copies from this path, not from gifPath.
     */
    public String wallpaperPath;
    public IPhoneWallPCategory category;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slowWallpaperBtn:
                slowDown();
                return;
            case R.id.fastWallpaperBtn:
                speedUp();
                return;
            case R.id.setWallpaperBtn:
                // The copy source must exist, so a missing file only shows a toast.
                if (!new File(this.wallpaperPath).exists()) {
                    Toast.makeText(getApplicationContext(), "This Wallpaper not Exist!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    setLiveWallpaper(this.wallpaperPath);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.iphone_activity_wall_ppreview_gif);
        backButton = findViewById(R.id.iv_wall_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        com.zentelin.keyboard.iphonekeyboard.helper.AppUtils.initWallpaperPrefs(getApplicationContext(), prefs);
        slowButton = findViewById(R.id.slowWallpaperBtn);
        fastButton = findViewById(R.id.fastWallpaperBtn);
        loadingLayout = findViewById(R.id.loadindLayout);
        setLayout = findViewById(R.id.setLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.setWallpaperBtn).setOnClickListener(this);
        slowButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        Intent intent = getIntent();
        category = IPhoneWallPCategory.getGifCategory(intent.getIntExtra("SECTION", 0));
        // An unknown section finishes the activity before the surface callback is registered, so
        // playback is never started without an item.
        if (category == null) {
            finish();
            return;
        }
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        position = intent.getIntExtra("POSITION", 0);
        wallpaperPath = ((IPhoneWallPCategory) category).getItem(position).getPath();
        // Local items play their own file and show the set button; if that file is missing, or the
        // item is remote, the path from toVideoPath is played and the set button is hidden.
        if (((IPhoneWallPCategory) category).getItem(position).isLocal()) {
            gifPath = wallpaperPath;
            setLayout.setVisibility(View.VISIBLE);
            if (!new File(gifPath).exists()) {
                gifPath = AppUtils.toVideoPath(wallpaperPath, prefs);
                setLayout.setVisibility(View.GONE);
            }
        } else {
            gifPath = AppUtils.toVideoPath(wallpaperPath, prefs);
            setLayout.setVisibility(View.GONE);
        }
        // surfaceCreated fires only after the view is attached, which happens after onCreate
        // returns, so this listener exists before play is called.
        speedListener = new GifPlayer.PlaybackListener() {
            @Override
            public void onPrepared() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int percent) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }

    /**
     * Inserts a row into the external video collection with the file path and an mp4 MIME type;
     * any failure is ignored.
     */
    public final void addToMediaStore(File file) {
        try {
            ContentValues video = new ContentValues();
            video.put("_data", file.getAbsolutePath());
            video.put("mime_type", "video/mp4");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        } catch (Exception e) {
        }
    }

    /**
     * The toast shows the speed before it is raised, and each call multiplies by 1.1 while below
     * 10. Starting from 1.0, the 25th press raises it from about 9.85 to about 10.83, and later
     * presses show the limit message.
     */
    public void speedUp() {
        try {
            if (speed < 10.0d) {
                Toast.makeText(getApplicationContext(), String.format("%.2f", new Object[]{Float.valueOf(speed)}) + " x", Toast.LENGTH_SHORT).show();
                speed = (float) (((double) speed) * 1.1d);
            } else {
                Toast.makeText(getApplicationContext(), "Can't get faster!", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            AppUtils.showError(getApplicationContext());
        }
        // Runs after an exception as well, but not after the limit return.
        GifPlayer.setSpeed(speed);
    }

    /**
     * A failed copy is ignored, and the preferences and intent steps still run.
     */
    public final void setLiveWallpaper(String wallpaperPath) {

        try {
            AppUtils.copyFile(new File(wallpaperPath), WallpaperUtils.getGifWallpaperFile(getApplicationContext()));
        } catch (Exception e) {
        }

        try {
            addToMediaStore(WallpaperUtils.getGifWallpaperFile(getApplicationContext()));
            prefsEditor.putString("GIF_ID", wallpaperPath);
            prefsEditor.putFloat("GIF_SPEED", speed);
            prefsEditor.commit();
            // The live-wallpaper change action, with the component extra, opens the system preview
            // for the wallpaper service.
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(getApplicationContext(), IPhoneWallPGIFWallpaperService.class));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            startActivityForResult(intent, 38);
        } catch (Exception e2) {
            AppUtils.showError(getApplicationContext());
        }
    }

    public void slowDown() {
        try {
            // Each call multiplies by 0.9 while above 0.1; from 1.0, the 22nd press lowers it from
            // about 0.109 to about 0.098, after which the limit message is shown.
            if (((double) speed) > 0.1d) {
                Toast.makeText(getApplicationContext(), String.format("%.2f", new Object[]{Float.valueOf(speed)}) + " x", Toast.LENGTH_SHORT).show();
                speed = (float) (((double) speed) * 0.9d);
                GifPlayer.setSpeed(speed);
                return;
            }
            Toast.makeText(getApplicationContext(), "Can't get slower!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AppUtils.showError(getApplicationContext());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the stored surface is updated here, and playback is not restarted.
        surface = holder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        // Playback is given the application context, the chosen path, the new surface and the
        // listener that hides the loading overlay.
        GifPlayer.play(getApplicationContext(), gifPath, surface, speedListener);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the stored reference is dropped here.
        surface = null;
    }
}
