/*
 * Starts the root view invisible one parent width to the right of and one parent height above its
 * place, e.g. (1080, -1920) in a 1080×1920 parent. The view's own size is used without a parent.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.Layer;

/**
 * Slides the layer in from the top right edge of the editor, fading in.
 */
public class SlideInFromTopRightOverallLayerAnimation extends ScaleBaseLayerAnimation {

    public SlideInFromTopRightOverallLayerAnimation(Layer layer1) {
        super(layer1, "Slide In From Top Right");
    }

    @Override
    public void prepareStart() {
        android.view.View parent = (android.view.View) this.layer.getRootView().getParent();
        float width = parent == null ? this.layer.getRootView().getWidth() : parent.getWidth();
        float height = parent == null ? this.layer.getRootView().getHeight() : parent.getHeight();
        setStartPose(0f, 1.0f, 1 * width, -1 * height);
    }
}
