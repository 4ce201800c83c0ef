/*
 * Replaces every animatable layer's animation with a new fade-in and chains them from top to
 * bottom by default. applyAnimationMode must run before the views are prepared and started,
 * because it installs the animations that the later steps use without null checks. Durations are
 * summed the same way as in the custom preset.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.Editor;
import com.dortalor.imageeditor.editor.Layer;

import java.util.ArrayList;

public class FadeInAllLayersEditorAnimationPreset extends EditorAnimationPreset {

    public FadeInAllLayersEditorAnimationPreset(Editor editor) {
        super(editor, "Fade In");
    }

    @Override
    public EditorAnimationOrderType getDefaultOrderType() {
        return EditorAnimationOrderType.TOP_TO_BOTTOM;
    }


    @Override
    public void applyAnimationMode(boolean rev) {
        for (Layer layer : getOrderType().getAnimatableLayersInOrder(editor)) {
            // Overwrites any animation chosen for the layer, and creates new instances on every
            // call.
            LayerAnimation animation = new FadeInOverallLayerAnimation(layer);
            layer.setSelectedAnimation(animation);
            animation.setMultiplier(rev ? animation.getEnterMultiplier() : animation.getExitMultiplier());
        }
    }

    @Override
    public void start() {
        resetSelectedAnimations();
    }

    @Override
    public void beginLayerAnimations(boolean rev) {
        log3("beginLayerAnimations : " + rev);
        applyAnimationMode(rev);
        stopSelectedAnimations();
        int now = 0;
        ArrayList<Layer> animatableLayers = getOrderType().getAnimatableLayersInOrder(editor);
        int counter = -1;
        for (Layer layer : animatableLayers) {
            ++counter;
            Layer layerNext = null;
            int indexNext = counter + 1;
            // The next layer is simply the next in the list, since every layer now has an
            // animation.
            if (indexNext < animatableLayers.size()) {
                layerNext = animatableLayers.get(indexNext);
            }
            // Relies on applyAnimationMode above having given every layer an animation.
            layer.getSelectedAnimation().start(now);

            // timing mode 1 starts the next layer together with this one
            if (layerNext != null && layerNext.getAnimationTimingMode() != 1) {
                now += layer.getSelectedAnimation().getTotalDuration();
            }
            log3("animation (" + counter + ") : " + now);
        }
    }

    @Override
    public long getTotalDuration() {
        int now = 0;
        for (Layer layer : getOrderType().getAnimatableLayersInOrder(editor)) {
            LayerAnimation animation = layer.getSelectedAnimation();
            if (animation != null) {
                // Three layers of duration d each, none in mode 1, give 3d; each mode-1 layer
                // drops its own d.
                if (layer.getAnimationTimingMode() != 1) {
                    now += animation.getTotalDuration();
                }
            }
        }
        return now;
    }

}
