/*
 * Plays one muted, looping video on a given Surface. The player and the speed are static and
 * shared, and every public method synchronizes on the class. play releases the old player, then
 * prepares the new one asynchronously. When preparation finishes, the current speed is applied,
 * playback starts and the listener is told; buffering progress is also passed to the listener.
 * setSpeed may be called at any time, because the stored speed is applied again at prepare.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

/**
 * Plays an animated wallpaper (an MP4) in a loop on a surface, at an adjustable speed. One
 * player at a time: playing again replaces the previous one.
 */
public class GifPlayer {
    public interface PlaybackListener {
        void onPrepared();

        void onProgress(int percent);
    }

    private static MediaPlayer player;
    /**
     * The speed persists across plays. setSpeed(2f) before play makes the next video start at
     * double speed.
     */
    private static float speed = 1f;

    public static synchronized void play(Context context, String path, Surface surface, final PlaybackListener listener) {
        // The old player is released first, so two videos never draw to surfaces at once.
        release();
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            // Muted, because the video serves only as a moving wallpaper.
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setOnPreparedListener(mp -> {
                applySpeed(mp);
                mp.start();
                if (listener != null) listener.onPrepared();
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                if (listener != null) listener.onProgress(percent);
            });
            mediaPlayer.prepareAsync();
            // The field is set only after every setup call succeeds. If setup throws, the error is
            // logged and the field stays null from the release above.
            player = mediaPlayer;
        } catch (Exception e) {
            DebugLog.e("GifPlayer", "cannot play " + path, e);
        }
    }

    public static synchronized void setSpeed(float newSpeed) {
        speed = newSpeed;
        if (player != null) {
            // Before preparation finishes this call can throw IllegalStateException; applySpeed
            // catches and logs it, and the prepared callback applies the speed again.
            applySpeed(player);
        }
    }

    public static synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static void applySpeed(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            DebugLog.e("GifPlayer", "cannot set speed " + speed, e);
        }
    }
}
