/*
 * Live wallpaper whose engine plays a GIF file from WallpaperUtils onto the wallpaper surface
 * through GifPlayer. Playback starts when the wallpaper becomes visible and is released when it is
 * hidden or destroyed. The speed is read from default preferences in the engine constructor and
 * kept current by a preference listener registered there and unregistered when the surface is
 * destroyed. drawGif needs the holder saved in onSurfaceCreated and does nothing before that.
 */
package com.zentelin.keyboard.iphonekeyboard.services_receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.other.GifPlayer;
import com.zentelin.keyboard.iphonekeyboard.other.WallpaperUtils;

import java.io.File;

import app.util.AppUtils;

/**
 * This Wallpaper renders a gif wallpaper configured by the user through the app
 */

public class IPhoneWallPGIFWallpaperService extends WallpaperService {
    public static final String KEY_GIF_SPEED = "GIF_SPEED";
    public static final String KEY_GIF_ID = "GIF_ID";
    /**
     * Holds only the most recently created engine.
     */
    public GifEngine engine;

    @Override
    public Engine onCreateEngine() {
        engine = new GifEngine();
        return engine;
    }

    public class GifEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        public float gifSpeed;

        public SurfaceHolder surfaceHolder;

        public GifEngine() {
            super();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The speed defaults to 1 when nothing is stored.
            gifSpeed = prefs.getFloat(KEY_GIF_SPEED, 1f);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        public final void drawGif() {

            Context context = getApplicationContext();
            if (surfaceHolder != null) {
                File gifFile = WallpaperUtils.getGifWallpaperFile(context);
                Uri fileUri = AppUtils.getFileUri(context, getPackageName(), gifFile);
                GifPlayer.play(getApplicationContext(), fileUri.toString(), surfaceHolder.getSurface(), null);
                // The speed is set after play starts, and speed changes from the listener take
                // effect only on the next drawGif.
                GifPlayer.setSpeed(gifSpeed);
            }
        }

        public final void stopGif() {
            GifPlayer.release();
        }

        public void onDestroy() {
            super.onDestroy();
            stopGif();
        }




        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key == null)
                return;
            // A change to either key rereads only the speed; a new GIF id does not restart
            // playback until the next time the wallpaper becomes visible.
            if (key.equals(KEY_GIF_ID) || key.equals(KEY_GIF_SPEED)) {
                gifSpeed = sharedPreferences.getFloat(KEY_GIF_SPEED, 1f);
            }
        }

        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceHolder = surfaceHolder;
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The listener is removed here rather than in onDestroy, so speed changes stop being
            // tracked once the surface is gone.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        public void onVisibilityChanged(boolean visible) {
            // Each time the wallpaper becomes visible, playback starts from the beginning, and
            // hiding it releases the player.
            if (visible) {
                drawGif();
            } else {
                stopGif();
            }
        }
    }
}
