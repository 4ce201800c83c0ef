/*
 * Plays each layer's own chosen animation in sequence, following the editor's stored layer order
 * unless another order type is set. beginLayerAnimations first sets every animation's multiplier
 * through applyAnimationMode, then puts every view into its pre-start pose with
 * stopSelectedAnimations, and then starts each animation with a running delay. getTotalDuration
 * sums durations in the same order. Layers with no selected animation stay in the list but are
 * skipped, including by the look-ahead that decides whether the delay advances.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.Editor;
import com.dortalor.imageeditor.editor.Layer;

import java.util.ArrayList;

public class CustomEditorAnimationPreset extends EditorAnimationPreset {

    public CustomEditorAnimationPreset(Editor editor) {
        super(editor, "Custom");
    }

    @Override
    public EditorAnimationOrderType getDefaultOrderType() {
        return EditorAnimationOrderType.CUSTOM;
    }

    @Override
    public void applyAnimationMode(boolean rev) {
        for (Layer layer : getOrderType().getAnimatableLayersInOrder(editor)) {
            LayerAnimation animation = layer.getSelectedAnimation();
            if (animation != null) {
                // rev true picks the enter multiplier and false the exit multiplier; with the base
                // values of 1 and 6, a NORMAL speed of 600 ms gives 600 ms or 3600 ms.
                animation.setMultiplier(rev ? animation.getEnterMultiplier() : animation.getExitMultiplier());
            }
        }
    }


    @Override
    public void start() {
        // Only resets the views; nothing plays until beginLayerAnimations is called.
        resetSelectedAnimations();
    }

    @Override
    public void beginLayerAnimations(boolean rev) {
        log3("beginLayerAnimations : " + rev);
        applyAnimationMode(rev);
        stopSelectedAnimations();
        // Running start delay in ms. It advances by this layer's total duration only when a later
        // layer has an animation and the next such layer is not in timing mode 1.
        int now = 0;
        ArrayList<Layer> animatableLayers = getOrderType().getAnimatableLayersInOrder(editor);
        int counter = -1;
        for (Layer layer : animatableLayers) {
            ++counter;
            Layer layerNext = null;
            int indexNext = counter + 1;
            // Skips layers without an animation, so the timing mode that counts belongs to the
            // next layer that will actually play.
            while (indexNext < animatableLayers.size() && animatableLayers.get(indexNext).getSelectedAnimation() == null) {
                ++indexNext;
            }
            if (indexNext < animatableLayers.size()) {
                layerNext = animatableLayers.get(indexNext);
            }
            if (layer.getSelectedAnimation() != null) {
                layer.getSelectedAnimation().start(now);
                // timing mode 1 starts the next layer together with this one
                if (layerNext != null && layerNext.getSelectedAnimation() != null && layerNext.getAnimationTimingMode() != 1) {
                    // Example: A (600 ms), then B (mode 0), then C (mode 1). A starts at 0 and now
                    // becomes 600 because B is not mode 1; B starts at 600, and now stays 600
                    // because C is mode 1; C also starts at 600. The last animated layer never
                    // advances now.
                    now += layer.getSelectedAnimation().getTotalDuration();
                }
                log3("animation (" + counter + ") : " + now);
            }
        }
    }

    @Override
    public long getTotalDuration() {
        int now = 0;
        for (Layer layer : getOrderType().getAnimatableLayersInOrder(editor)) {
            LayerAnimation animation = layer.getSelectedAnimation();
            if (animation != null) {
                // A layer in timing mode 1 adds nothing, since it overlaps its predecessor. For
                // 600 ms layers in modes 0, 0 and 1 the total is 1200.
                if (layer.getAnimationTimingMode() != 1) {
                    log3("Animation calc : (" + now + ") : " + animation.getTotalDuration());
                    now += animation.getTotalDuration();
                }
            }
        }
        return now;
    }
}
