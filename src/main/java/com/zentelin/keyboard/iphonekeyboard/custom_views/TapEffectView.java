/*
 * Draws tap effects over the keyboard by hosting a transparent surface whose frames come from an
 * IPhoneTapEffectController. sendTouch passes touch points to the controller, and release tells it
 * to reload its effects.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentelin.keyboard.iphonekeyboard.helper.SurfaceRenderer;
import com.zentelin.keyboard.iphonekeyboard.listener.IPhoneTapEffectController;

import tapeffect.TapEffectParams;
import app.guide.TouchPoint;

public class TapEffectView extends FrameLayout {

    public boolean tapEffectEnabled;
    /**
     * Only the three-argument constructor sets this, and sendTouch and release use it without a
     * null check.
     */
    public IPhoneTapEffectController tapController;

    public TapEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TapEffectView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TapEffectView(@NonNull Context context, boolean tapEffectEnabled, String themeTag) {
        super(context);

        // Any Exception or OutOfMemoryError here is swallowed, leaving the view without a surface
        // and possibly without a controller.
        try {
            this.tapController = new IPhoneTapEffectController(this.getContext(), tapEffectEnabled, themeTag);
            this.tapEffectEnabled = tapEffectEnabled;
            SurfaceRenderer render = new SurfaceRenderer(this.getContext());
            TapEffectParams tapEffectParams = new TapEffectParams();
            // Asks for 8 bits per colour channel with alpha, a 16-bit depth buffer and no stencil
            // buffer.
            tapEffectParams.alphaSize = 8;
            tapEffectParams.blueSize = 8;
            tapEffectParams.greenSize = 8;
            tapEffectParams.redSize = 8;
            tapEffectParams.depthSize = 16;
            tapEffectParams.stencilSize = 0;
            View renderView = render.createView(this.tapController, tapEffectParams);
            SurfaceView surfaceView = (SurfaceView) renderView;
            // A transparent format placed on top in z-order lets the effects draw over the views
            // behind them.
            surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            surfaceView.setZOrderOnTop(true);
            // -1 is MATCH_PARENT in both directions, so the surface covers the whole view.
            this.addView(renderView, new FrameLayout.LayoutParams(-1, -1));


        } catch (Exception | OutOfMemoryError e) {
        }

    }

    /**
     * Passes the point in this view's coordinates, with down marking a press rather than a
     * release.
     */
    public void sendTouch(int x, int y, boolean down) {
        this.tapController.spawnEffect(new TouchPoint(x, y), down);
    }


    public void release() {
        this.tapController.reloadEffects();
    }
}
