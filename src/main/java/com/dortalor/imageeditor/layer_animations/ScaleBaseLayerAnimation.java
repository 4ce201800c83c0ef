/*
 * Base of the whole-layer animations. A subclass's prepareStart sets the start pose through
 * setStartPose, then animateToPlace runs the layer's root view back to alpha 1, scale 1 and no
 * translation with a ViewPropertyAnimator. It starts the text pattern animations with the same
 * delay. reset stops both kinds of view animation and returns the view to that rest pose.
 */
package com.dortalor.imageeditor.layer_animations;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dortalor.imageeditor.editor.Layer;

/**
 * An animation of the whole layer at once: its root view moves from a start pose (alpha, scale,
 * offset) to its place.
 */
public abstract class ScaleBaseLayerAnimation extends LayerAnimation {

    public ScaleBaseLayerAnimation(Layer layer, String name) {
        super(layer, name);
    }

    @Override
    public LayerAnimationTimingType getTimingType() {
        return LayerAnimationTimingType.OVERALL_BASED;
    }

    @Override
    public int getTimingMode() {
        return 1;
    }

    @Override
    public long getTotalDuration() {
        // The whole layer moves as one piece, so the total is a single duration.
        return getDuration();
    }

    @Override
    public Interpolator createInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }

    /** Puts the root view in the start pose. */
    public void setStartPose(float alpha, float scale, float translationX, float translationY) {
        View rootView = this.layer.getRootView();
        rootView.setAlpha(alpha);
        rootView.setScaleX(scale);
        rootView.setScaleY(scale);
        rootView.setTranslationX(translationX);
        rootView.setTranslationY(translationY);
    }

    /** Animates the root view from its start pose to its place, with the text pattern. */
    public void animateToPlace(int startDelay) {
        // prepareStart has to run first so the animator starts from the subclass's pose rather
        // than from wherever the view stands.
        prepareStart();
        this.layer.getRootView().animate()
                .setInterpolator(getInterpolator())
                .setStartDelay(startDelay)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0f)
                .translationY(0f)
                .setDuration(getDuration());
        beginTextPatternAnimations(startDelay);
    }

    @Override
    public void start(int startDelay) {
        animateToPlace(startDelay);
    }

    @Override
    public void reset() {
        View rootView = this.layer.getRootView();
        rootView.clearAnimation();
        // Both the legacy view animation and the property animator are stopped before the pose is
        // set, so a running animation cannot overwrite it.
        rootView.animate().cancel();
        setStartPose(1.0f, 1.0f, 0f, 0f);
        stopTextPatternAnimations();
    }
}
