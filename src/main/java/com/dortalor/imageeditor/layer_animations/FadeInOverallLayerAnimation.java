/*
 * Starts the layer invisible, at full scale and in place, so animateToPlace only raises alpha from
 * 0 to 1.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.Layer;

/**
 * Fades the layer in where it stands.
 */
public class FadeInOverallLayerAnimation extends ScaleBaseLayerAnimation {

    public FadeInOverallLayerAnimation(Layer layer1) {
        super(layer1, "Fade In");
    }

    @Override
    public void prepareStart() {
        setStartPose(0f, 1.0f, 0f, 0f);
    }
}
