/*
 * Fades a layer's root view in while growing it from a quarter of its size to full size with an
 * anticipate-overshoot curve, after a given delay. start applies the small transparent pose
 * immediately, then queues the property animation and any text-pattern rotation with the same
 * delay. reset stops both, restores full alpha and scale and zeroes translation.
 */
package com.dortalor.imageeditor.layer_animations;

import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import com.dortalor.imageeditor.editor.Layer;

public class FadeInAndScaleOutOverallLayerAnimation extends ScaleBaseLayerAnimation {
    public FadeInAndScaleOutOverallLayerAnimation(Layer layer1) {
        super(layer1, "Scale Out");
    }


    @Override
    public int getTimingMode() {
        return 1;
    }

    @Override
    public long getTotalDuration() {
        // Speed times multiplier; for FAST with the enter multiplier 1 this gives 300 × 1 = 300
        // ms.
        return getSpeed().getIntValue() * getMultiplier();
    }

    @Override
    public Interpolator createInterpolator() {
        return new AnticipateOvershootInterpolator();
    }

    @Override
    public void prepareStart() {
        View rootView = this.layer.getRootView();
        rootView.setAlpha(0f);
        // The view sits at 25% scale and alpha 0 throughout the start delay, because start calls
        // this before queueing the animation.
        rootView.setScaleX(.25f);
        rootView.setScaleY(.25f);
    }

    @Override
    public void start(int startDelay) {
        prepareStart();
        View rootView = this.layer.getRootView();
        // animate() starts on its own on the next frame once configured; setStartDelay holds it
        // back by startDelay ms.
        rootView.animate()
                .setInterpolator(getInterpolator())
                .setStartDelay(startDelay)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(getDuration());
        beginTextPatternAnimations(startDelay);
    }

    @Override
    public void reset() {
        View rootView = this.layer.getRootView();
        // Both the view animation and the property animator are cancelled first, so no queued
        // change overrides the restored values.
        rootView.clearAnimation();
        rootView.animate().cancel();
        rootView.setAlpha(1.0f);
        rootView.setTranslationX(0f);
        rootView.setTranslationY(0f);
        rootView.setScaleX(1.0f);
        rootView.setScaleY(1.0f);
        // Also ends the background pattern loop and puts back the unrotated pattern.
        stopTextPatternAnimations();
    }
}
