/*
 * Sets looping and zero volume in the prepared callback, where VideoView hands out its
 * MediaPlayer; callers set the video source through VideoView itself.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video behind the keys of a video theme; it plays muted and loops.
 */
public class IPhoneMelonsVideoView extends VideoView {
    public IPhoneMelonsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
            }
        });
    }
}
