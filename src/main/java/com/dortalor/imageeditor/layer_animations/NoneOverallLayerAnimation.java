/*
 * Starts at the same rest pose animateToPlace ends at, so the property animation changes nothing
 * visible while beginTextPatternAnimations still runs.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.Layer;

/**
 * Shows the layer as it is from the start; only a text pattern rotates.
 */
public class NoneOverallLayerAnimation extends ScaleBaseLayerAnimation {

    public NoneOverallLayerAnimation(Layer layer1) {
        super(layer1, "None");
    }

    @Override
    public void prepareStart() {
        setStartPose(1.0f, 1.0f, 0f, 0f);
    }
}
