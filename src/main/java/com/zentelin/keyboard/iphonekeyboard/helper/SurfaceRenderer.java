/*
 * Keeps the given ApplicationListener in a public field and returns a new SurfaceView built on the
 * stored context. The TapEffectParams argument is not read, and nothing here calls the listener.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

import tapeffect.TapEffectParams;

/**
 * Stand-in for the libGDX Android backend, which is not served here: it gives the tap effect a
 * transparent surface with the requested pixel format over the keys, but no GL context, so the
 * listener's particle effects are not drawn.
 */
public class SurfaceRenderer {
    public final Context context;
    public ApplicationListener listener;

    public SurfaceRenderer(Context context) {
        this.context = context;
    }

    public View createView(ApplicationListener listener, TapEffectParams params) {
        this.listener = listener;
        return new SurfaceView(context);
    }
}
